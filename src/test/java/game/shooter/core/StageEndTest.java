package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reaching and beating a boss ends the stage (Stage.hasPendingActor): the stage goes on while the
 * boss has links; once it has none, what else is still linked is set breaking, and when nothing is
 * linked the stage ends (state 4, the battle report). The boss is beaten as missiles beat it: its
 * links go on the break queue as a blast puts them there (PhysicsSolver), and the game breaks one
 * per step.
 */
@RunWith(RobolectricTestRunner.class)
public class StageEndTest {
    @Test
    public void beatingTheBossEndsTheStage() throws Exception {
        StagePlay play = StagePlay.fromLevelSelect(3);
        World boss = play.boss();
        assertSame(GameWorld.explosions, boss.state);

        assertTrue("the boss is down to its last links", breakLinks(play, boss, 5));
        // A wave vehicle still on the screen when the boss falls.
        World wave = GameWorld.spawnVehicle(GameWorld.ammo, 1);
        Stage.placeAt(wave, GameWorld.viewTransform.centerX, GameWorld.viewTransform.centerY);
        assertTrue("the boss loses its links", breakLinks(play, boss, 0));
        assertTrue(wave.links.count > 0);
        assertEquals("the stage goes on while a vehicle is linked", 3, GameRenderer.gameState);
        assertTrue("what is still linked is set breaking", play.until(() -> wave.lives > 0, 15));
        assertEquals(3, GameRenderer.gameState);

        assertTrue("the stage ends", play.until(() -> GameRenderer.gameState == 4, 300));
        assertEquals(0, wave.links.count);
        assertNull("the stage is dropped", StagePlay.screen());
        assertEquals(3, Stage.stage);
        assertTrue("the battle report opens", play.until(() -> MenuManager.instance.battleReportMenu.visible, 30));
        play.alive("at the end");
    }

    /** Puts the boss's links on the break queue until it has at most the given number left. */
    private static boolean breakLinks(StagePlay play, World boss, int left) {
        return play.until(() -> {
            StagePlay.queueBreaks(boss);
            return boss.links.count <= left;
        }, 300);
    }
}
