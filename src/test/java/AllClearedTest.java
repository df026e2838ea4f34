/*
 * Plays a new game through all three stages by forcing each one clear, then checks that the
 * all-cleared screen (state 5) ends on the main menu with the saved stage held at 3 and Continue
 * selected.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AllClearedTest extends GameHarness {

    @Test
    public void clearingStageThreeShowsTheAllClearedScreenThenTheMainMenu() throws Exception {
        answerPromptAndReachMenu(SOFT_RIGHT);
        press(SOFT_LEFT);
        for (int stage = 1; stage <= 3; stage++) {
            // The lambda below can capture only an effectively final variable, hence this copy of
            // the loop counter.
            int playing = stage;
            waitFor("stage " + stage + " in play", () -> world.state == 2 && world.stage == playing);
            clearStage();
        }
        waitFor("the all-cleared screen", () -> world.state == 5);
        waitFor("the main menu", () -> world.state == 10);
        assertEquals(10, world.menuMode);
        assertEquals("the saved stage is capped at 3", 3, savedStage());
        assertEquals(3, world.stage);
        assertEquals("Continue is offered", 0, world.board.menuIndex);
    }
}
