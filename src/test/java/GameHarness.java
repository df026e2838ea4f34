import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the real MIDlet in MicroEmulator's Headless host (one per JVM: surefire forks each test
 * class) and plays it with key presses through the host's display.
 */
public abstract class GameHarness {
    /**
     * The soft and arrow keys have negative codes; STAR is the character code of '*'.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42;

    /**
     * Set once by boot. Every test in a class shares the one MIDlet the host started.
     */
    static GameMIDlet midlet;
    static GameScreen world;

    @BeforeClass
    public static void boot() {
        // Headless.main keeps running the host, so it gets its own thread. It is a daemon so it
        // does not hold the JVM open after the tests. The 240x320 screen matches the image that
        // screen() paints into.
        Thread host = new Thread(() -> Headless.main(new String[] {
                "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet" }));
        host.setDaemon(true);
        host.start();
        // Tests read world at once, so wait until it is set, not just until the MIDlet is current.
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet
                && ((GameMIDlet) MIDletBridge.getCurrentMIDlet()).world != null);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        world = midlet.world;
    }

    /** Answers the sound prompt once it shows and waits for the title to end on the main menu. */
    static void answerPromptAndReachMenu(int softKey) {
        // The prompt is recognised by the top-left colour of soundAsk.png at a bottom-left pixel.
        waitFor("the sound prompt", () -> pixel(5, 315) == colourOf("/soundAsk.png"));
        press(softKey);
        waitFor("the main menu", () -> world.state == 10);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, then waits until the host has handed both events on. */
    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        flush();
    }

    static void hold(int key) {
        display().keyPressed(key);
        flush();
    }

    static void release(int key) {
        display().keyReleased(key);
        flush();
    }

    /** The host runs callSerially after the events queued before it. */
    static void flush() {
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(done::countDown);
        try {
            // A hung host fails the test after 10 s instead of blocking it.
            assertTrue("the host's event queue to drain", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Turns an exception thrown by a condition into a test failure.
     */
    static boolean holds(Condition condition) {
        try {
            return condition.holds();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, Condition condition) {
        waitFor(what, 20000, condition);
    }

    static void waitFor(String what, long timeoutMillis, Condition condition) {
        // Polls every 10 ms and fails only once the condition is still false after the deadline.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the game loop has run the given number of play passes (the hero's frame turns each pass a direction key is held). */
    static void waitPasses(int passes) {
        for (int i = 0; i < passes; i++) {
            // This relies on a direction key being held. With none held the frame stays the same
            // and each wait runs out after 20 s.
            int frame = heroSprite().getFrame();
            waitFor("a play pass", () -> heroSprite().getFrame() != frame);
        }
    }

    static javax.microedition.lcdui.game.Sprite heroSprite() {
        // GameScreen's private hero field holds the GameConfig that owns the hero sprite.
        return ((GameConfig) privateField(world, "hero")).heroSprite;
    }

    static int pixel(int x, int y) {
        return screen(x, y, 1, 1)[0];
    }

    /** Pixels of the screen as the game paints it. */
    static int[] screen(int x, int y, int width, int height) {
        // Paints into an offscreen 240x320 image, so the pixels do not depend on when the host
        // repaints.
        Image screen = Image.createImage(240, 320);
        world.paint(screen.getGraphics());
        int[] rgb = new int[width * height];
        screen.getRGB(rgb, 0, width, x, y, width, height);
        for (int i = 0; i < rgb.length; i++) {
            // Drops alpha so pixels compare with plain 0xRRGGBB colours.
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    static boolean shows(String png, int x, int y, int width, int height) {
        return showsColour(colourOf(png), x, y, width, height);
    }

    static boolean showsColour(int colour, int x, int y, int width, int height) {
        for (int rgb : screen(x, y, width, height)) {
            if (rgb == colour) {
                return true;
            }
        }
        return false;
    }

    static int colourOf(String png) {
        int[] rgb = new int[1];
        // An image is identified by the colour of its top-left pixel.
        GameUtil.loadImage(png).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Whether the game's own MIDI player is playing; GameScreen keeps it private. */
    static boolean musicPlaying() {
        Player player = (Player) privateField(world, "midiPlayer");
        // Null until the game has created a player.
        return player != null && player.getState() == Player.STARTED;
    }

    static Object privateField(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stage saved in record 1 of "Hiscore", or 0 when the store is empty. */
    static int savedStage() throws Exception {
        // Opening with create set makes an empty store when there is none, which then reads as 0.
        RecordStore rs = RecordStore.openRecordStore("Hiscore", true);
        try {
            if (rs.getNumRecords() == 0) {
                return 0;
            }
            // Record ids start at 1. The stage is the first int of that record.
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
        } finally {
            rs.closeRecordStore();
        }
    }

    /** From play, the game menu's Back to main menu, confirmed. */
    static void backToMainMenu() {
        // The left soft key opens the game menu. Three steps down reach Back to main menu, the
        // left soft key selects it and the right soft key confirms.
        press(SOFT_LEFT);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        assertEquals(10, world.menuMode);
    }

    /** Holds progress at 100 until the stage in play is cleared and the next one (or the end) is reached. */
    static void clearStage() {
        int stage = world.stage;
        waitFor("stage " + stage + " cleared", () -> {
            if (world.state == 2 && world.stage == stage) {
                // Set again on every poll because play can lower progress in between. Only the
                // stage being cleared is touched.
                world.progress = 100;
            }
            // State 5 ends the wait after the last stage, where the stage number no longer
            // changes.
            return world.stage != stage || world.state == 5;
        });
    }
}
