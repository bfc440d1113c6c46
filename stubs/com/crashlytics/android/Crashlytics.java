// Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics): no crash-report server
// here, so log lines and non-fatal exceptions go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }
}
