package game.shooter.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exit in the main menu finishes the activity (its onDestroy, which ends the process, is not run here). */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    @Test
    public void exitFinishesActivity() throws Exception {
        GameHost host = GameHost.start();
        assertFalse(host.activity.isFinishing());
        host.tap(MenuTaps.element(MenuManager.instance.mainMenu, 4));
        assertTrue(host.frameUntil(() -> host.activity.isFinishing(), 60));
    }
}
