/*
 * Reaches Exit by wrapping up from New game to the last item, checks that the left soft key backs
 * out, then that the right soft key leads to the more-games prompt (board state 12), where the
 * right soft key quits the MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

public class ExitTest extends GameHarness {

    @Test
    public void exitGoesBackOrQuitsFromTheMoreGamesPrompt() {
        answerPromptAndReachMenu(SOFT_RIGHT);
        press(UP);
        press(SOFT_LEFT);
        assertEquals("Exit", 11, world.board.state);
        press(SOFT_LEFT);
        assertEquals(0, world.board.state);
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        assertEquals("the more-games prompt", 12, world.board.state);
        // Not flushed: the display of a MIDlet that quits runs nothing more.
        display().keyPressed(SOFT_RIGHT);
        waitFor("the MIDlet to quit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
