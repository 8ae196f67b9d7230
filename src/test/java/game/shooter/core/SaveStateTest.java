/*
 * Checks how SaveState merges the records in state.txt with GameState's in-memory tables. The file
 * holds 16 ints, one score and one accuracy for each of 8 slots. A normal save takes the larger
 * value of each field, puts it back in memory and writes it to the file. When the file is missing
 * or short, loading fails and only a forced save writes the file.
 */
package game.shooter.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SaveState's rules for state.txt, on an activity that is attached but not started. */
@RunWith(RobolectricTestRunner.class)
public class SaveStateTest {
    private Application activity;

    @Before
    public void setUp() {
        // Without create(), the activity's own startup code does not run, so only the test touches
        // state.txt.
        activity = Robolectric.buildActivity(Application.class).get();
        GameState.initTables();
    }

    /**
     * MODE_PRIVATE replaces the file, and each int is written as four big-endian bytes.
     */
    private void write(int... ints) throws Exception {
        DataOutputStream out = new DataOutputStream(activity.openFileOutput("state.txt", Context.MODE_PRIVATE));
        for (int value : ints) {
            out.writeInt(value);
        }
        out.close();
    }

    /**
     * Reads exactly 16 ints; a shorter file would throw EOFException.
     */
    private int[] read() throws Exception {
        DataInputStream in = new DataInputStream(activity.openFileInput("state.txt"));
        int[] ints = new int[16];
        for (int i = 0; i < 16; i++) {
            ints[i] = in.readInt();
        }
        in.close();
        return ints;
    }

    @Test
    public void saveKeepsTheBestOfFileAndMemory() throws Exception {
        write(500, 60, 0, 0, 300, 10, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
        int[] scores = { 400, 900, 0, 0, -1, -1, -1, -1 };
        int[] accuracies = { 70, 20, 5, 0, -1, -1, -1, -1 };
        System.arraycopy(scores, 0, GameState.bestScores, 0, 8);
        System.arraycopy(accuracies, 0, GameState.bestAccuracies, 0, 8);

        assertTrue(SaveState.save(false));
        // Each field takes the larger value on its own: slot 0 keeps the file's score max(500,
        // 400) = 500 but memory's accuracy max(60, 70) = 70.
        int[] bestScores = { 500, 900, 300, 0, -1, -1, -1, -1 };
        int[] bestAccuracies = { 70, 20, 10, 0, -1, -1, -1, -1 };
        assertArrayEquals(bestScores, GameState.bestScores);
        assertArrayEquals(bestAccuracies, GameState.bestAccuracies);
        // The file interleaves the fields as score then accuracy for each slot.
        assertArrayEquals(new int[] { 500, 70, 900, 20, 300, 10, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1 }, read());
    }

    @Test
    public void aMissingOrShortFileIsNotMergedInto() throws Exception {
        GameState.bestScores[0] = 700;
        File file = new File(activity.getFilesDir(), "state.txt");
        assertFalse(file.exists());
        assertFalse(SaveState.load(GameState.storedScores, GameState.storedAccuracies));
        assertFalse(SaveState.save(false));
        assertFalse("only a forced save creates the file", file.exists());

        // These three ints are shorter than the 16 that load expects.
        write(100, 10, 200);
        assertFalse(SaveState.load(GameState.storedScores, GameState.storedAccuracies));
        assertFalse(SaveState.save(false));
        assertTrue(SaveState.save(true));
        int[] saved = read();
        // A forced save writes memory as it stands: 700 in slot 0, and -1 for slot 1's score from
        // the initialised tables.
        assertTrue(saved[0] == 700 && saved[2] == -1);
        assertFalse("no exception finishes the activity", activity.isFinishing());
    }
}
