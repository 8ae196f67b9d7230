/*
 * Keeps one loop thread and one run state in static fields that all instances share. startLoop
 * builds a LicenseChecker bound to this controller, stores it and starts it; stopLoop calls
 * destroy on the one stored last.
 */
package game.shooter.core;

import android.app.Activity;

public final class GameLoopController {
    static int STATE_IDLE = 0;
    static int STATE_RUNNING = 1;
    static int STATE_PAUSED = 2;
    static int STATE_STOPPED = 3;
    static int STATE_DESTROYED = 4;
    private static LicenseChecker loopThread = null;
    static Activity activity = null;
    static int phase = 0;
    static int state = STATE_IDLE;

    public GameLoopController(Activity activityInstance) {
        activity = activityInstance;
        phase = 0;
    }

    public static synchronized boolean isStopped() {
        return state == STATE_STOPPED;
    }

    public static void stopLoop() {
        // Read once into a local so the null check and the destroy call act on the same object.
        LicenseChecker thread = loopThread;
        if (thread != null) {
            thread.destroy();
        }
    }

    static synchronized void markStopped() {
        state = STATE_STOPPED;
    }

    public final void startLoop() {
        try {
            LicenseChecker actual = new LicenseChecker(this);
            loopThread = actual;
            actual.start();
        } catch (IllegalThreadStateException unused) {
        }
    }
}
