/*
 * Static drawing and utility helpers for the screens: loading an image that gives null on failure,
 * a random int in an inclusive range, drawing part of an image through a clip window, an in-place
 * int sort and a vertical colour gradient.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
    private static Random random = new Random();

    static {
        Font.getDefaultFont();
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    private GameUtil() {
    }

    /**
     * Returns null instead of throwing when the image can't be created, and prints the path.
     */
    public static Image loadImage(String path) {
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("path" + path);
        }

        return image;
    }

    public static int randomInt(int from, int to) {
        if (from == to) {
            return from;
        } else {
            int min = Math.min(from, to);
            int max = Math.max(from, to);
            // Returns a value in [min, max] inclusive. Example: from 2 to 5 gives a value in 0..3,
            // plus 2, so 2..5.
            return Math.abs(random.nextInt()) % (max - min + 1) + min;
        }
    }

    public static void drawImageClipped(Graphics graphics, Image image, int sourceX, int sourceY, int width, int height, int x, int y) {
        // Shifting up by sourceY places that source row at y inside the clip. The clip is then
        // reset to the full 240x320 screen, not to whatever clip was set before.
        int drawY = y - sourceY;
        // Clip and position are fixed at x 45 with a 76x18 window; the sourceX, width, height and x
        // arguments are not used.
        graphics.setClip(45, y, 76, 18);
        graphics.drawImage(image, 45, drawY, 0);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Selection sort into ascending order, in place, over the first count entries. Example:
     * {3,1,2} becomes {1,3,2} and then {1,2,3}. A count of 0 or 1 changes nothing.
     */
    public static void sortArray(int[] values, int count, boolean ascending) {
        int i;
        int j;
        for(i = 0; i < count - 1; ++i) {
            j = i;

            for(int k = i; k < count; ++k) {
                if(values[k] < values[j]) {
                    j = k;
                }
            }

            int tmp = values[i];
            values[i] = values[j];
            values[j] = tmp;
        }

    }

    public static void drawGradientBackground(Graphics graphics, int width, int height) {
        for(int i = 0; i < height; ++i) {
            // Row 0 has ratio 1, giving (13,238,208), and the colour moves toward (149,240,60) at
            // the bottom. At the middle row, ratio 0.5 gives (81,239,134).
            double ratio = Math.abs(1.0D - (double)i / height);
            double invRatio = 1.0D - ratio;
            int r = (int)(149.0D * invRatio + 13.0D * ratio);
            int g = (int)(240.0D * invRatio + 238.0D * ratio);
            int b = (int)(60.0D * invRatio + 208.0D * ratio);
            graphics.setColor(r, g, b);
            graphics.drawLine(0, i, width, i);
        }

    }
}
