import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SoundTest extends GameHarness {

    /** Main menu item 2; down picks off, then the right soft key confirms. */
    private static void setSound(boolean on) {
        // One step down from New game reaches item 2, Sound settings.
        press(DOWN);
        press(SOFT_LEFT);
        assertEquals(2, world.board.state);
        if (!on) {
            press(DOWN);
        }
        press(SOFT_RIGHT);
        assertEquals(0, world.board.state);
        assertEquals(on, world.musicEnabled);
        // Back up to New game, so the next left soft key starts play.
        press(UP);
    }

    @Test
    public void aStageStartsItsMusicOnlyWithSoundOn() {
        answerPromptAndReachMenu(SOFT_RIGHT);
        // The right soft key at the prompt turned sound off.
        assertFalse(world.musicEnabled);
        assertFalse("no title music", musicPlaying());

        setSound(true);
        press(SOFT_LEFT);
        waitFor("play with music", () -> world.state == 2 && musicPlaying());
        backToMainMenu();
        assertFalse(musicPlaying());

        setSound(false);
        press(SOFT_LEFT);
        waitFor("play", () -> world.state == 2);
        // The stage's music would start before the next pass, which moves the held hero.
        hold(RIGHT);
        // x past 120 shows that play passes have run since play began.
        waitFor("the hero to move", () -> world.heroX > 120);
        assertFalse(musicPlaying());
    }
}
