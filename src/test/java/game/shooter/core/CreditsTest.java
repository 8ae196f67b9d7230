package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Credits opens its page and Back closes it; a press that slides off a button and lifts outside
 * does nothing, and a tap acts once.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest {
    @Test
    public void creditsOpenAndCloseByTaps() throws Exception {
        GameHost host = GameHost.start();
        Widget main = MenuManager.instance.mainMenu;
        Sprite creditsButton = MenuTaps.element(main, 3);
        Widget credits = MenuTaps.submenu(main, 2);

        // Pressed, slid half a button's width off to the left and lifted there: nothing opens.
        MenuTaps.drag(host, GameHost.at(creditsButton, 0.5f, 0.5f), GameHost.at(creditsButton, -0.5f, 0.5f));
        assertTrue(MenuTaps.settle(host, 60));
        host.frames(10);
        assertFalse(credits.visible);
        assertEquals(Arrays.asList("mainMenu"), GameHost.openMenus());

        // A tap opens the page once: once faded in, it is not opened again.
        host.tap(creditsButton);
        assertTrue(host.frameUntil(() -> credits.visible, 60));
        assertTrue(MenuTaps.settle(host, 60));
        host.frames(5);
        assertFalse(main.isAnimating());
        assertEquals(1f, credits.alpha, 0f);

        // Back closes the page, once.
        host.tap(MenuTaps.element(credits, 0));
        assertTrue(host.frameUntil(() -> !credits.visible, 60));
        assertTrue(MenuTaps.settle(host, 60));
        host.frames(5);
        assertFalse(credits.visible || main.isAnimating());
        assertEquals(Arrays.asList("mainMenu"), GameHost.openMenus());
        assertEquals(3, GameRenderer.gameState);
        assertFalse(host.activity.isFinishing());
    }
}
