package game.shooter.core;

/**
 * The score and battle-report counters of the life being played. Every link broken adds one to
 * score: hits counts those broken by the guns, misses those broken by missile blasts, and total
 * every link created. GameView.updateStats derives the report figures from them.
 */
public final class Stats {
    public static int score;
    public static int hits;
    public static int misses;
    public static int total;
    public static int worldBreaks;
    public static int shots;
    public static int accuracy;
    public static int hitPercent;
    public static int missPercent;
    public static int accuracyBonus;
    public static int energyPercent;
    public static int energyBonus;

    public static void reset() {
        score = hits = misses = total = worldBreaks = shots = 0;
        accuracy = hitPercent = missPercent = 0;
        accuracyBonus = energyPercent = energyBonus = 0;
    }

    /** The intro's practice does not count: its counters are kept at zero. */
    public static void update() {
        reset();
    }
}
