/*
 * Builds fresh GameConfig levels against the running GameScreen and calls their update directly.
 * This checks scoring, the beast penalty, the boost and slowdown, item respawn ranges and
 * caught-item timing. GameUtil.randomInt and the Hiscore record's save, cap and recovery are
 * checked too. The menu is reached once for the whole class, and each level test starts from
 * loadLevel, which zeroes progress.
 */
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on, run on the game's own classes while it waits on the main menu. */
public class RulesTest extends GameHarness {
    private GameConfig config;
    private Pedestrian[] items;

    @BeforeClass
    public static void toMainMenu() {
        answerPromptAndReachMenu(SOFT_RIGHT);
    }

    /** A level as GameConfig loads it, its items parked far above the hero. */
    private void loadLevel(int level) {
        // A new GameConfig per call so hit, boost and item state start fresh; the hero sprite is
        // placed at the GameScreen's hero position so touch can overlap it.
        config = new GameConfig(world);
        config.loadLevel(level);
        config.heroSprite.setPosition(world.heroX, world.heroY);
        items = (Pedestrian[]) privateField(config, "pedestrians");
        for (Pedestrian item : items) {
            // Parked at y -5000 so no item meets the hero except the one touch moves onto it.
            item.setPosition(100, -5000);
        }
        world.progress = 0;
    }

    /** Puts the item on the hero for one update. */
    private void touch(Pedestrian item) {
        item.setPosition(world.heroX, world.heroY);
        config.update();
    }

    private void updates(int count) {
        for (int i = 0; i < count; i++) {
            config.update();
        }
    }

    @Test
    public void aScoringItemAddsFiveThenContactsAreIgnoredUntilTheHitTimerRunsOut() {
        loadLevel(1);
        touch(items[2]);
        assertEquals(5, world.progress);
        assertTrue(config.hit);
        // While the hit timer runs, three touches of items[3] on successive updates add nothing;
        // the fourth adds 5 more.
        for (int i = 0; i < 3; i++) {
            touch(items[3]);
            assertEquals("ignored while hit", 5, world.progress);
        }
        touch(items[3]);
        assertEquals(10, world.progress);
    }

    @Test
    public void aBeastTakesTenOnlyAboveZeroAndNothingWhileSlowed() {
        loadLevel(1);
        world.progress = 5;
        // A beast takes ten when progress is above zero: 5 - 10 = -5.
        touch(items[0]);
        assertEquals(-5, world.progress);
        // Four updates let the hit timer from the last contact run out before the next touch.
        updates(4);
        touch(items[1]);
        assertEquals("nothing taken below zero", -5, world.progress);
        updates(4);
        // items[5] slows the hero, and with the slowdown on a beast at progress 50 takes nothing.
        touch(items[5]);
        updates(4);
        world.progress = 50;
        touch(items[0]);
        assertEquals("nothing taken while slowed", 50, world.progress);
    }

    @Test
    public void aBoostLastsNinetyUpdatesAndASlowdownCancelsIt() {
        loadLevel(1);
        // items[4] sets moveStep to 12 for the 90 updates after the touch; the 91st puts it back
        // to 8.
        touch(items[4]);
        for (int i = 0; i < 90; i++) {
            config.update();
            assertEquals(12, world.moveStep);
        }
        config.update();
        assertEquals(8, world.moveStep);

        // A slowdown touched while boosted returns moveStep to 8 on the next update.
        touch(items[4]);
        config.update();
        assertEquals(12, world.moveStep);
        updates(2);
        touch(items[5]);
        config.update();
        assertEquals(8, world.moveStep);
    }

    @Test
    public void itemsRespawnAboveTheScreenWithinTheirRanges() {
        loadLevel(2);
        // Moved to the screen's bottom edge, each item respawns above the screen on advance,
        // within the x and y ranges of its kind.
        items[0].setPosition(100, 320);
        items[0].advance();
        assertBetween(30, 120, items[0].getX());
        assertBetween(-GameConfig.levelLength, -GameConfig.fallSpeed, items[0].getY());
        items[5].setPosition(100, 320);
        items[5].advance();
        assertBetween(30, 180, items[5].getX());
        assertBetween(-2000, -1000, items[5].getY());

        // A caught scoring item waits 3 updates, plays its caught frames for 10 more, then respawns.
        touch(items[2]);
        // Fourteen updates after the touch the caught item is still in state 1; one more respawns
        // it in state 0 above the screen.
        updates(14);
        assertEquals(1, items[2].state);
        updates(1);
        assertEquals(0, items[2].state);
        assertBetween(-GameConfig.levelLength, -GameConfig.fallSpeed, items[2].getY());
    }

    private static void assertBetween(int low, int high, int value) {
        assertTrue(value + " in " + low + ".." + high, value >= low && value <= high);
    }

    @Test
    public void randomIntCoversItsWholeRangeInclusiveInEitherOrder() {
        // Over 2000 draws, all eight values of 2..5 and -2..1 must appear. This shows both ends
        // are inclusive and a reversed pair (1, -2) acts like (-2, 1).
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 2000; i++) {
            int up = GameUtil.randomInt(2, 5);
            int down = GameUtil.randomInt(1, -2);
            assertBetween(2, 5, up);
            assertBetween(-2, 1, down);
            seen.add(up);
            seen.add(down);
        }
        assertEquals(8, seen.size());
        assertEquals(7, GameUtil.randomInt(7, 7));
    }

    @Test
    public void theRecordStartsEmptyAtStageOneCapsTheSavedStageAtThreeAndIsDroppedWhenUnreadable() throws Exception {
        assertEquals(1, world.stage);
        assertEquals("empty", 0, savedStage());
        // Saving stage 4 caps both the field and the record at 3, and a load with the field at 1
        // reads 3 back.
        world.stage = 4;
        world.saveHiScore();
        assertEquals(3, world.stage);
        assertEquals(3, savedStage());
        world.stage = 1;
        world.loadHiScore();
        assertEquals(3, world.stage);

        RecordStore rs = RecordStore.openRecordStore("Hiscore", false);
        // A one-byte record cannot supply the 4-byte int, so loading drops the store; a load with
        // no store then leaves the stage at 1.
        rs.setRecord(1, new byte[] {1}, 0, 1);
        rs.closeRecordStore();
        world.loadHiScore();
        String[] stores = RecordStore.listRecordStores();
        assertFalse("the unreadable store is deleted", stores != null && Arrays.asList(stores).contains("Hiscore"));
        world.loadHiScore();
        assertEquals(1, world.stage);
    }
}
