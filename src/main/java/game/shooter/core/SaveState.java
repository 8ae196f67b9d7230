package game.shooter.core;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Stores eight slots in state.txt as 16 big-endian ints, written as A then B for each slot.
 */
public final class SaveState {

    /**
     * Without forceOverwrite, the existing file must load first. Each slot then keeps the larger
     * of its stored and current values, so saved values never go down. If no file exists yet, only
     * a forced save creates it.
     */
    public static boolean save(boolean forceOverwrite) {
        try {
            if (!forceOverwrite) {
                if (!load(GameState.slotIdsC, GameState.slotIdsD)) {
                    return false;
                }

                for (int i = 0; i < 8; ++i) {
                    if (GameState.slotIdsA[i] < GameState.slotIdsC[i]) {
                        GameState.slotIdsA[i] = GameState.slotIdsC[i];
                    }
                    if (GameState.slotIdsB[i] < GameState.slotIdsD[i]) {
                        GameState.slotIdsB[i] = GameState.slotIdsD[i];
                    }
                }
            }

            FileOutputStream fos = Application.instance.getApplication()
                    .getApplicationContext().openFileOutput("state.txt", Context.MODE_PRIVATE);
            DataOutputStream deflated = new DataOutputStream(fos);

            for (int i = 0; i < 8; ++i) {
                deflated.writeInt(GameState.slotIdsA[i]);
                deflated.writeInt(GameState.slotIdsB[i]);
            }

            deflated.flush();
            deflated.close();
            return true;
        }
        catch (Throwable e) {
            // Any failure, including a missing file, is logged and reported as false.
            MathUtil.logException(e, false);
            return false;
        }
    }

    /**
     * Fills the caller's arrays, which need at least eight entries. If the file is short, the
     * slots read before the failure are already overwritten.
     */
    public static boolean load(int[] idsA, int[] idsB) {
        try (FileInputStream fis = Application.instance.getApplication()
                    .getApplicationContext().openFileInput("state.txt")) {
            DataInputStream deflated = new DataInputStream(fis);
            for (int i = 0; i < 8; ++i) {
                idsA[i] = deflated.readInt();
                idsB[i] = deflated.readInt();
            }
            return true;
        }
        catch (Throwable e) {
            MathUtil.logException(e, false);
            return false;
        }
    }

}
