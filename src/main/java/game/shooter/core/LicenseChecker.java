package game.shooter.core;

import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

final class LicenseChecker extends Thread {
    private GameLoopController gameLoop;
    private final String publicKey;
    private final byte[] obfuscationSalt;
    private com.android.vending.licensing.LicenseChecker checker;
    private LicenseCheckerCallback callback;
    private AESObfuscator obfuscator;
    private String deviceId;
    public LicenseChecker(GameLoopController controller) {
        gameLoop = controller;
        publicKey = "YOUR_BASE64_PUBLIC_KEY";
        obfuscationSalt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        deviceId = Settings.Secure.getString(GameLoopController.activity.getContentResolver(), "android_id");
        obfuscator = new AESObfuscator(obfuscationSalt, GameLoopController.activity.getPackageName(), deviceId);
        ServerManagedPolicy policy = new ServerManagedPolicy(GameLoopController.activity, obfuscator);
        callback = new LicenseCallback(controller);
        checker = new com.android.vending.licensing.LicenseChecker(GameLoopController.activity, policy,
                "YOUR_BASE64_PUBLIC_KEY");
    }
    public final void destroy() {
        checker.onDestroy();
    }
    @Override
    public final void run() {
        // Starting in STATE_PAUSED makes the first loop pass issue a check at once.
        GameLoopController.state = GameLoopController.STATE_PAUSED;
        GameLoopController.phase = 0;
        while (true) {
            if (GameLoopController.state == GameLoopController.STATE_PAUSED) {
                // Switching to STATE_IDLE before checkAccess keeps later passes from issuing
                // another check unless state is set back to STATE_PAUSED.
                GameLoopController.state = GameLoopController.STATE_IDLE;
                checker.checkAccess(callback);
            }
            // The thread ends once state is STATE_RUNNING or phase equals STATE_STOPPED; otherwise
            // it looks again every 23 seconds.
            if (GameLoopController.state == GameLoopController.STATE_RUNNING) {
                return;
            }
            if (GameLoopController.phase == GameLoopController.STATE_STOPPED) {
                return;
            }
            try {
                Thread.sleep(23000L);
            } catch (Throwable e) {
                MathUtil.logException(e, false);
            }
        }
    }
}
