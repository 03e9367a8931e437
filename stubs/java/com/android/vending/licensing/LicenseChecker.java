package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licensing library's checker and the licence server behind it (stubs/). The
 * server always refuses: checkAccess answers not licensed (b()) later, on the main looper, as
 * the server's reply would arrive. a() shuts the checker down and drops answers not yet given.
 */
public class LicenseChecker {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean shutDown = false;

    /**
     * Ignores its arguments, unlike the library, which checks the key.
     */
    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        if (shutDown) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.b();
            }
        });
    }

    public synchronized void a() {
        shutDown = true;
        handler.removeCallbacksAndMessages(null);
    }
}
