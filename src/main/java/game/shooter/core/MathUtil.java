/*
 * Static helpers for random numbers, angle conversion, timing and exception handling, all drawing
 * on one shared Random. random is created only in the private constructor, so ensureInstance must
 * be called before any random helper is used.
 */
package game.shooter.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

public final class MathUtil {
    public static Random random;
    private static MathUtil instance = null;
    private MathUtil() {
        random = new Random();
    }
    public static float toRadians(float degrees) {
        // The factor is pi over 180, so 180 degrees gives about 3.1416.
        return degrees * 0.017453292f;
    }
    public static float randomInRange(float base, float range) {
        // The result lies in [base, base + range): base 2 and range 3 give values from 2 up to but
        // not including 5.
        return base + random.nextFloat() * range;
    }
    /**
     * Draws from [base, base + range), but redraws values within excludeLength just below or just
     * above excludeCenter. With base 0, range 10, center 5 and length 1: 4.5 is redrawn in [0, 4),
     * 5.5 is redrawn in [6, 10), and exactly 5 is kept.
     */
    public static float randomOutsideRange(float base, float range, float excludeCenter, float excludeLength) {
        float excludeLow = excludeCenter - excludeLength;
        float excludeHigh = excludeCenter + excludeLength;
        float value = base + random.nextFloat() * range;
        if ((value > excludeLow) && (value < excludeCenter)) {
            value = base + random.nextFloat() * (excludeLow - base);
        } else if ((value > excludeCenter) && (value < excludeHigh)) {
            value = excludeHigh + random.nextFloat() * (base + range - excludeHigh);
        }
        return value;
    }
    public static int randomIntInRange(int base, int range) {
        // nextInt(range + 1) makes both ends inclusive: base 2 and range 3 give 2 to 5. range must
        // be at least 0.
        return base + random.nextInt(range + 1);
    }
    public static void ensureInstance() {
        if (instance == null) {
            instance = new MathUtil();
        }
    }
    public static void logException(Throwable throwable, boolean exit) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        String message = "Exception:" + sw.toString();
        // With exit set, the activity is finished only when Application.instance exists; otherwise
        // the call simply returns.
        if (exit) {
            if (Application.instance != null) {
                Application.instance.finish();
            }
        }
    }
    public static boolean randomBoolean() {
        return random.nextBoolean();
    }
    public static float randomSign() {
        return random.nextBoolean() ? 1f : -1f;
    }
    public static long currentNanos() {
        return System.nanoTime();
    }
}
