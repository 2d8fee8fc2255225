// Stand-in for Firebase Analytics' FirebaseAnalytics. Keeps each logged event (name, params) in a
// public list and logs it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    public static final List<Object[]> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Object[]{name, params});
        Log.d("FirebaseAnalyticsStandIn", "logEvent " + name + " " + params);
    }
}
