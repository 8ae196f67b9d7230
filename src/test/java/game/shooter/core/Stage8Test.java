package game.shooter.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stage 8 from the level select runs its own script, up to its boss (LaserNetwork). Its first
 * slot's next wave waits for the slot's interval. The boss's ammo spawn every 450 ticks is skipped
 * while no vehicle is free.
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
        StagePlay.stepWithFullPool(play.boss(), 450);
        play.alive("after a spawn with no free vehicle");
    }
}
