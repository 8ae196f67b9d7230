package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap in the fire area fires the stocked missiles; their blasts break links and score. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSpecialTest {
    @Test
    public void tapFiresTheStockedMissiles() throws Exception {
        GameHost host = PlayerPlay.startStage(2);
        for (int stock = 1; stock <= 3; stock++) {
            int before = stock - 1;
            PlayerPlay.pickUp(host, 2, () -> PlayerController.comboCount > before);
        }
        assertTrue(PlayerPlay.drawn(PlayerPlay.drawFrame(host), PlayerPlay.texture("missiles3Texture")) > 0);
        // An enemy as stage 2's first wave sends, ahead of the ship and clear of its gun.
        Bullet ship = PlayerController.instance;
        Stage.placeAt(GameWorld.spawnVehicle(GameWorld.terrainLayer, -1), ship.position.x + 350, ship.position.y + 600);

        host.tap(GameHost.WIDTH / 2, GameHost.HEIGHT / 2);
        assertEquals(0, PlayerController.comboCount);
        assertTrue(PlayerPlay.soundPlayed(R.raw.missle_targeting));
        assertTrue("three missiles fly", host.until(() -> GameWorld.civilianSpawns.count == 3, 5));
        assertTrue(PlayerPlay.soundPlayed(R.raw.missle_shoot));
        assertEquals(0, FireScheduler.pendingCount);

        // A missile that reaches a link blasts it: the links it breaks score as misses, and the
        // missile bursts there (it would leave on its own only after 600 steps).
        int score = Stats.score;
        assertTrue("a blast broke links", host.until(() -> Stats.misses > 0, 10));
        PlayerPlay.steps(host, 3);
        assertTrue(Stats.score >= score + Stats.misses);
        assertTrue("the missile burst", GameWorld.civilianSpawns.count < 3);
        assertEquals(0, PlayerPlay.drawn(PlayerPlay.drawFrame(host), PlayerPlay.texture("missiles3Texture")));
        assertFalse(host.activity.isFinishing());
    }
}
