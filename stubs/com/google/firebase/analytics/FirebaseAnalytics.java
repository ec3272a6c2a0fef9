/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics. The served firebase-analytics
 * 17.0.0 AAR holds no classes (the class comes from its AndroidX-based measurement libraries),
 * so this stand-in records the events it is given, in order, and writes each to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private final List<String> eventNames = new ArrayList<>();
    private final List<Bundle> eventParams = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /**
     * The context argument is ignored in this stub, while Firebase's getInstance uses it to reach
     * the app's measurement service.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Events are only kept in memory and written to the log here, unlike Firebase, which queues
     * them for upload to Google Analytics.
     */
    public synchronized void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? null : new Bundle(params);
        eventNames.add(name);
        eventParams.add(copy);
        Log.i(TAG, "event " + name + " " + copy);
    }
}
