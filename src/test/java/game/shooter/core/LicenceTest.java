package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The licence check against the stand-in server, which always refuses: asked again every 23 s, the
 * fourth refusal (about 70 s after the start) stops the game. Takes that long in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    private static boolean cardDrawn(GameHost host, int card) {
        host.gl.clear();
        host.frame();
        return host.gl.drawnTextures.contains(card);
    }

    @Test
    public void fourRefusalsStopTheGame() throws Exception {
        GameHost host = GameHost.start();
        long started = System.currentTimeMillis();
        int card = (Integer) GameHost.field(GameRenderer.class, "msgNlTexture", null);

        // A refusal only counts; before the fourth the game plays as usual.
        assertTrue("first refusal", host.until(() -> GameLoopController.phase >= 1, 10));
        assertFalse(GameLoopController.isStopped());
        assertFalse(cardDrawn(host, card));

        assertTrue("stopped", host.until(GameLoopController::isStopped, 120));
        assertTrue("stopped only at the fourth refusal, after three 23 s polls",
                System.currentTimeMillis() - started > 60000);
        assertEquals(4, GameLoopController.phase);
        assertTrue("not-licensed card", cardDrawn(host, card));

        // A press does nothing: the main menu's Play button (outside the exit area) is not pressed,
        // so its release opens nothing.
        Widget main = MenuManager.instance.mainMenu;
        host.frameUntil(() -> !main.isAnimating(), 300);
        float[] onPlay = GameHost.at(GameHost.element(main, "mainMenu_button_play"), 0.5f, 0.5f);
        assertTrue("Play lies above the exit area", onPlay[1] < GameHost.HEIGHT * 0.55f);
        host.tap(onPlay[0], onPlay[1]);
        host.frames(30);
        assertFalse("level select stays closed", ((Widget) main.widgets.get(0)).visible);
        assertFalse(host.activity.isFinishing());

        // A release in the exit area, below the screen centre, finishes the activity.
        float x = GameHost.WIDTH * 0.5f;
        float y = GameHost.HEIGHT * 0.65f;
        host.touch(MotionEvent.ACTION_DOWN, x, y);
        assertFalse("a press does nothing", host.activity.isFinishing());
        host.touch(MotionEvent.ACTION_UP, x, y);
        assertTrue(host.activity.isFinishing());
    }
}
