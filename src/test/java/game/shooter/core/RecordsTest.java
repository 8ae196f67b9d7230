/*
 * Writes a records file of eight (score, accuracy) int pairs, then starts the game and checks that
 * the loaded arrays and the level-select cells match it.
 */
package game.shooter.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Records persist: a new start reads state.txt, and the level select shows what it holds. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    @Test
    public void aNewStartShowsTheSavedRecords() throws Exception {
        int[] scores = { 4100, 2650, 0, -1, -1, -1, -1, -1 };
        int[] accuracies = { 87, 42, 0, -1, -1, -1, -1, -1 };
        // DataOutputStream writes big-endian ints, score before accuracy for each slot. The file
        // must exist before the game starts, since starting reads it.
        DataOutputStream out = new DataOutputStream(
                RuntimeEnvironment.getApplication().openFileOutput("state.txt", Context.MODE_PRIVATE));
        for (int slot = 0; slot < 8; slot++) {
            out.writeInt(scores[slot]);
            out.writeInt(accuracies[slot]);
        }
        out.close();

        GameHost host = StagePlay.start();
        assertArrayEquals(scores, GameState.bestScores);
        assertArrayEquals(accuracies, GameState.bestAccuracies);
        Widget main = MenuManager.instance.mainMenu;
        host.frameUntil(() -> !main.isAnimating(), 300);
        host.tap(GameHost.element(main, "mainMenu_button_play"));
        Widget levels = (Widget) main.widgets.get(0);
        assertTrue("level select opens", host.frameUntil(() -> levels.visible, 300));

        // Only the first three slots hold values of zero or more, and exactly those cells should
        // come out enabled with their lock hidden. Each cell takes four elements, with the lock at
        // offset 2, and three labels, with accuracy at 1 and score at 2.
        for (int level = 0; level < 8; level++) {
            boolean unlocked = level < 3;
            Button cell = (Button) levels.elements.get(level * 4);
            assertEquals("cell " + (level + 1), unlocked, cell.enabled);
            assertEquals("lock of cell " + (level + 1), !unlocked, ((TextureSprite) levels.elements.get(level * 4 + 2)).visible);
            NamedPoint accuracy = (NamedPoint) levels.labels.get(level * 3 + 1);
            NamedPoint score = (NamedPoint) levels.labels.get(level * 3 + 2);
            assertEquals(unlocked, accuracy.active);
            if (unlocked) {
                assertEquals(Integer.toString(accuracies[level]), accuracy.name);
                assertEquals(Integer.toString(scores[level]), score.name);
            }
        }
        assertFalse("no exception hidden", host.activity.isFinishing());
    }
}
