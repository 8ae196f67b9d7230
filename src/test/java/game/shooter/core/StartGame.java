/*
 * Launches the game under Robolectric and checks that it reaches game state 3 with the main menu
 * visible and the activity not finishing. It then reads state.txt as eight slots of two ints each,
 * expecting 0 for slots 0 and 1 and -1 for slots 2 to 7.
 */
package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game from launch to the main menu, printing where it stands. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        GameHost host = GameHost.start();
        System.out.println("gameState " + GameRenderer.gameState + ", open menus " + GameHost.openMenus());
        assertEquals(3, GameRenderer.gameState);
        assertTrue(MenuManager.instance.mainMenu.visible);
        assertFalse(host.activity.isFinishing());
        // openFileInput throws FileNotFoundException if starting the game wrote no state.txt.
        DataInputStream in = new DataInputStream(host.activity.openFileInput("state.txt"));
        for (int slot = 0; slot < 8; slot++) {
            // For example, slot 1 expects 0 twice and slot 2 expects -1 twice.
            int expected = slot < 2 ? 0 : -1;
            assertEquals(expected, in.readInt());
            assertEquals(expected, in.readInt());
        }
        in.close();
    }
}
