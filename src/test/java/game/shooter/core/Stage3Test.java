package game.shooter.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stage 3 from the level select runs its own script, up to its boss (BeamShooter). */
@RunWith(RobolectricTestRunner.class)
public class Stage3Test {
    @Test
    public void playsItsScript() throws Exception {
        StagePlay play = StagePlay.fromLevelSelect(3);
        play.starts(Level3Stage.class, GameRenderer.msgLevel3Texture, true);
        play.firstWaves();
        play.laterWaves(true);
        play.upgradePickup();
        play.boss();
    }
}
