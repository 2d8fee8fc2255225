// Stand-in for the AppsFlyer SDK's AppsFlyerLib. Keeps each logged event (name, values) in a
// public list and logs it; the AppsFlyer id is generated once (random) and kept for the install.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    public static final List<Object[]> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean enabled) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Object[]{eventName, eventValues});
        Log.d("AppsFlyerStandIn", "logEvent " + eventName + " " + eventValues);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("uid")) prefs.edit().putString("uid", UUID.randomUUID().toString()).apply();
        return prefs.getString("uid", null);
    }
}
