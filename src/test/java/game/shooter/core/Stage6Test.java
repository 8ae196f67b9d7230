package game.shooter.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stage 6 from the level select runs its own script, up to its boss (SwarmController). It names no
 * track file, so it draws no edge tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class Stage6Test {
    @Test
    public void playsItsScript() throws Exception {
        StagePlay play = StagePlay.fromLevelSelect(6);
        play.starts(Level6.class, GameRenderer.msgLevel6Texture, false);
        play.firstWaves();
        play.laterWaves(false);
        play.upgradePickup();
        play.boss();
    }
}
