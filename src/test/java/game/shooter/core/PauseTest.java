package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pause during play: Back, Menu or the HUD's back corner open the pause menu in state 5, Back does
 * nothing while it is open, Resume and Play go back to play; the activity's onPause shows the
 * paused card until a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class PauseTest {
    private static float hostFloat(Class<?> type, String name) {
        return ((Number) GameHost.field(type, name, null)).floatValue();
    }

    private static void key(int code) {
        GameView.instance.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        GameView.instance.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Resume in the pause menu: the menu closes and play goes on. */
    private static void resume(GameHost host, Widget pause) {
        host.tap(MenuTaps.element(pause, 1));
        assertTrue(host.frameUntil(() -> !pause.visible, 60));
        assertEquals(3, GameRenderer.gameState);
    }

    @Test
    public void pauseMenuAndPausedCard() throws Exception {
        GameHost host = GameHost.start();
        Widget main = MenuManager.instance.mainMenu;
        Widget pause = MenuManager.instance.pauseMenu;
        // Back in the main menu does nothing: no pause, no menu opened again.
        assertTrue(MenuTaps.settle(host, 60));
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(3, GameRenderer.gameState);
        assertFalse(main.isAnimating() || pause.visible);

        host.tap(MenuTaps.element(main, 1));
        assertTrue(host.frameUntil(() -> MenuTaps.submenu(main, 0).visible, 60));
        host.tap(MenuTaps.element(MenuTaps.submenu(main, 0), 4));
        assertTrue(host.frameUntil(() -> !MenuManager.instance.isAnyMenuOpen(), 60));
        assertEquals(2, Stage.stage);
        assertEquals(3, GameRenderer.gameState);

        // Back pauses with the pause menu; Back again while it is open does nothing.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(pause.visible);
        assertEquals(5, GameRenderer.gameState);
        assertTrue(MenuTaps.settle(host, 60));
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(pause.visible && !pause.isAnimating() && !main.visible);
        assertEquals(5, GameRenderer.gameState);
        resume(host, pause);

        key(KeyEvent.KEYCODE_MENU);
        assertTrue(pause.visible);
        assertEquals(5, GameRenderer.gameState);
        resume(host, pause);

        // The HUD's back corner: the bottom-left rectangle GameView.layoutHud sizes.
        host.tap(Viewport.current.left + hostFloat(GameView.class, "leftButtonWidth") / 2,
                Viewport.current.top - hostFloat(GameView.class, "leftButtonHeight") / 2);
        assertTrue(pause.visible);
        assertEquals(5, GameRenderer.gameState);

        // Play in the pause menu: its level select, then level 1 (the intro) starts from state 5.
        Widget levels = MenuTaps.submenu(pause, 0);
        host.tap(MenuTaps.element(pause, 2));
        assertTrue(host.frameUntil(() -> levels.visible, 60));
        host.tap(MenuTaps.element(levels, 0));
        assertTrue(host.frameUntil(() -> !MenuManager.instance.isAnyMenuOpen(), 60));
        assertEquals(0, Stage.stage);
        assertEquals(3, GameRenderer.gameState);

        // The activity paused during play: the paused card until a tap.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(host.activity);
        instrumentation.callActivityOnResume(host.activity);
        assertEquals(5, GameRenderer.gameState);
        host.gl.clear();
        host.frame();
        assertTrue(host.gl.drawnTextures.contains((int) hostFloat(GameRenderer.class, "pausedTexture")));
        assertFalse(MenuManager.instance.isAnyMenuOpen());
        host.tap(GameHost.WIDTH / 2f, GameHost.HEIGHT / 2f);
        assertEquals(3, GameRenderer.gameState);
        host.gl.clear();
        host.frame();
        assertFalse(host.gl.drawnTextures.contains((int) hostFloat(GameRenderer.class, "pausedTexture")));
        assertFalse(host.activity.isFinishing());
    }

    /** A menu opened again while it still fades out fades back in and stays open. */
    @Test
    public void aMenuOpenedWhileFadingOutStaysOpen() {
        Widget menu = new Widget(null);
        menu.layout();
        Anchor centre = new Anchor();
        menu.open(centre);
        for (int i = 0; i < 10; i++) {
            menu.update(centre);
        }
        menu.close();
        menu.update(centre);
        assertTrue(menu.isAnimating() && menu.alpha < 1);
        menu.open(centre);
        for (int i = 0; i < 30; i++) {
            menu.update(centre);
        }
        assertTrue(menu.visible && !menu.isAnimating());
        assertEquals(1, menu.alpha, 0);
    }
}
