/*
 * Starts a new game and follows stage 1 through loading (state 1) into play (state 2). It checks
 * the background, an item and the falling time bar, and drives the hero to the left and top edges.
 * It then forces the stage clear and checks that stage 2 loads with its own background and is
 * saved.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest extends GameHarness {

    @Test
    public void newGameLoadsStageOneThenPlayMovesTheHeroAndClearingSavesTheNextStage() throws Exception {
        answerPromptAndReachMenu(SOFT_RIGHT);
        assertEquals("New game is the first item at stage 1", 1, world.board.menuIndex);
        press(SOFT_LEFT);
        waitFor("loading", () -> world.state == 1);
        waitFor("play", () -> world.state == 2);
        assertEquals(1, world.stage);
        assertEquals(colourOf("/back1.png"), pixel(2, 2));
        waitFor("an item in view", () -> shows("/dog.png", 0, 0, 240, 300));

        // The time bar, 98 pixels wide at the start, falls.
        assertEquals(0x00ff00, pixel(11 + 97, 311));
        waitFor("the time bar to fall", () -> pixel(11 + 97, 311) != 0x00ff00);

        hold(LEFT);
        waitFor("the hero to reach the left edge", () -> world.heroX <= 35);
        release(LEFT);
        hold(UP);
        waitFor("the hero to reach the top edge", () -> world.heroY <= 200);
        int top = world.heroY;
        // Four more passes with up still held must leave the hero where it stopped, which lies
        // within one 12-pixel step of 200.
        waitPasses(4);
        assertEquals("held at the top edge", top, world.heroY);
        assertTrue(top > 200 - 12);
        release(UP);

        clearStage();
        waitFor("stage 2 in play", () -> world.state == 2 && world.stage == 2);
        waitFor("stage 2 saved", () -> savedStage() == 2);
        assertEquals(colourOf("/back2.png"), pixel(2, 2));
    }
}
