import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Minimal MIDlet that bootstraps the single GameScreen.
 */
public class GameMIDlet extends MIDlet {

    /**
     * Resolved once at construction so the same Display is reused on every startApp call.
     */
    public Display display = Display.getDisplay(this);
    public GameScreen world;

    public void startApp() {
        // startApp runs again after a pause, so the screen and its game loop are started only once
        // and then reused.
        if (world == null) {
            world = new GameScreen(this);
            world.startGame();
        }
        display.setCurrent(world);
    }

    public void pauseApp() {
        if (world != null) {
            world.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        // nothing to free
    }

    /** Closes the MIDlet. */
    public void quit() {
        notifyDestroyed();
    }
}
