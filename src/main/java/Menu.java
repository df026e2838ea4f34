/*
 * Plays the start-up sequence before the game: a 2 second logo, a sound prompt that waits for a
 * soft key, then a scripted animation of the game name's letters, after which it frees its images
 * and sets gameScreen.state to 10. play blocks its caller in a loop of repaint and sleep, while
 * paint and onKeyPressed read and change the same static flags and frameIndex. onKeyPressed ends
 * the prompt phase by clearing showSoundPrompt and setting musicOn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu {

    private GameScreen gameScreen;

    private Image logoImage;// 游戏logo
    private Image soundAskImage;//声音提示
    Image lastImage;

    private Image bgImage = null; // MAIN BACKGROUND IMAGE
    private Image logo51Image = null; // logo51'S IMAGE
    private Image logo52Image = null; // logo 52'S IMAGE
    private Image[] logoImages; // logoX'S IMAGES
    /**
     * paint adds 2 and screenWidth / 8 to these before drawing.
     */
    private int[] boxX = {35, 88, 140}; // LEFT Xs OF THE 3 BOXES
    /**
     * Vertical offsets used in script rows; paint adds them to 100 + screenHeight / 6.
     */
    private int[] logoOffsets = {16, 14, 5, 1, -3, -2, 2}; // CONSTANTS FEEDING THE LOGO ANIMATION
    /**
     * These evaluate to 18, 15, -2 and 0; in a box whose code is 5, 18 picks logo51, 15 picks
     * logoImages[5], -2 picks logo52, and 0 draws nothing.
     */
    private int[] kinds = {16 + 2, 12 + 3, -2, 0}; // CONSTANTS FOR DTERMINING TYPES OF LETTERS OF GAMEnAME
    /**
     * One row per animation frame: entries 0, 2 and 4 are the image codes for boxes 0 to 2,
     * entries 1, 3 and 5 their offset or kind, and entry 6 the delay in milliseconds before the
     * next frame.
     */
    private int[][] script; // ZE TIMELINING

    /**
     * Being static, these flags and frameIndex keep their values for any later Menu instance,
     * which starts from whatever this one left.
     */
    private static boolean musicOn = false; // 是否开启音乐
    private static boolean active = true; // ACTIVE

    private static boolean showLogo = true;//显示logo
    private static boolean showSoundPrompt = true;//显示声音提示
    private long lastFrameTime = 0;//时间帧
    /**
     * Lower bound for the gap between frames in play, and the delay of most script rows.
     */
    private static int minFrameTime = 40; // 最小帧时间

    private static int frameIndex = 0;
    private int screenWidth;
    private int screenHeight;

    /**
     * Copies the screen size once, so paint uses the size known at construction.
     */
    public Menu(GameScreen gameScreen) {
        // 初始化GameScreen引用和尺寸
        this.gameScreen = gameScreen;
        this.screenWidth = gameScreen.screenWidth;
        this.screenHeight = gameScreen.screenHeight;

        // 定义游戏动画脚本
        script = new int[][]{
                {2, logoOffsets[6], 0, logoOffsets[6], 1, logoOffsets[6], 500},
                {2, logoOffsets[2], 0, logoOffsets[2], 1, logoOffsets[2], minFrameTime},
                {2, logoOffsets[1], 0, logoOffsets[1], 1, logoOffsets[1], minFrameTime},
                {2, logoOffsets[0], 0, logoOffsets[0], 1, logoOffsets[0], minFrameTime, 2},
                {-1, kinds[0], -1, kinds[0], -1, kinds[0], minFrameTime},
                {-1, kinds[0], 5, kinds[0], -1, kinds[0], minFrameTime},
                {-1, kinds[0], 5, kinds[1], -1, kinds[0], minFrameTime},
                {-1, kinds[0], 5, kinds[2], -1, kinds[0], minFrameTime},
                {-1, kinds[0], 5, kinds[3], -1, kinds[0], minFrameTime},
                {-1, kinds[0], 5, kinds[0], -1, kinds[0], minFrameTime},
                {-1, kinds[0], 5, kinds[1], 5, kinds[0], minFrameTime, 1},
                {-1, kinds[0], 5, kinds[2], 5, kinds[1], minFrameTime},
                {5, kinds[0], 5, kinds[3], 5, kinds[2], minFrameTime},
                {5, kinds[1], 5, kinds[0], 5, kinds[3], minFrameTime},
                {5, kinds[2], 5, kinds[1], 5, kinds[0], minFrameTime},
                {5, kinds[3], 5, kinds[2], 5, kinds[1], minFrameTime},
                {5, kinds[0], 5, kinds[3], 5, kinds[2], minFrameTime},
                {5, kinds[1], 5, kinds[0], 5, kinds[3], minFrameTime},
                {5, kinds[2], 2, logoOffsets[0], 5, kinds[0], minFrameTime},
                {5, kinds[3], 2, logoOffsets[1], 5, kinds[1], minFrameTime},
                {5, kinds[0], 2, logoOffsets[2], 5, kinds[2], minFrameTime},
                {5, kinds[1], 2, logoOffsets[3], 5, kinds[3], minFrameTime},
                {5, kinds[2], 2, logoOffsets[4], 5, kinds[0], minFrameTime},
                {5, kinds[3], 2, logoOffsets[5], 5, kinds[1], minFrameTime},
                {3, logoOffsets[0], 2, logoOffsets[6], 5, kinds[2], minFrameTime},
                {3, logoOffsets[1], 2, logoOffsets[6], 5, kinds[3], minFrameTime},
                {3, logoOffsets[2], 2, logoOffsets[6], 5, kinds[0], minFrameTime},
                {3, logoOffsets[3], 2, logoOffsets[6], 5, kinds[1], minFrameTime},
                {3, logoOffsets[4], 2, logoOffsets[6], 5, kinds[2], minFrameTime},
                {3, logoOffsets[5], 2, logoOffsets[6], 5, kinds[3], minFrameTime},
                {4, logoOffsets[0], 2, logoOffsets[6], 3, logoOffsets[6], minFrameTime},
                {4, logoOffsets[1], 2, logoOffsets[6], 3, logoOffsets[6], minFrameTime},
                {4, logoOffsets[2], 2, logoOffsets[6], 3, logoOffsets[6], minFrameTime},
                {4, logoOffsets[6], 2, logoOffsets[6], 3, logoOffsets[6], 1000},
        };

        loadImages(); // LOAD ALL MENU IMAGES
    }

    /**
     * One failing load skips every load after it and leaves those fields null.
     */
    private final void loadImages() {
        try {
            logoImage = Image.createImage("/gamelogo.png");
            lastImage = Image.createImage("/last.png") ;
            soundAskImage = Image.createImage("/soundAsk.png") ;
            bgImage = Image.createImage("/bg.png"); // MENU BACKGROUND
            logoImages = new Image[6];
            for (int i = 0; i < 6; i++)
                logoImages[i] = Image.createImage("/logo" + i + ".png");
            logo51Image = Image.createImage("/logo51.png");
            logo52Image = Image.createImage("/logo52.png");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
    }

    /**
     * Runs the three phases in order; the logo repaint comes before the sleep, so the logo is on
     * screen for the 2 seconds.
     */
    public final void play() {
        try {
            if (showLogo) {
                gameScreen.repaint();
                Thread.sleep(2000); // 停留2秒
                showLogo = false;   // 关闭logo显示
            }
            //是否显示声音提示
            while(showSoundPrompt){
                gameScreen.repaint();
                Thread.sleep(200);
            }
            // 动画主循环
            while (active) {
                // Music is started or stopped only on the first frame, following the choice made
                // at the prompt; errors from the music calls are ignored.
                if (frameIndex == 0) {
                    try {
                        if (musicOn)
                            gameScreen.playMusic(1, 1);
                        else
                            gameScreen.stopMusic();
                    } catch (Exception e) {
                    }
                }

                gameScreen.repaint();
                // Holds the current frame for its row's delay: 500 ms on the first row, 1000 ms on
                // the last, 40 ms otherwise.
                Thread.sleep(script[frameIndex][6]);
                frameIndex++; // NEXT FRAME
                // Tops up the gap since the previous frame's timestamp to at least minFrameTime;
                // the first frame has no timestamp and skips this.
                if (lastFrameTime != 0) {
                    long elapsed = System.currentTimeMillis() - lastFrameTime;
                    if (elapsed < minFrameTime)
                        Thread.sleep(minFrameTime - elapsed);
                }
                lastFrameTime = System.currentTimeMillis();

                // Ends the loop after the last row.
                if (frameIndex >= script.length) {
                    active = false; // MENU SHOULD STOP NOW.
                }
            }
        } catch (Exception ex) {
        } finally {
            // Reached when the loop ends or after any exception in it, including an interrupted
            // sleep.
            releaseImages(); // 释放资源
            gameScreen.state = 10; // 切换游戏状态
            System.gc();
        }
    }

    /**
     * Draws whichever phase play is in, checked in order: logo, prompt, animation, then a black
     * screen.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (showLogo) {
            g.setColor(0x000000); // 黑色背景
            g.setFont(gameScreen.font);
            g.fillRect(0, 0,screenWidth, screenHeight);
            g.drawImage(logoImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        if (showSoundPrompt) {
            g.setColor(0x000000); // 黑色背景
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(logoImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
            // The prompt image is anchored to the bottom-left corner of the screen.
            g.drawImage(soundAskImage, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            return;
        }
        // 动画绘制
        // frameIndex reaches script.length a moment before play clears active.
        if (active && frameIndex < script.length) {
            g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());

            g.setColor(0x000000); // BACKGROUND FILL
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.drawImage(bgImage, screenWidth / 2, screenHeight / 2,
                    Graphics.HCENTER | Graphics.VCENTER);

            // NOW DRAWING THE THREE BOXES
            for (int j = 0; j < 3; j++) {
                // j << 1 picks entry 0, 2 or 4 of the row for box j, and (j << 1) + 1 its offset
                // or kind.
                if (script[frameIndex][j << 1] != -1) { // WE ARE IN NEED OF THEM
                    int x1 = boxX[j] + 2;
                    // Codes 3 and 4 draw in box 0's or box 2's slot whatever j is, so an image can
                    // appear in a different box than its column.
                    if (script[frameIndex][j << 1] == 3)
                        x1 = boxX[0] + 2;
                    else if (script[frameIndex][j << 1] == 4)
                        x1 = boxX[2] + 2;

                    if (script[frameIndex][j << 1] == 5) { // WE ARE DRAWING logo-FILE NOW
                        // Nudges the letter images 1 px left in boxes 1 and 2.
                        int[] dx = {0, -1, -1};
                        if (script[frameIndex][(j << 1) + 1] == kinds[0])
                            g
                                    .drawImage(logo51Image, x1 + dx[j]
                                            + (screenWidth / 8),
                                            73 + (screenHeight / 6),
                                            Graphics.TOP | Graphics.HCENTER);
                        else if (script[frameIndex][(j << 1) + 1] == kinds[1])
                            g.drawImage(logoImages[script[frameIndex][j << 1]], x1
                                    + (screenWidth / 8),
                                    100 + (screenHeight / 6), Graphics.HCENTER
                                            | Graphics.VCENTER);
                        else if (script[frameIndex][(j << 1) + 1] == kinds[2])
                            g.drawImage(logo52Image, x1 + dx[j]
                                    + (screenWidth / 8),
                                    72 + (screenHeight / 6),
                                    Graphics.TOP | Graphics.HCENTER);
                    } else {
                        // On a 240x320 screen, row {2, 16, ...} draws logoImages[2] for box 0
                        // centred at x 35 + 2 + 30 = 67 and y 16 + 100 + 53 = 169.
                        g.drawImage(logoImages[script[frameIndex][j << 1]], x1
                                + (screenWidth / 8), script[frameIndex][(j << 1) + 1]
                                + 100 + (screenHeight / 6), Graphics.HCENTER
                                | Graphics.VCENTER);
                    }
                }
            }
            return;
        }
        // 非活动状态（黑屏）
        g.setColor(0x000000);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }

    /**
     * Drops the image references so the collector can reclaim them.
     */
    private final void releaseImages() {
        logoImage = null;
        soundAskImage = null;
        bgImage = null;
        for (int i = 0; i < logoImages.length; i++) {
            logoImages[i] = null;
        }
        logo51Image = null;
        logo52Image = null;
        System.gc();
    }

    /**
     * Acts only during the prompt, after the logo; the left soft key turns music on, the right
     * soft key turns it off, and any other key is ignored.
     */
    public final void onKeyPressed(int keyCode) {
        if (showSoundPrompt && !showLogo) {  // 声音提示时只响应软键
            if (keyCode == gameScreen.board.keyLeftSoft) {  // 左软键→开启声音
                gameScreen.musicEnabled = true;
            } else if (keyCode == gameScreen.board.keyRightSoft) {  // 右软键→关闭声音
                gameScreen.musicEnabled = false;
            } else {
                return;  // 其他按键忽略
            }
            // 统一处理：软键按下后关闭声音提示，进入主菜单
            musicOn = gameScreen.musicEnabled;
            active = true;  // 激活动画
            showSoundPrompt = false;  // 关闭声音提示
        }
    }
}
