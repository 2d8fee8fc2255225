// Stand-in for the AppsFlyer SDK's AppsFlyerLib. Keeps each logged event (name, values) in a
// public list and logs it; the AppsFlyer id is a fixed stand-in value.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    public static final List<Object[]> events = new ArrayList<>();
    public static boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Object[]{eventName, eventValues});
        Log.d("AppsFlyerStandIn", "logEvent " + eventName + " " + eventValues);
    }

    public String getAppsFlyerUID(Context context) {
        return "stand-in-appsflyer-uid";
    }
}
