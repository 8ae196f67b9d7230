package game.shooter.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Level 1 from the level select begins with the intro (CutsceneLevel): the HUD comes, then the
 * tilt message, the pickup message, five pickup boats, the tap message and the farewell, each at
 * its frame (the frame is moved to just before each), then Level1Stage follows.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    @Test
    public void introThenLevel1() throws Exception {
        StagePlay play = StagePlay.fromLevelSelect(1);
        assertTrue(play.stage instanceof CutsceneLevel);
        assertTrue("the timeline runs", CutsceneLevel.frame > 1);
        assertTrue("the HUD comes at frame 60", play.until(() -> GameRenderer.showHud, 90));
        assertTrue(CutsceneLevel.frame >= 60);

        int[] messages = { GameRenderer.msgTiltTexture, GameRenderer.msgPickTexture, GameRenderer.msgTapTexture,
                GameRenderer.msgByeTexture };
        int[] frames = { 90, 240, 390, 540 };
        for (int m = 0; m < messages.length; m++) {
            int message = messages[m];
            CutsceneLevel.frame = frames[m] - 8;
            play.host.gl.clear();
            assertTrue("message " + m + " is drawn", play.until(() -> play.host.gl.drawnTextures.contains(message), 30));
            assertTrue("message " + m + " waits for its frame", CutsceneLevel.frame > frames[m]);
            for (int later = m + 1; later < messages.length; later++) {
                assertFalse("message " + later + " comes after " + m, play.host.gl.drawnTextures.contains(messages[later]));
            }
            if (m == 1) {
                CutsceneLevel.frame = 298;
                assertTrue("five pickup boats come", play.until(
                        () -> (Integer) GameHost.field(CutsceneLevel.class, "spawned", null) == 5, 120));
                assertTrue(GameWorld.countBoatsOfType(2) > 0);
            }
        }

        CutsceneLevel.frame = 625;
        assertTrue("Level1Stage follows", play.until(() -> Stage.stage == 1, 60));
        assertTrue(StagePlay.screen() instanceof Level1Stage);
        play.alive("after the intro");
    }
}
