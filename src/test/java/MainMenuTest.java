/*
 * At stage 1 the main menu cursor starts on item 1 and wraps over 1..6, skipping Continue at 0.
 * The keypad's '8' and '2' move it like down and up, and '5' selects the item under it.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainMenuTest extends GameHarness {

    @Test
    public void cursorWrapsOverItemsOneToSixAtStageOneAndFiveSelects() {
        answerPromptAndReachMenu(SOFT_LEFT);
        assertEquals(1, world.board.menuIndex);
        press(UP);
        assertEquals("wraps past the first item", 6, world.board.menuIndex);
        press(DOWN);
        assertEquals("wraps past the last item, skipping Continue", 1, world.board.menuIndex);
        press('8');
        assertEquals(2, world.board.menuIndex);
        press('8');
        press('2');
        assertEquals(2, world.board.menuIndex);
        press('5');
        assertEquals("Sound settings", 2, world.board.state);
    }
}
