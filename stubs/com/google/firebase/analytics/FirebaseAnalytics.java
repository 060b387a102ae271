// Sostituto del servizio di analisi esterno: non raccoglie né invia nulla.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        // Returns a new empty object on each call; the real getInstance returns one shared
        // instance.
        return new FirebaseAnalytics();
    }
}
