package game.shooter.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stage 4 from the level select runs its own script, up to its boss (SpreadShotPattern). */
@RunWith(RobolectricTestRunner.class)
public class Stage4Test {
    @Test
    public void playsItsScript() throws Exception {
        StagePlay play = StagePlay.fromLevelSelect(4);
        play.starts(Level4.class, GameRenderer.msgLevel4Texture, true);
        play.firstWaves();
        play.laterWaves(true);
        play.upgradePickup();
        play.boss();
    }
}
