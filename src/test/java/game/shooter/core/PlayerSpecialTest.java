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
    /** The missiles in flight that head for the vehicle. */
    private static int heading(World vehicle) {
        int count = 0;
        for (int i = 0; i < GameWorld.missiles.count; i++) {
            count += ((ShotState) GameWorld.missiles.items[i].value).target == vehicle ? 1 : 0;
        }
        return count;
    }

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
        assertTrue("three missiles fly", host.until(() -> GameWorld.missiles.count == 3, 5));
        assertTrue(PlayerPlay.soundPlayed(R.raw.missle_shoot));
        assertEquals(0, FireScheduler.pendingCount);

        // Each missile counts once on the vehicle it heads for, also after the link it tracked is
        // gone (reset and removed, as when a node of it expires) and it has chosen again. The
        // enemy stops growing here, so that no new link of it takes the freed one's place.
        GameWorld.terrainLayer.maxCount = 0;
        ShotState missile = (ShotState) GameWorld.missiles.items[0].value;
        World enemy = missile.target;
        assertEquals(heading(enemy), enemy.incomingMissiles);
        Tether tracked = missile.targetLink;
        tracked.reset();
        enemy.links.release(tracked);
        PlayerPlay.steps(host, 1);
        assertEquals(heading(enemy), enemy.incomingMissiles);

        // A missile that reaches a link blasts it: the links it breaks score as misses, and the
        // missile bursts there (it would leave on its own only after 600 steps).
        int score = Stats.score;
        assertTrue("a blast broke links", host.until(() -> Stats.misses > 0, 10));
        PlayerPlay.steps(host, 3);
        assertTrue(Stats.score >= score + Stats.misses);
        assertTrue("the missile burst", GameWorld.missiles.count < 3);
        assertEquals(0, PlayerPlay.drawn(PlayerPlay.drawFrame(host), PlayerPlay.texture("missiles3Texture")));
        assertFalse(host.activity.isFinishing());
    }
}
