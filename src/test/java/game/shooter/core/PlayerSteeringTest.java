package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tilt and the D-pad steer the ship, and the play area's edges hold it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSteeringTest {
    @Test
    public void tiltAndKeysSteerTheShip() throws Exception {
        GameHost host = PlayerPlay.startStage(2);
        assertFalse(PlayerController.idle);
        Bullet ship = PlayerController.instance;

        // The first three readings calibrate: the pitch they hold becomes neutral, roll is from level.
        for (int i = 0; i < 3; i++) {
            PlayerPlay.sensor(0, 12, 0);
        }
        PlayerPlay.sensor(0, 12, 0.3f);
        assertEquals(0, GameView.velocity.x, 0);
        assertEquals(0, GameView.velocity.y, 0);
        // Rolled 10 degrees (reported negative) steers right at speed 35 per degree.
        PlayerPlay.sensor(0, 12, -10);
        assertEquals(350, GameView.velocity.x, 0.01f);
        float x = ship.position.x;
        PlayerPlay.steps(host, 10);
        assertTrue("tilt moves the ship right", ship.position.x > x + 100);
        // Beyond 14 degrees the tilt is clamped.
        PlayerPlay.sensor(0, 40, 0);
        assertEquals(14 * 35, GameView.velocity.y, 0.01f);
        PlayerPlay.sensor(0, 12, 0);
        // The push of the step before still carries the ship one step.
        PlayerPlay.steps(host, 1);
        x = ship.position.x;
        PlayerPlay.steps(host, 5);
        assertEquals("level again, the ship stops", x, ship.position.x, 0.01f);

        // A key adds a push, its repeat adds nothing, and a release stops the ship.
        PlayerPlay.keyDown(KeyEvent.KEYCODE_DPAD_LEFT);
        PlayerPlay.keyDown(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(-350, GameView.velocity.x, 0);
        x = ship.position.x;
        PlayerPlay.steps(host, 10);
        assertTrue("the left key moves the ship left", ship.position.x < x - 100);
        PlayerPlay.keyUp(KeyEvent.KEYCODE_DPAD_LEFT);
        PlayerPlay.steps(host, 1);
        x = ship.position.x;
        PlayerPlay.steps(host, 5);
        assertEquals("released, the ship stops", x, ship.position.x, 0.01f);

        // Held against the left edge, the ship stays inside the play area.
        PlayerPlay.keyDown(KeyEvent.KEYCODE_DPAD_LEFT);
        PlayerPlay.steps(host, 90);
        Anchor view = GameWorld.viewTransform;
        assertTrue("the ship reached the left edge", ship.position.x < view.left + 100);
        assertTrue("the ship stays inside the play area", ship.position.x - ship.radius >= view.left);
        PlayerPlay.keyUp(KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(host.activity.isFinishing());
    }
}
