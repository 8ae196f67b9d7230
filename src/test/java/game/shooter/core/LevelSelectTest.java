/*
 * Writes a fake state.txt before launch, then checks that the level select marks levels 1 to 3
 * unlocked and 4 to 8 locked, and shows level 3's record in its labels. It then checks that Back
 * closes the list, that a locked cell does nothing, and that an unlocked cell closes the menus and
 * starts that level.
 */
package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Play opens the level select: records unlock cells, Back closes it, a level cell starts it. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectTest {
    @Test
    public void levelSelectShowsRecordsAndStartsLevel() throws Exception {
        // Records of an earlier run: levels 1 to 3 played or unlocked, 4 to 8 locked.
        int[][] records = { { 500, 80 }, { 0, 0 }, { 1234, 56 } };
        // The file must exist before GameHost.start so the launch reads these records.
        DataOutputStream out = new DataOutputStream(
                RuntimeEnvironment.getApplication().openFileOutput("state.txt", Context.MODE_PRIVATE));
        // Eight slots of two ints each; -1 in both marks a locked level. Slot 1 gets 0 and 0, so
        // level 2 is unlocked but unplayed.
        for (int slot = 0; slot < 8; slot++) {
            out.writeInt(slot < 3 ? records[slot][0] : -1);
            out.writeInt(slot < 3 ? records[slot][1] : -1);
        }
        out.close();
        GameHost host = GameHost.start();
        Widget main = MenuManager.instance.mainMenu;
        Widget levels = MenuTaps.submenu(main, 0);

        host.tap(MenuTaps.element(main, 1));
        assertTrue(host.frameUntil(() -> levels.visible, 60));
        for (int level = 0; level < 8; level++) {
            boolean unlocked = level < 3;
            // Each level owns four elements (cell button at level*4; items +2 and +3 shown only
            // while locked) and three labels at level*3.
            Button cell = (Button) levels.elements.get(level * 4);
            assertEquals(unlocked, cell.visible && cell.enabled);
            assertEquals(!unlocked, ((TextureSprite) levels.elements.get(level * 4 + 2)).visible);
            assertEquals(!unlocked, ((TextureSprite) levels.elements.get(level * 4 + 3)).visible);
            for (int label = 0; label < 3; label++) {
                assertEquals(unlocked, levels.labels.get(level * 3 + label).active);
            }
        }
        // Level 3's labels (6 to 8) show its number, then the record's second value 56, then its
        // first value 1234.
        assertEquals("3", levels.labels.get(6).name);
        assertEquals("56", levels.labels.get(7).name);
        assertEquals("1234", levels.labels.get(8).name);

        // Back closes the list and leaves the main menu.
        host.tap(MenuTaps.element(levels, 32));
        // Element 32 comes right after the 8 × 4 cell elements and is the Back button.
        assertTrue(host.frameUntil(() -> !levels.visible, 60));
        // Extra frames confirm the list stays closed once its fade ends.
        host.frames(20);
        assertFalse(levels.visible);
        assertTrue(main.visible);

        // A locked cell does nothing; level 3 closes the menus and starts level 3.
        host.tap(MenuTaps.element(main, 1));
        assertTrue(host.frameUntil(() -> levels.visible, 60));
        // Element 12 is level 4's cell, which is locked, so the stage stays 0 and both menus stay
        // open.
        host.tap(MenuTaps.element(levels, 3 * 4));
        host.frames(20);
        assertTrue(levels.visible && main.visible);
        assertEquals(0, Stage.stage);
        // Element 8 is level 3's cell, which is unlocked.
        host.tap(MenuTaps.element(levels, 2 * 4));
        assertTrue(host.frameUntil(() -> !MenuManager.instance.isAnyMenuOpen(), 60));
        assertEquals(3, Stage.stage);
        assertEquals(3, GameRenderer.gameState);
        assertTrue(GameRenderer.showHud);
        assertFalse(host.activity.isFinishing());
    }
}
