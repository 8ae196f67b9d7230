/*
 * Global static state: initTables fills two fraction tables and sets eight best and eight stored
 * score and accuracy slots to -1, and setStage turns a stage value into a base scale with its
 * reciprocal and fixed fractions. The score arrays stay null until initTables runs.
 */
package game.shooter.core;

public final class GameState {
    public static int[] bestScores;
    public static int[] bestAccuracies;
    public static int[] storedScores;
    public static int[] storedAccuracies;
    public static float invScale;
    public static float quarterScale;
    public static float halfScale;
    public static float fifthScale;
    public static float scaleMinusFifth;
    public static float frameStep = 0.042f;
    public static float[] stepFractions = new float[51];
    public static float[] fineFractions = new float[29];
    public static float scaleBase = 1.0f;

    public static void initTables() {
        for (int i = 0; i < 50; i++) {
            // Entry i holds (i+1)/50, so index 0 is 0.02 and index 49 is 1.0, while index 50 is
            // left at 0.
            stepFractions[i] = ((float)(i + 1)) / 50.0f;
        }
        for (int i = 0; i < 28; i++) {
            fineFractions[i] = ((float)(i + 1)) / 28.0f;
        }

        bestScores = new int[8];
        bestAccuracies = new int[8];
        for (int i = 0; i < 8; i++) {
            bestScores[i] = -1;
            bestAccuracies[i] = -1;
        }

        storedScores = new int[8];
        storedAccuracies = new int[8];
        for (int i = 0; i < 8; i++) {
            storedScores[i] = -1;
            storedAccuracies[i] = -1;
        }
    }

    public static void setStage(float raw) {
        float adjusted = raw;
        // A raw value of 0 is treated as 1, which gives a base of 800.
        if (adjusted == 0.0f) adjusted = 1.0f;
        // Example: raw 3 gives (8-3)*50+450 = 700, so invScale is about 0.00143 and halfScale is
        // 350.
        scaleBase = (8.0f - adjusted) * 50.0f + 450.0f;
        invScale = 1.0f / scaleBase;
        quarterScale = 0.25f * scaleBase;
        halfScale = 0.5f * scaleBase;
        fifthScale = 0.2f * scaleBase;
        scaleMinusFifth = scaleBase - fifthScale;
    }
}
