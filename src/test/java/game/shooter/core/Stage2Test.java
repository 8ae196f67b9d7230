package game.shooter.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stage 2 from the level select runs its own script, up to its boss (TurretTower). */
@RunWith(RobolectricTestRunner.class)
public class Stage2Test {
    @Test
    public void playsItsScript() throws Exception {
        StagePlay play = StagePlay.fromLevelSelect(2);
        play.starts(Level2Stage.class, GameRenderer.msgLevel2Texture, true);
        play.firstWaves();
        play.laterWaves(true);
        play.upgradePickup();
        play.boss();
    }
}
