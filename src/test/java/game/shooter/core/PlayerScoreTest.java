package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The side guns fire by themselves and their hits break links and score; the HUD shows the score
 * and the stage, as the menus show their labels; the stage's music plays, and the boss's when the
 * boss comes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScoreTest {
    private static ShotState gunShot(boolean hit) {
        for (int i = 0; i < GameWorld.shots.count; i++) {
            ShotState shot = (ShotState) GameWorld.shots.items[i].value;
            if (hit ? shot.state == 3 && shot.frozen : shot.state == 0 && !shot.frozen) {
                return shot;
            }
        }
        return null;
    }

    private static boolean inPool(Object shot) {
        for (int i = 0; i < GameWorld.shots.count; i++) {
            if (GameWorld.shots.items[i].value == shot) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gunHitsScoreOnTheHud() throws Exception {
        // The level select's labels (each open level's number, accuracy and best score) are drawn
        // by the text drawer, six vertices a glyph.
        GameHost host = GameHost.start();
        Widget levels = (Widget) MenuManager.instance.mainMenu.widgets.get(0);
        host.tap(GameHost.element(MenuManager.instance.mainMenu, "mainMenu_button_play"));
        assertTrue(host.frameUntil(() -> levels.visible, 60));
        int glyphs = 0;
        for (NamedPoint label : levels.labels) {
            glyphs += label.active ? label.name.length() : 0;
        }
        assertTrue(glyphs >= 6);
        assertEquals(glyphs * 6, PlayerPlay.drawn(PlayerPlay.drawFrame(host), TextBuffers.textureId));

        levels.close();
        PlayerPlay.startStage(host, 2);
        assertEquals(R.raw.music_level3_air_prelude, PlayerPlay.musicPlaying());

        // The guns fire with no input, and their shots are drawn.
        assertTrue(host.until(() -> gunShot(false) != null, 3));
        assertTrue(PlayerPlay.drawn(PlayerPlay.drawFrame(host), PlayerPlay.texture("bulletTexture")) > 0);

        // An enemy as stage 2's first wave sends, above the ship: the gun shots that reach its
        // links burst and fade out of the pool.
        Bullet ship = PlayerController.instance;
        Stage.placeAt(GameWorld.spawnVehicle(GameWorld.terrainLayer, -1), ship.position.x, ship.position.y + 600);
        assertTrue("a gun shot reached a link", host.until(() -> gunShot(true) != null, 10));
        ShotState spark = gunShot(true);
        assertTrue("the spark fades", host.until(() -> !inPool(spark), 3));

        // Gun hits break links: each adds a hit and a point, which the HUD shows with the stage.
        assertTrue("a gun shot broke a link", host.until(() -> Stats.hits > 0, 10));
        assertTrue(Stats.score >= Stats.hits);
        host.frame();
        assertEquals(Stats.score + "2", PlayerPlay.hudDigits());

        // The boss's music starts when the boss's time comes.
        Stage stage = StagePlay.screen();
        stage.tick = stage.introEnd;
        PlayerPlay.steps(host, 2);
        assertEquals(R.raw.music_boss2_truth_of_the_legend, PlayerPlay.musicPlaying());

        // Released (as onDestroy does) and set up again, the sound plays anew; the released player
        // acts as a device's, which throws when it is used again.
        Shadows.shadowOf((MediaPlayer) GameHost.field(SoundManager.class, "musicPlayer", null))
                .setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        SoundManager.release();
        SoundManager.init();
        SoundManager.playLevelMusic(2);
        assertEquals(R.raw.music_level3_air_prelude, PlayerPlay.musicPlaying());
        assertFalse(host.activity.isFinishing());
    }
}
