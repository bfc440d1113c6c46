/*
 * Sends Crashlytics breadcrumb lines, discarding any Exception thrown by the call.
 */
package com.galvino.numbers;

import com.crashlytics.android.Crashlytics;

public class SafeLog {

    public static final void log(String tag, String text) {
        try {
            Crashlytics.log(0, tag, text);
        }
        catch(Exception ex) {

        }
    }
}
