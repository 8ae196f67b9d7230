package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stage 1 (after the intro, moved to its end) runs its own script, up to its boss (BossEnemy).
 * Stages above 1 only show a banner. Its rush: once event 3's wave is cleared off the screen,
 * event 4 comes at once instead of at 3:05.
 */
@RunWith(RobolectricTestRunner.class)
public class Stage1Test {
    @Test
    public void playsItsScript() throws Exception {
        StagePlay play = StagePlay.level1();
        play.starts(Level1Stage.class, -1, true);
        play.firstWaves();

        play.stage.tick = Stage.eventIds[3];
        assertTrue(play.until(() -> Stage.spawner.shapes[0] == GameWorld.bullets, 30));
        for (int i = 0; i < GameWorld.vehicles.count; i++) {
            ((World) GameWorld.vehicles.items[i].value).reset();
            i = GameWorld.vehicles.removeAt(i);
        }
        long cleared = play.stage.tick;
        assertTrue("event 4 rushes in", play.until(() -> Stage.spawner.shapes[0] == GameWorld.missileConfig, 5));
        assertEquals(cleared, Stage.eventIds[4], 2);
        assertTrue(Stage.eventIds[4] < 3 * 1800 + 5 * 30);

        play.laterWaves(true);
        play.upgradePickup();
        assertSame(GameWorld.bombardierConfig, play.boss().state);
    }
}
