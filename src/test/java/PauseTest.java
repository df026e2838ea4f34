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
    public void onlyStarResumesTheStateBeforeAndTheMusicOfPlay() {
        answerPromptAndReachMenu(SOFT_LEFT);
        pauseFromHost();
        press(STAR);
        assertEquals(10, world.state);

        press(SOFT_LEFT);
        waitFor("play with music", () -> world.state == 2 && musicPlaying());
        pauseFromHost();
        assertFalse(musicPlaying());
        pauseFromHost();
        press('5');
        press(SOFT_LEFT);
        assertEquals(7, world.state);
        press(STAR);
        assertEquals(2, world.state);
        waitFor("music again", GameHarness::musicPlaying);
    }
}
