/*
 * Pauses the game through the host's pauseApp (state 7) on the main menu, in play, during loading
 * and right after a stage clears. Each time it checks that only '*' resumes the earlier state and
 * the music of play. It also checks that resuming leaves a single game loop running.
 */
import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PauseTest extends GameHarness {

    private static void pauseFromHost() {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertEquals("the pause screen", 7, world.state);
    }

    @Test
    public void onlyStarResumesTheStateBeforeAndTheMusicOfPlay() throws Exception {
        answerPromptAndReachMenu(SOFT_LEFT);
        pauseFromHost();
        press(STAR);
        assertEquals(10, world.state);

        press(SOFT_LEFT);
        waitFor("play with music", () -> world.state == 2 && musicPlaying());
        pauseFromHost();
        assertFalse(musicPlaying());
        // The host resumes with startApp. Its setCurrent hands the screen a hide event, queued
        // behind the first flush, and the pause screen stays.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        // Only after the second flush has the hide event been handled, so the keys below meet the
        // screen as it stands after resuming.
        flush();
        flush();
        // '5' and the left soft key, which select elsewhere, leave the pause screen in place.
        press('5');
        press(SOFT_LEFT);
        assertEquals(7, world.state);
        press(STAR);
        assertEquals(2, world.state);
        waitFor("music again", GameHarness::musicPlaying);
        // Counts the threads with GameScreen.run on their stack, so a resume that started a second
        // loop fails here.
        assertEquals("game loops", 1, Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("run")
                        && frame.getClassName().equals("GameScreen")))
                .count());

        // A pause taken while the stage loads, or while it shows as cleared, lasts until '*'.
        backToMainMenu();
        Object lastHero = heroSprite();
        press(SOFT_LEFT);
        // A new hero sprite tells this stage's loading apart from the previous one, whose sprite
        // lastHero holds.
        waitFor("the stage loading", () -> world.state == 1 && heroSprite() != lastHero);
        pauseFromHost();
        // Ends once the pause is lost or the state saved for resuming has become play (2), which
        // shows the loading finished beneath the pause.
        waitFor("the loading to end", () -> world.state != 7 || (Byte) privateField(world, "savedState") == 2);
        assertEquals(7, world.state);
        assertFalse(musicPlaying());
        press(STAR);
        waitFor("play with music", () -> world.state == 2 && musicPlaying());

        waitFor("the stage cleared", () -> {
            if (world.state == 2) {
                world.progress = 100;
            }
            // State 3 with no hero sprite marks the cleared-stage screen.
            return world.state == 3 && heroSprite() == null;
        });
        pauseFromHost();
        waitFor("stage 2 saved", () -> savedStage() == 2);
        assertEquals(7, world.state);
        press(STAR);
        assertEquals(2, world.state);
        waitFor("music again", GameHarness::musicPlaying);
    }
}
