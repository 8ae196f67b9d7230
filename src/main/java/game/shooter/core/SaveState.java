/*
 * Saves and loads each slot's best score and accuracy in a private app file. A save without
 * forceOverwrite first loads the stored values and keeps the larger of each pair, then writes all
 * eight slots back. As a result, such a save never lowers a stored record.
 */
package game.shooter.core;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Stores eight slots in state.txt as 16 big-endian ints, written as score then accuracy for each slot.
 */
public final class SaveState {

    public static boolean save(boolean forceOverwrite) {
        try {
            if (!forceOverwrite) {
                // If the file is missing or unreadable, nothing is written and false is returned,
                // so the first save needs forceOverwrite set to true.
                if (!load(GameState.storedScores, GameState.storedAccuracies)) {
                    return false;
                }

                for (int i = 0; i < 8; ++i) {
                    if (GameState.bestScores[i] < GameState.storedScores[i]) {
                        GameState.bestScores[i] = GameState.storedScores[i];
                    }
                    if (GameState.bestAccuracies[i] < GameState.storedAccuracies[i]) {
                        GameState.bestAccuracies[i] = GameState.storedAccuracies[i];
                    }
                }
            }

            FileOutputStream fos = Application.instance.getApplication()
                    .getApplicationContext().openFileOutput("state.txt", Context.MODE_PRIVATE);
            DataOutputStream data = new DataOutputStream(fos);

            // The order must match load: score, then accuracy, for each slot.
            for (int i = 0; i < 8; ++i) {
                data.writeInt(GameState.bestScores[i]);
                data.writeInt(GameState.bestAccuracies[i]);
            }

            data.flush();
            data.close();
            return true;
        }
        catch (Throwable e) {
            MathUtil.logException(e, false);
            return false;
        }
    }

    public static boolean load(int[] scores, int[] accuracies) {
        try (FileInputStream fis = Application.instance.getApplication()
                    .getApplicationContext().openFileInput("state.txt")) {
            DataInputStream data = new DataInputStream(fis);
            // A failed read returns false but can leave earlier slots of both arrays already
            // overwritten.
            for (int i = 0; i < 8; ++i) {
                scores[i] = data.readInt();
                accuracies[i] = data.readInt();
            }
            return true;
        }
        catch (Throwable e) {
            MathUtil.logException(e, false);
            return false;
        }
    }

}
