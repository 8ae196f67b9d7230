package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Health, gun and missile pickups each act, with their message, sound and HUD change. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPickupsTest {
    /** The x offsets from the ship of the gun shots fired in the last steps. */
    private static String gunOffsets(GameHost host) throws Exception {
        PlayerPlay.steps(host, 6);
        StringBuilder offsets = new StringBuilder();
        for (int i = 0; i < GameWorld.shots.count; i++) {
            ShotState shot = (ShotState) GameWorld.shots.items[i].value;
            float above = shot.position.y - PlayerController.instance.position.y;
            if (shot.state == 0 && !shot.frozen && above < 400) {
                String offset = " " + Math.round(shot.position.x - PlayerController.instance.position.x);
                if (offsets.indexOf(offset + " ") < 0) {
                    offsets.append(offset).append(' ');
                }
            }
        }
        return offsets.toString();
    }

    @Test
    public void pickupsAct() throws Exception {
        GameHost host = PlayerPlay.startStage(2);
        float full = GameState.scaleBase;

        // Health: a fifth of the full shield back, its message and sound, and the bar turns from
        // red (below a quarter) to yellow (below a half).
        PlayerController.energy = 0.1f * full;
        List<int[]> draws = PlayerPlay.drawFrame(host);
        assertTrue(PlayerPlay.drawn(draws, PlayerPlay.texture("shieldRedTexture")) > 0);
        PlayerPlay.pickUp(host, 1, () -> PlayerController.energy > 0.1f * full);
        assertEquals(0.3f * full, PlayerController.energy, 0.01f);
        assertTrue(PlayerPlay.soundPlayed(R.raw.pickup_powerup_health));
        draws = PlayerPlay.drawFrame(host);
        assertTrue(PlayerPlay.drawn(draws, GameRenderer.msgHealthTexture) > 0);
        assertTrue(PlayerPlay.drawn(draws, PlayerPlay.texture("shieldYellowTexture")) > 0);
        assertEquals(0, PlayerPlay.drawn(draws, PlayerPlay.texture("shieldRedTexture")));

        // Gun: the single gun at the ship's centre becomes two guns at its sides.
        assertEquals(" 0 ", gunOffsets(host));
        PlayerPlay.pickUp(host, 0, () -> FireScheduler.stage == 1);
        assertTrue(PlayerPlay.soundPlayed(R.raw.pickup_powerup_gun));
        assertTrue(PlayerPlay.drawn(PlayerPlay.drawFrame(host), GameRenderer.msgGunTexture) > 0);
        PlayerPlay.steps(host, 6);
        String offsets = gunOffsets(host);
        assertTrue(offsets, offsets.contains(" -27 ") || offsets.contains(" -28 "));
        assertTrue(offsets, offsets.contains(" 27 ") || offsets.contains(" 28 "));
        assertFalse(offsets, offsets.contains(" 0 "));

        // Missile: one missile in stock, its count sound, and the missile gauge shows one.
        PlayerPlay.pickUp(host, 2, () -> PlayerController.comboCount > 0);
        assertEquals(1, PlayerController.comboCount);
        assertTrue(PlayerPlay.soundPlayed(R.raw.count1));
        assertTrue(PlayerPlay.drawn(PlayerPlay.drawFrame(host), PlayerPlay.texture("missiles1Texture")) > 0);

        // With sound off a pickup still acts, silently.
        AudioSettings.setSoundEnabled(false);
        PlayerPlay.pickUp(host, 2, () -> PlayerController.comboCount > 1);
        assertEquals(2, PlayerController.comboCount);
        assertFalse(PlayerPlay.soundPlayed(R.raw.count2));
        assertFalse(host.activity.isFinishing());
    }
}
