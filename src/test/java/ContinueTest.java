/*
 * Clears stage 1 so stage 2 is saved, then checks that the main menu starts on Continue and that
 * Continue plays the saved stage. It also checks that New game asks first (board state 15) and
 * resets the saved stage to 1 only once confirmed.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ContinueTest extends GameHarness {

    @Test
    public void continuePlaysTheSavedStageAndNewGameAsksBeforeClearingTheRecord() throws Exception {
        answerPromptAndReachMenu(SOFT_RIGHT);
        press(SOFT_LEFT);
        waitFor("play", () -> world.state == 2);
        clearStage();
        waitFor("stage 2 saved", () -> savedStage() == 2);
        backToMainMenu();

        // With a saved stage above 1 the cursor starts on Continue and wraps over 0..6.
        assertEquals(0, world.board.menuIndex);
        press(UP);
        assertEquals(6, world.board.menuIndex);
        press(DOWN);
        assertEquals(0, world.board.menuIndex);
        press(SOFT_LEFT);
        waitFor("play", () -> world.state == 2);
        assertEquals("Continue reads the saved stage", 2, world.stage);

        backToMainMenu();
        // Down from Continue, item 0, lands on New game.
        press(DOWN);
        press(SOFT_LEFT);
        assertEquals("asks to clear the record", 15, world.board.state);
        // The left soft key backs out of the prompt with the record untouched; reopening it and
        // pressing the right soft key confirms and starts stage 1.
        press(SOFT_LEFT);
        assertEquals(0, world.board.state);
        assertEquals(2, savedStage());
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        waitFor("play", () -> world.state == 2);
        assertEquals(1, world.stage);
        assertEquals(1, savedStage());
    }
}
