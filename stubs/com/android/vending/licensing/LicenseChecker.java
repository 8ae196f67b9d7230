// Stand-in for the licence library's checker and the licence server behind it. This server always
// refuses: like a real server it answers later, on a thread of its own, never inside checkAccess.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    private static final long ANSWER_DELAY_MS = 500L;
    private volatile boolean destroyed;

    public LicenseChecker(Context context, Policy policy, String publicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        Thread server = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(ANSWER_DELAY_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (!destroyed) {
                    callback.b();
                }
            }
        }, "licence-server");
        server.setDaemon(true);
        server.start();
    }

    public synchronized void onDestroy() {
        destroyed = true;
    }
}
