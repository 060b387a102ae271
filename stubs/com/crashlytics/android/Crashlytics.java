// Sostituto del servizio di crash reporting esterno: scrive i messaggi nel log di Android.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    /**
     * Writes only to Logcat; real Crashlytics keeps the message for the next crash report.
     */
    public static void log(String msg) {
        Log.d("Crashlytics", msg);
    }
}
