/*
 * Holds progress at -50 during play until the time bar runs out. It then checks that the fail
 * screen (state 4) returns to the main menu with the board idle and the music stopped.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TimeOutTest extends GameHarness {

    @Test
    public void runningOutOfTimeWithProgressBelowZeroShowsTheFailScreenThenTheMainMenu() {
        answerPromptAndReachMenu(SOFT_LEFT);
        press(SOFT_LEFT);
        waitFor("play", () -> world.state == 2);
        // The bar, 98 wide, loses 3 about every 31 passes: about a minute of play.
        waitFor("the fail screen", 120000, () -> {
            if (world.state == 2) {
                world.progress = -50;
            }
            return world.state == 4;
        });
        waitFor("the main menu", () -> world.state == 10);
        assertEquals(10, world.menuMode);
        assertEquals(0, world.board.state);
        assertFalse("music stopped", musicPlaying());
    }
}
