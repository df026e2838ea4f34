import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends GameHarness {

    @Test
    public void logoThenSoundPromptThenTitleEndsOnMainMenuWithMusic() {
        // The logo shows first, and a soft key pressed then does not answer the prompt.
        assertEquals("logo", 0x000000, pixel(5, 315));
        // Pressed while the logo shows, so it must not count as an answer.
        press(SOFT_RIGHT);
        waitFor("the sound prompt", () -> pixel(5, 315) == colourOf("/soundAsk.png"));
        // Only the soft keys answer the prompt.
        press('5');
        press(UP);
        assertEquals("still the prompt", colourOf("/soundAsk.png"), pixel(5, 315));
        // Sound stays on while the prompt waits.
        assertTrue(world.musicEnabled);

        // The left soft key keeps sound on, so the title music plays.
        press(SOFT_LEFT);
        waitFor("the main menu", () -> world.state == 10);
        assertTrue(world.musicEnabled);
        assertTrue("title music", musicPlaying());
        // The main menu is recognised by the top-left colour of caidan.png.
        assertEquals(colourOf("/caidan.png"), pixel(5, 5));
    }
}
