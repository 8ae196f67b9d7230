package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The limits the pickups and the special keep: caps, the full stock, and when a tap is ignored. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    @Test
    public void stocksAndTapsKeepTheirLimits() throws Exception {
        GameHost host = PlayerPlay.startStage(2);
        float full = GameState.scaleBase;

        // Health never fills the shield past full; guns stop at three.
        PlayerController.energy = full - 10;
        PlayerPlay.pickUp(host, 1, () -> PlayerController.energy == full);
        for (int i = 0; i < 3; i++) {
            GameWorld.createBoat(0, PlayerController.instance.position.x, PlayerController.instance.position.y);
        }
        assertTrue(host.until(() -> GameWorld.countBoatsOfType(0) == 0, 5));
        assertEquals(2, FireScheduler.stage);

        // The missile stock stops at five, and the full gauge blinks.
        for (int i = 0; i < 6; i++) {
            GameWorld.createBoat(2, PlayerController.instance.position.x, PlayerController.instance.position.y);
        }
        assertTrue(host.until(() -> GameWorld.countBoatsOfType(2) == 0, 5));
        assertEquals(5, PlayerController.comboCount);
        assertTrue(PlayerPlay.soundPlayed(R.raw.count5));
        int five = PlayerPlay.texture("missiles5Texture");
        int blink = PlayerPlay.texture("missilesFullTexture");
        List<int[]> first = PlayerPlay.drawFrame(host);
        List<int[]> second = PlayerPlay.drawFrame(host);
        assertNotEquals(PlayerPlay.drawn(first, five) > 0, PlayerPlay.drawn(second, five) > 0);
        assertNotEquals(PlayerPlay.drawn(first, blink) > 0, PlayerPlay.drawn(second, blink) > 0);

        // A tap outside the fire area (the top 5% strip) fires nothing.
        host.tap(GameHost.WIDTH / 2, 10);
        assertEquals(5, PlayerController.comboCount);
        // While missiles are still launching, a new stock waits for a later tap.
        host.tap(GameHost.WIDTH / 2, GameHost.HEIGHT / 2);
        assertEquals(0, PlayerController.comboCount);
        PlayerPlay.pickUp(host, 2, () -> PlayerController.comboCount == 1);
        assertTrue(FireScheduler.pendingCount > 0);
        host.tap(GameHost.WIDTH / 2, GameHost.HEIGHT / 2);
        assertEquals(1, PlayerController.comboCount);
        assertTrue(host.until(() -> FireScheduler.pendingCount == 0, 5));
        // The bottom-right strip fires too; with nothing in stock a tap stays silent.
        host.tap(GameHost.WIDTH - 10, GameHost.HEIGHT - 10);
        assertEquals(0, PlayerController.comboCount);
        assertTrue(host.until(() -> FireScheduler.pendingCount == 0, 3));
        PlayerPlay.clearSounds();
        host.tap(GameHost.WIDTH / 2, GameHost.HEIGHT / 2);
        assertFalse(PlayerPlay.soundPlayed(R.raw.missle_targeting));
        assertFalse(host.activity.isFinishing());
    }
}
