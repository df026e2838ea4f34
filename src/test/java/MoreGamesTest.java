/*
 * Opens More games (board state 10), four items below New game, and checks that the left soft key
 * backs out. It then checks that the right soft key hands the channel page to the phone and quits
 * the MIDlet.
 */
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;

public class MoreGamesTest extends GameHarness {

    @Test
    public void moreGamesGoesBackOrOpensTheChannelPageAndQuits() {
        // A copy-on-write list, because the listener may add on the host's thread while waitFor
        // reads the list on this one.
        List<String> handed = new CopyOnWriteArrayList<>();
        // Headless reports each platformRequest as a message.
        Message.addListener((level, title, text, throwable) -> handed.add(String.valueOf(title) + text));
        answerPromptAndReachMenu(SOFT_RIGHT);
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(SOFT_LEFT);
        assertEquals("More games", 10, world.board.state);
        press(SOFT_LEFT);
        assertEquals(0, world.board.state);
        press(SOFT_LEFT);
        // Not flushed: the display of a MIDlet that quits runs nothing more.
        display().keyPressed(SOFT_RIGHT);
        waitFor("the channel page to be handed to the phone",
                () -> handed.stream().anyMatch(m -> m.contains("http://portal.games.example/gamecms/go/jpgd")));
        waitFor("the MIDlet to quit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
