package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Collisions cost energy; when it runs out the ship explodes and the game-over menu opens, whose
 * Restart replays the stage and Back returns to the main menu, as does waiting 900 frames.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDeathTest {
    /**
     * Rams the ship with an enemy of stage 2's first wave: puts the middle of one of its links on
     * the ship, frame after frame, until the condition holds.
     */
    private static World ram(GameHost host, BooleanSupplier condition) {
        Bullet ship = PlayerController.instance;
        World enemy = GameWorld.spawnVehicle(GameWorld.terrainLayer, -1);
        for (int frame = 0; frame < 150 && !condition.getAsBoolean(); frame++) {
            if (enemy.links.count == 0) {
                // The ship's guns broke it up: the next one rams.
                enemy = GameWorld.spawnVehicle(GameWorld.terrainLayer, -1);
            }
            Tether link = (Tether) enemy.links.items[0].value;
            float midX = (link.startNode.position.x + link.endNode.position.x) / 2;
            float midY = (link.startNode.position.y + link.endNode.position.y) / 2;
            enemy.updateBounds();
            Stage.placeAt(enemy, ship.position.x + enemy.bounds.centerX - midX, ship.position.y + enemy.bounds.centerY - midY);
            host.frame();
        }
        assertTrue("the ship was rammed", condition.getAsBoolean());
        return enemy;
    }

    /** Runs the energy down to almost nothing and rams the ship until the game-over menu opens. */
    private static void die(GameHost host) throws Exception {
        PlayerController.energy = 1;
        ram(host, () -> PlayerController.idle);
        int debris = 0;
        for (int i = 0; i < GameWorld.shots.count; i++) {
            debris += ((ShotState) GameWorld.shots.items[i].value).state == 5 ? 1 : 0;
        }
        assertTrue("the ship's debris flies", debris > 100);
        assertTrue("game over", host.until(() -> GameRenderer.gameState == 6
                && MenuManager.instance.gameOverMenu.visible && !MenuManager.instance.gameOverMenu.isAnimating(), 8));
    }

    @Test
    public void deathOpensGameOver() throws Exception {
        GameHost host = PlayerPlay.startStage(2);
        float full = PlayerController.energy;

        // A collision costs energy, with the hurt sound.
        World enemy = ram(host, () -> PlayerController.energy < full);
        // Each contact costs the enemy's damage (a slow frame may hold more than one contact).
        assertEquals(0, (full - PlayerController.energy) % enemy.maxSpeed, 0.01f);
        assertTrue(PlayerPlay.soundPlayed(R.raw.avatar_hit));

        // Out of energy, the ship explodes, with its sound, and game over follows.
        die(host);
        assertTrue(PlayerPlay.soundPlayed(R.raw.avatar_explosion));
        assertEquals(0, PlayerController.energy, 0);

        // Restart replays the stage from its start, music included.
        host.tap(GameHost.element(MenuManager.instance.gameOverMenu, "gameOverMenu_button_restart"));
        assertTrue(host.until(() -> !MenuManager.instance.gameOverMenu.visible, 3));
        assertEquals(3, GameRenderer.gameState);
        assertEquals(2, Stage.stage);
        assertFalse(PlayerController.idle);
        assertEquals(full, PlayerController.energy, 0);
        assertEquals(R.raw.music_level3_air_prelude, PlayerPlay.musicPlaying());

        // Back returns to the main menu and its music.
        die(host);
        host.tap(GameHost.element(MenuManager.instance.gameOverMenu, "gameOverMenu_button_back"));
        assertTrue(host.until(() -> !MenuManager.instance.gameOverMenu.visible, 3));
        assertTrue(MenuManager.instance.mainMenu.visible);
        assertEquals(3, GameRenderer.gameState);
        assertEquals(0, Stage.stage);
        assertEquals(R.raw.music_menu_dreamy_flashback, PlayerPlay.musicPlaying());

        // With no choice, the main menu returns after 900 frames (the count moved on to 890);
        // with music off it stays silent.
        PlayerPlay.startStage(host, 2);
        die(host);
        AudioSettings.setMusicEnabled(false);
        GameRenderer.stateTimer = 890;
        host.frames(9);
        assertTrue(MenuManager.instance.gameOverMenu.visible);
        assertFalse(MenuManager.instance.mainMenu.visible);
        host.frame();
        assertTrue(MenuManager.instance.mainMenu.visible);
        assertEquals(0, Stage.stage);
        assertEquals(0, PlayerPlay.musicPlaying());
        assertFalse(host.activity.isFinishing());
    }
}
