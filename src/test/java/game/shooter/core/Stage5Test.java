package game.shooter.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stage 5 from the level select runs its own script, up to its boss (MinionSummoner). */
@RunWith(RobolectricTestRunner.class)
public class Stage5Test {
    @Test
    public void playsItsScript() throws Exception {
        StagePlay play = StagePlay.fromLevelSelect(5);
        play.starts(Level5.class, GameRenderer.msgLevel5Texture, true);
        play.firstWaves();
        play.laterWaves(true);
        play.upgradePickup();
        play.boss();
    }
}
