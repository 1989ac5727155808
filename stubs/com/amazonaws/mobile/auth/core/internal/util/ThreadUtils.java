// Stand-in for AWS auth-core's com.amazonaws.mobile.auth.core.internal.util.ThreadUtils.
package com.amazonaws.mobile.auth.core.internal.util;

import android.os.Handler;
import android.os.Looper;

/** Runs code on the main (UI) thread. */
public final class ThreadUtils {
    private ThreadUtils() {}

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
