package game.shooter.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stage 8 from the level select runs its own script, up to its boss (LaserNetwork). Its first
 * slot's next wave waits for the slot's interval.
 */
@RunWith(RobolectricTestRunner.class)
public class Stage8Test {
    @Test
    public void playsItsScript() throws Exception {
        StagePlay play = StagePlay.fromLevelSelect(8);
        play.starts(Level8Stage.class, GameRenderer.msgLevel8Texture, true);
        play.firstWaves();
        play.nextWaveAfterInterval();
        play.laterWaves(true);
        play.upgradePickup();
        play.boss();
    }
}
