/*
 * Times up to 10 independent code sections, indexed 0 to 9, in nanoseconds. Callers bracket a
 * section with markStart and markEnd on the same index, then call averageDuration, which stores
 * that duration in the index's 30-slot ring and returns the mean of all 30 slots. init must run
 * first to allocate the arrays.
 */
package game.shooter.core;

public final class FrameProfiler {
  public static int stepsPerSecond;
  public static long lastDelta;
  public static long lastStamp;
  private static int prefixLength;
  private static int[] sampleCursors;
  private static long[] startTimes;
  private static long[] endTimes;
  private static long[][] samples;
  public static float smoothedTime;
  public static int framesPerSecond;

  public static long averageDuration(int i) {
    // Slots not yet written still hold 0 and count toward the mean. For example, three samples of
    // 300 ns average to 900/30 = 30 ns.
    long lastTime = endTimes[i] - startTimes[i];
    samples[i][sampleCursors[i]] = lastTime;
    sampleCursors[i]++;
    if (sampleCursors[i] == 30) {
      sampleCursors[i] = 0;
    }
    long sum = 0;
    for (int j = 0; j < 30; j++) {
      sum += samples[i][j];
    }
    return sum / 30L;
  }

  public static void init(Object obj) {
    startTimes = new long[10];
    endTimes = new long[10];
    sampleCursors = new int[10];
    samples = new long[10][30];
    for (int timerIndex = 0; timerIndex < 10; timerIndex++) {
      for (int sampleIndex = 0; sampleIndex < 30; sampleIndex++) {
        startTimes[timerIndex] = 0;
        endTimes[timerIndex] = 0;
        sampleCursors[timerIndex] = 0;
        samples[timerIndex][sampleIndex] = 0;
      }
    }
    prefixLength = 0;
    // prefixLength becomes the length of the package part plus the dot. For example,
    // game.shooter.core.Foo gives 18.
    String clsName = obj.getClass().getCanonicalName();
    int lastPeriodIndex = clsName.lastIndexOf('.');
    if (lastPeriodIndex != -1) {
      prefixLength = clsName.substring(0, lastPeriodIndex + 1).length();
    }
    lastStamp = 0;
    lastDelta = 0;
    stepsPerSecond = 0;
    framesPerSecond = 0;
  }

  public static void markEnd(int i) {
    endTimes[i] = MathUtil.currentNanos();
  }

  public static void markStart(int i) {
    startTimes[i] = MathUtil.currentNanos();
  }
}
