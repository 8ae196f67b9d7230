package game.shooter.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stage 7 from the level select runs its own script, up to its boss (TrailWeapon), whose ammo
 * spawn every 240 ticks is skipped while no vehicle is free.
 */
@RunWith(RobolectricTestRunner.class)
public class Stage7Test {
    @Test
    public void playsItsScript() throws Exception {
        StagePlay play = StagePlay.fromLevelSelect(7);
        play.starts(Level7.class, GameRenderer.msgLevel7Texture, true);
        play.firstWaves();
        play.laterWaves(true);
        play.upgradePickup();
        StagePlay.stepWithFullPool(play.boss(), 240);
        play.alive("after a spawn with no free vehicle");
    }
}
