/*
 * Starts play with sound on, then checks that the left soft key opens the game menu (state 10,
 * menuMode 2) and stops the music. It checks that the menu's Continue resumes play and music, and
 * that going back asks first (board state 13) before landing on the main menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class InGameMenuTest extends GameHarness {

    @Test
    public void leftSoftKeyOpensTheGameMenuWhichContinuesOrGoesBackToTheMainMenu() {
        answerPromptAndReachMenu(SOFT_LEFT);
        press(SOFT_LEFT);
        waitFor("play with music", () -> world.state == 2 && musicPlaying());

        press(SOFT_LEFT);
        assertEquals(10, world.state);
        assertEquals("the game menu", 2, world.menuMode);
        assertFalse(musicPlaying());
        press(SOFT_LEFT);
        assertEquals("Continue", 2, world.state);
        waitFor("music again", GameHarness::musicPlaying);

        press(SOFT_LEFT);
        press(UP);
        press(UP);
        press(SOFT_LEFT);
        assertEquals("asks before going back", 13, world.board.state);
        press(SOFT_LEFT);
        assertEquals(0, world.board.state);
        assertEquals(2, world.menuMode);
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        assertEquals(10, world.state);
        assertEquals("the main menu", 10, world.menuMode);
        // At stage 1 the main menu cursor sits on New game, item 1, and the /caidan.png colour
        // shows at its corner.
        assertEquals(1, world.board.menuIndex);
        assertEquals(colourOf("/caidan.png"), pixel(2, 2));
    }
}
