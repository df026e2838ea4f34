/*
 * Checks that Help (board state 3) scrolls only between the top and the end of its text. The
 * /prenext.png arrows at the top and bottom edges show whether more text lies that way. Also
 * checks that About (board state 5) paints its text.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelpAboutTest extends GameHarness {

    private static boolean upArrow() {
        return shows("/prenext.png", 115, 4, 11, 6);
    }

    private static boolean downArrow() {
        return shows("/prenext.png", 115, 312, 11, 6);
    }

    /** Presses the key until the arrow goes, and returns how many presses that took. */
    private static int scrollUntilGone(int key) {
        int presses = 0;
        // The ternary picks the arrow for the pressed direction, so the loop ends on the first
        // screen without it; the 40-press bound stops a loop that would otherwise never end.
        while (key == UP ? upArrow() : downArrow()) {
            press(key);
            assertTrue("scrolls within 40 presses", ++presses < 40);
        }
        return presses;
    }

    @Test
    public void helpScrollsWithinItsTextAndAboutShowsItsText() {
        answerPromptAndReachMenu(SOFT_RIGHT);
        press(DOWN);
        press(DOWN);
        press(SOFT_LEFT);
        assertEquals("Help", 3, world.board.state);
        assertFalse("at the top", upArrow());
        press(UP);
        assertFalse("no further up than the top", upArrow());

        // 39 lines 30 apart: 32 steps down bring the last line inside the box.
        assertEquals(32, scrollUntilGone(DOWN));
        assertTrue(upArrow());
        press(DOWN);
        press(DOWN);
        press(UP);
        assertTrue("no further down than the end", downArrow());
        // This is 31, not 32, because the down, down, up just before leaves the view one step
        // above the end.
        assertEquals(31, scrollUntilGone(UP));
        press(SOFT_LEFT);
        assertEquals(0, world.board.state);

        press(DOWN);
        press(SOFT_LEFT);
        assertEquals("About", 5, world.board.state);
        assertEquals(0xf08080, pixel(230, 310));
        assertTrue("its text", showsColour(0x010945, 0, 20, 240, 240));
        press(SOFT_LEFT);
        assertEquals(0, world.board.state);
    }
}
