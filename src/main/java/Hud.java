/*
 * Holds one full-screen background image for the current level and draws it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {

    private Image background;

    public final void setBackground(int num) {
        background = null;
        // Any number other than 1 to 3 leaves background null.
        switch (num) { // loading the new background
            case 1:
                background = GameUtil.loadImage("/back1.png");
                break;
            case 2:
                background = GameUtil.loadImage("/back2.png");
                break;
            case 3:
                background = GameUtil.loadImage("/back3.png");
                break;
        }
    }

    public final void clear() {
        background = null;
    }

    public final void paint(Graphics g) {
        // Anchor 0 places the image's top-left corner at 0, 0.
        g.drawImage(background, 0, 0, 0);
    }
}
