/*
 * Runs the game on a background thread as a state machine driven by the byte state: 0 main menu, 1
 * loading, 2 play, 3 stage cleared, 4 time up, 5 all stages cleared, 7 paused, 9 and 10 the board
 * screen. startGame starts run, which acts on the current state on each 50 ms tick and then
 * repaints, while keyPressed and hideNotify change state from key and visibility events. The
 * screens in run and paint both draw through render, which picks what to draw by state. Stage
 * progress lives in the record store Hiscore: loadHiScore sets stage from it, and saveHiScore
 * writes it after each cleared stage. A MIDI player loops during play and is stopped on pause, on
 * quitting and when the game ends.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable {
    private GameMIDlet midlet;
    MenuScreen board;
    Menu menu;
    /**
     * Which menu the board screen shows: 10 the main menu, set whenever play ends, and 2 the game
     * menu, set when play is quit with the left soft key.
     */
    public byte menuMode = 10;
    public int screenWidth;
    public int screenHeight;
    private boolean running;
    public boolean ready;
    private Graphics graphics;
    public byte state = 0;
    /**
     * Current stage, 1 to 3 during play. Run raises it to 4 after the last stage, and saveHiScore
     * then clamps it back to 3.
     */
    public int stage;
    private Hud hud;
    /** 进度 */
    public int progress;
    /** 时间剩余 */
    private int timeLeft;
    /**
     * Counts play ticks from 0 to 30. On the tick after it reaches 30, the timer drops and the
     * counter restarts at 0.
     */
    private int frameCounter;
    private GameConfig hero;
    /**
     * Hero position in the fixed 240x320 layout, starting at (120, 275). Play keeps x within
     * 32..184 and y within 195..275, moving in 8-pixel steps.
     */
    public int heroX;
    public int heroY;
    public int moveStep;
    private Image boardImage;
    private Image faceImage;
    private Image passImage;
    private Image failImage;
    private Player midiPlayer = null;
    /**
     * currentTrack is the track the last started player was built for; trackIndex holds the
     * requested track while playMusic runs.
     */
    private int currentTrack = 0;
    private int trackIndex = 0;
    public boolean musicEnabled = true;
    /**
     * Resource names indexed by track: track 0 loads /Music.mid and track 1 loads /3.mid.
     */
    private String[] trackNames = new String[]{"Music", "3"};
    /**
     * State to return to when '*' ends the pause of state 7, or the state that leaveSleep chose
     * while the screen was hidden.
     */
    private byte savedState = 0;
    /**
     * Value read from record 1 by loadHiScore; it is copied into stage as the starting stage.
     */
    private int hiScore = 0;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public GameScreen(GameMIDlet midlet) {
        super(false);
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.graphics = this.getGraphics();
        // The logical size is fixed at 240x320 rather than read from the canvas, and the hero
        // start and movement bounds derive from it.
        this.screenWidth = 240;
        this.screenHeight = 320;
        this.board = new MenuScreen(this, this.midlet);
        this.menu = new Menu(this);
        this.hud = new Hud();
        this.hero = new GameConfig(this);
        this.heroX = this.screenWidth / 2;
        this.heroY = this.screenHeight - 45;
        this.hero.heroSprite.setPosition(this.heroX, this.heroY);
        this.moveStep = 8;
        this.progress = 0;
        this.timeLeft = 98;
        // loadImage returns null when an image can't be created; render then skips drawing the
        // face, fail or pass image.
        this.boardImage = GameUtil.loadImage("/board.png");
        this.faceImage = GameUtil.loadImage("/face.png");
        this.passImage = GameUtil.loadImage("/overAllPass.png");
        this.failImage = GameUtil.loadImage("/fail.png");
    }

    public final void startGame() {
        // running must be true before the thread starts, or run would leave its loop at once.
        this.running = true;
        (new Thread(this)).start();
    }

    public final void paint(Graphics g) {
        this.render(g);
    }

    public final void run() {
        while (this.running) {
            switch (this.state) {
                case 0:
                    // The menu's play is called on every tick while state stays 0, then falls
                    // through to the break.
                    this.menu.play();
                case 6:
                default:
                    break;
                case 1:
                    // Shows the loading screen, prepares the stage with resetLevel, which restores
                    // timeLeft to 98, and waits 725 ms before entering play.
                    this.frameCounter = 0;
                    this.timeLeft = 0;
                    this.render(this.graphics);
                    this.resetLevel();

                    try {
                        Thread.sleep(725L);
                    } catch (Exception ex) {
                    }

                    this.leaveSleep((byte) 2);
                    // Music starts here only if no pause came during the sleep; after a pause,
                    // keyPressed starts it when '*' returns to play.
                    if (this.musicEnabled && this.state == 2) {
                        this.playMusic(0, -1);
                    }
                    break;
                case 2:
                    int keyStates = this.getKeyStates();
                    // Only one direction moves per tick, checked in the order left, right, up,
                    // down, and nothing moves while hero.hit is set. Bounds are tested before
                    // stepping, so x can pass the limit once: from 40, the test 40 > 35 allows a
                    // step to 32.
                    if (!this.hero.hit) {
                        if ((keyStates & LEFT_PRESSED) != 0) {
                            this.hero.heroSprite.nextFrame();
                            if (this.heroX > 35) {
                                this.heroX -= this.moveStep;
                            }
                        } else if ((keyStates & RIGHT_PRESSED) != 0) {
                            this.hero.heroSprite.nextFrame();
                            if (this.heroX < 180) {
                                this.heroX += this.moveStep;
                            }
                        } else if ((keyStates & UP_PRESSED) != 0) {
                            this.hero.heroSprite.nextFrame();
                            if (this.heroY > 200) {
                                this.heroY -= this.moveStep;
                            }
                        } else if ((keyStates & DOWN_PRESSED) != 0) {
                            this.hero.heroSprite.nextFrame();
                            if (this.heroY < 275) {
                                this.heroY += this.moveStep;
                            }
                        }
                    }

                    this.hero.heroSprite.setPosition(this.heroX, this.heroY);
                    // Timer: the counter runs through 30 ticks, then on the 31st tick timeLeft
                    // loses 3.5 truncated toward zero. So 98 becomes 94 and 94 becomes 90, and
                    // from 2 it becomes -1, which ends the stage.
                    if (this.frameCounter < 30) {
                        this.frameCounter++;
                    } else {
                        this.timeLeft = (int) ((double) this.timeLeft - 3.5D);
                        this.frameCounter = 0;
                    }

                    this.hero.update();
                    // Clearing the stage needs progress at 100 or more while time is still left.
                    if (this.progress >= 100 && this.timeLeft > 0) {
                        this.state = 3;
                    }

                    // Running out of time ends the stage whatever the progress.
                    if (this.timeLeft <= 0) {
                        this.state = 4;
                    }

                    System.gc();
                    break;
                case 3:
                    // Shows the cleared screen, then advances. Stages up to 3 reload and go back
                    // to play; passing stage 3 goes to the final pass screen, state 5.
                    this.clearLevel();
                    this.render(this.graphics);

                    try {
                        Thread.sleep(725L);
                    } catch (InterruptedException ex) {
                    }

                    ++this.stage;
                    if (this.stage <= 3) {
                        this.resetLevel();
                        this.leaveSleep((byte) 2);
                    } else {
                        this.leaveSleep((byte) 5);
                    }

                    // Saved after every cleared stage. When stage has reached 4, the save clamps
                    // it to 3 before state 5 runs.
                    this.saveHiScore();
                    break;
                case 4:
                    this.clearLevel();
                    this.render(this.graphics);

                    try {
                        Thread.sleep(325L);
                    } catch (InterruptedException ex) {
                    }

                    // Ends play and hands the screen to the board, showing the main menu (menuMode
                    // 10).
                    this.state = 10;
                    this.board.state = 0;
                    this.menuMode = 10;
                    this.stopMusic();
                    if (this.stage > 1) {
                        this.board.menuIndex = 0;
                    }
                    break;
                case 5:
                    this.clearLevel();
                    this.render(this.graphics);

                    try {
                        Thread.sleep(225L);
                    } catch (InterruptedException ex) {
                    }

                    this.state = 10;
                    this.board.state = 0;
                    this.menuMode = 10;
                    this.stopMusic();
                    if (this.stage > 1) {
                        this.board.menuIndex = 0;
                    }

                    this.repaint();
            }

            // Every state, including 9 and 10 where nothing else happens here, repaints once and
            // then sleeps 50 ms on each tick.
            System.gc();
            this.repaint();

            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
            }
        }

    }

    /**
     * Releases the level's HUD and hero data before the result or loading screen is drawn.
     */
    private void clearLevel() {
        this.hud.clear();
        this.hero.clear();
        System.gc();
    }

    /**
     * Moves on after the loading or stage-cleared sleep. When the screen was hidden during the
     * sleep the pause stays, and the next state waits in savedState for '*'.
     */
    private void leaveSleep(byte next) {
        if (this.state == 7) {
            this.savedState = next;
        } else {
            this.state = next;
        }
    }

    /**
     * Puts the hero back at (120, 275), refills time to 98 and zeroes progress, then loads the
     * background and level data for the current stage. It is called before play starts and before
     * each later stage.
     */
    private void resetLevel() {
        this.heroX = this.screenWidth / 2;
        this.heroY = this.screenHeight - 45;
        this.hud.setBackground(this.stage);
        this.heroX = this.screenWidth / 2;
        this.heroY = this.screenHeight - 45;
        this.timeLeft = 98;
        this.progress = 0;
        this.hero.loadLevel(this.stage);
    }

    /**
     * Called when the canvas is hidden. The first hide records the state to return to; a repeated
     * hide keeps that record instead of saving 7. Music is stopped, and run idles in state 7 until
     * '*' is pressed.
     */
    protected final void hideNotify() {
        if (this.state != 7) {
            this.savedState = this.state;
        }

        if (this.musicEnabled) {
            this.stopMusic();
        }

        this.state = 7;
        System.gc();
    }

    public final void keyPressed(int keyCode) {
        int gameAction;
        // Digits, both soft keys, '#' and '*' are passed on as raw key codes; all other keys are
        // mapped to game actions. The menus therefore receive a mix of both kinds of code.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == this.board.keyLeftSoft || keyCode == this.board.keyRightSoft || keyCode == KEY_POUND || keyCode == KEY_STAR) {
            gameAction = keyCode;
        } else {
            gameAction = this.getGameAction(keyCode);
        }

        switch (this.state) {
            case 0:
                this.menu.onKeyPressed(gameAction);
                break;
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            default:
                break;
            case 2:
                // The left soft key quits play to the game menu (menuMode 2) and stops the music.
                if (keyCode == this.board.keyLeftSoft) {
                    this.board.menuIndex = 0;
                    this.menuMode = 2;
                    this.state = 10;
                    this.board.state = 0;
                    this.stopMusic();
                }
                break;
            case 7:
                // '*' resumes the saved state, and music restarts only when the game is resuming
                // play.
                if (keyCode == KEY_STAR) {
                    if (this.musicEnabled && this.savedState == 2) {
                        this.playMusic(0, -1);
                    }

                    this.state = this.savedState;
                }
                break;
            case 9:
            case 10:
                this.board.onKeyPressed(gameAction);
        }

        this.repaint();
    }

    /**
     * Reads one int from record 1 of the store Hiscore and uses it as the starting stage; an empty
     * store gives stage 1. On any error, the store is closed and deleted and stage keeps its
     * previous value. The finally block closes the store again and ignores any error from that
     * second close.
     */
    public final void loadHiScore() {
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("Hiscore", true);
            if (rs.getNumRecords() > 0) {
                byte[] record = rs.getRecord(1);
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
                this.hiScore = input.readInt();
                this.stage = this.hiScore;
            } else {
                this.stage = 1;
            }
        } catch (Exception ex) {
            System.out.println("create score error " + ex);
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                RecordStore.deleteRecordStore("Hiscore");
            } catch (Exception closeEx) {
                System.out.println("rs close error " + closeEx);
            }
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {
                ;
            }
        }
    }

    public final void saveHiScore() {
        RecordStore rs = null;

        try {
            // The clamp changes the field itself, so after the last stage, stage reads 3 from here
            // on.
            if (this.stage > 3) {
                this.stage = 3;
            }

            rs = RecordStore.openRecordStore("Hiscore", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            // Stored as a 4-byte int. The first addRecord in an empty store gets record ID 1,
            // which is the ID that loadHiScore reads and that setRecord overwrites later.
            output.writeInt(this.stage);
            output.flush();
            output.close();
            byte[] record = bytes.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(record, 0, record.length);
            } else {
                rs.setRecord(1, record, 0, record.length);
            }
        } catch (Exception ex) {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception closeEx) {
                ;
            }
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {
                ;
            }

        }

    }

    /**
     * Clears the screen to white, then draws the screen for the current state. States 8, 9 and
     * unknown values leave the screen white.
     */
    private void render(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        switch (this.state) {
            case 0:
                this.menu.paint(g);
                return;
            case 1:
                GameUtil.drawGradientBackground(g, this.screenWidth, this.screenHeight);
                if (this.faceImage != null) {
                    g.drawImage(this.faceImage, this.screenWidth / 2 - this.faceImage.getWidth() / 2 - 22, this.screenHeight / 2 - this.faceImage.getHeight() / 2 - 5, 0);
                }

                g.setColor(0x10945);
                g.drawString("加载中", this.screenWidth / 2 - 45, this.screenHeight / 2 - 5, 0);
                break;
            case 2:
                this.hud.paint(g);
                this.hero.paint(g);
                // The hero sprite is not drawn while its y is exactly 0.
                if (this.hero.heroSprite.getY() != 0) {
                    this.hero.heroSprite.paint(g);
                }

                // The board image sits at x 10, with its top at the canvas's real height minus one
                // sixth of the image's width. The red progress bar and the green time bar are
                // drawn 2 and 11 pixels below that top, each 3 pixels tall, with widths in pixels
                // equal to progress and timeLeft (98 at full time).
                g.drawImage(this.boardImage, 10, this.getHeight() - this.boardImage.getWidth() / 6, 0);
                g.setColor(255, 0, 0);
                g.fillRect(11, this.getHeight() - this.boardImage.getWidth() / 6 + 2, this.progress, 3);
                g.setColor(0, 255, 0);
                g.fillRect(11, this.getHeight() - this.boardImage.getWidth() / 6 + 11, this.timeLeft, 3);
                break;
            case 3:
                GameUtil.drawGradientBackground(g, this.screenWidth, this.screenHeight);
                if (this.faceImage != null) {
                    g.drawImage(this.faceImage, this.screenWidth / 2 - this.faceImage.getWidth() / 2 - 22, this.screenHeight / 2 - this.faceImage.getHeight() / 2 - 5, 0);
                }

                g.setColor(0x10945);
                g.drawString("过关啦", this.screenWidth / 2 - 45, this.screenHeight / 2 - 5, 0);
                break;
            case 4:
                GameUtil.drawGradientBackground(g, this.screenWidth, this.screenHeight);
                if (this.failImage != null) {
                    g.drawImage(this.failImage, this.screenWidth / 2 - this.failImage.getWidth() / 2 - 6, this.screenHeight / 2 - this.failImage.getHeight() / 2 - 5, 0);
                }
                break;
            case 5:
                GameUtil.drawGradientBackground(g, this.screenWidth, this.screenHeight);
                if (this.passImage != null) {
                    g.drawImage(this.passImage, this.screenWidth / 2 - this.passImage.getWidth() / 2 - 6, this.screenHeight / 2 - this.passImage.getHeight() / 2 - 5, 0);
                }
                break;
            case 7:
                // Pause screen: black with two centred lines, whatever the saved state.
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(0xD0208F);
                g.drawString("中断状态", this.screenWidth / 2, this.screenHeight / 2 - 20, Graphics.TOP | Graphics.HCENTER);
                g.drawString("按*键返回", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                break;
            case 8:
            case 9:
            default:
                break;
            case 10:
                this.board.paint(g);
        }

    }

    /**
     * Stops any current player first. Because stopMusic leaves midiPlayer null, each call builds a
     * new Player from /<trackNames[track]>.mid. A loops value of -1 asks the player to repeat
     * without end. Errors are printed and not rethrown.
     */
    public final void playMusic(int track, int loops) {
        try {
            this.stopMusic();
            this.trackIndex = track;
            if (this.currentTrack != this.trackIndex || this.midiPlayer == null) {
                this.midiPlayer = null;
                this.midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/" + this.trackNames[track] + ".mid"), "audio/midi");
                this.midiPlayer.realize();
                this.midiPlayer.setLoopCount(loops);
            }

            this.midiPlayer.prefetch();
            this.midiPlayer.start();
            this.currentTrack = this.trackIndex;
        } catch (Exception ex) {
            System.out.println("create player_MID  error" + ex);
        }

    }

    /**
     * Releases the player fully: stop, deallocate, close, then set to null. A MediaException from
     * stop is printed and the release continues; any other failure still clears the field, so
     * midiPlayer is null after every normal return.
     */
    public final void stopMusic() {
        try {
            if (this.midiPlayer != null) {
                try {
                    this.midiPlayer.stop();
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }

                this.midiPlayer.deallocate();
                this.midiPlayer.close();
                this.midiPlayer = null;
            }
        } catch (Exception ex) {
            this.midiPlayer = null;
        }

    }
}
