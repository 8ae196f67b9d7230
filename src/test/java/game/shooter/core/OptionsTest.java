package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Options by touch: it opens at the current settings, and Back applies the slider and toggles. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    private static boolean musicPlaying() {
        MediaPlayer player = (MediaPlayer) GameHost.field(SoundManager.class, "musicPlayer", null);
        return player != null && player.isPlaying();
    }

    private static void pressBack() {
        GameView.instance.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameView.instance.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Screen point of the slider where its thumb stands at the given fraction of the track. */
    private static float[] sliderAt(Slider slider, float fraction) {
        float x = slider.position.x + slider.thumbWidth / 2 + fraction * (slider.width - slider.thumbWidth);
        return GameHost.toScreen(x, slider.position.y + slider.height / 2);
    }

    @Test
    public void optionsShowAndApplySettings() throws Exception {
        GameHost host = GameHost.start();
        Widget main = MenuManager.instance.mainMenu;
        Widget options = MenuTaps.submenu(main, 1);
        Slider slider = (Slider) options.elements.get(0);
        TiledButton music = (TiledButton) options.elements.get(1);
        TiledButton sound = (TiledButton) options.elements.get(2);
        Sprite back = MenuTaps.element(options, 3);

        // Opens at the settings: sensitivity 0.5 (slider 50 of 26..74), music and sound on.
        host.tap(MenuTaps.element(main, 2));
        assertTrue(host.frameUntil(() -> options.visible, 60));
        assertEquals(50f, slider.value, 0.01f);
        assertEquals(0, music.column);
        assertEquals(0, sound.column);

        // Drag the thumb to three quarters and touch the right (off) halves of both toggles.
        MenuTaps.drag(host, sliderAt(slider, 0.5f), sliderAt(slider, 0.75f));
        host.tap(music, 0.75f, 0.5f);
        host.tap(sound, 0.75f, 0.5f);
        assertEquals(62f, slider.value, 0.05f);
        assertEquals(1, music.column);
        assertEquals(1, sound.column);
        assertEquals("applied only by Back", 0.5f, GameView.getSpeedRatio(), 0.001f);
        assertTrue(AudioSettings.musicEnabled);

        host.tap(back);
        assertTrue(host.frameUntil(() -> !options.visible, 60));
        assertEquals(0.75f, GameView.getSpeedRatio(), 0.002f);
        assertFalse(AudioSettings.musicEnabled);
        assertFalse(AudioSettings.soundEnabled);

        // Reopened, it shows the toggles off; music back on plays at once.
        host.tap(MenuTaps.element(main, 2));
        assertTrue(host.frameUntil(() -> options.visible, 60));
        assertEquals(1, music.column);
        assertEquals(1, sound.column);
        host.tap(music, 0.25f, 0.5f);
        host.tap(back);
        assertTrue(host.frameUntil(() -> !options.visible, 60));
        assertTrue(AudioSettings.musicEnabled);
        assertTrue(musicPlaying());

        // And off again stops it at once.
        host.tap(MenuTaps.element(main, 2));
        assertTrue(host.frameUntil(() -> options.visible, 60));
        host.tap(music, 0.75f, 0.5f);
        host.tap(back);
        assertTrue(host.frameUntil(() -> !options.visible, 60));
        assertFalse(AudioSettings.musicEnabled);
        assertFalse(musicPlaying());

        // The sensitivity holds in play, also after a pause and resume (startGame lays out the HUD
        // again), and the pause menu's options open at it.
        host.tap(MenuTaps.element(main, 1));
        assertTrue(host.frameUntil(() -> MenuTaps.submenu(main, 0).visible, 60));
        host.tap(MenuTaps.element(MenuTaps.submenu(main, 0), 4));
        assertTrue(host.frameUntil(() -> !MenuManager.instance.isAnyMenuOpen(), 120));
        assertEquals(2, Stage.stage);
        Widget pause = MenuManager.instance.pauseMenu;
        pressBack();
        host.tap(MenuTaps.element(pause, 1));
        assertTrue(host.frameUntil(() -> !pause.visible, 60));
        assertEquals(3, GameRenderer.gameState);
        assertEquals(0.75f, GameView.getSpeedRatio(), 0.002f);
        pressBack();
        assertTrue(pause.visible);
        host.tap(MenuTaps.element(pause, 3));
        Widget pauseOptions = MenuTaps.submenu(pause, 1);
        assertTrue(host.frameUntil(() -> pauseOptions.visible, 60));
        assertEquals(62f, ((Slider) pauseOptions.elements.get(0)).value, 0.05f);
        assertEquals(1, ((TiledButton) pauseOptions.elements.get(1)).column);
        assertEquals(1, ((TiledButton) pauseOptions.elements.get(2)).column);
        assertFalse(host.activity.isFinishing());
    }
}
