// Stand-in for ThinkingData's TDAnalytics. Keeps each call as {method, argument(s)} in a public
// list and logs it; the distinct and device ids are generated once (random) and kept for the
// install from init on, the account id is the last login's.
package cn.thinkingdata.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TDAnalytics {
    public static Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();
    public static final List<Object[]> calls = new ArrayList<>();
    private static String accountId = "", distinctId, deviceId;

    /**
     * Calls are only stored in calls and logged; nothing is sent to config.serverUrl, unlike
     * ThinkingData's SDK, which uploads tracked events to its server.
     */
    private static void record(Object... call) {
        calls.add(call);
        Log.d("TDStandIn", Arrays.toString(call));
    }

    public static void init(TDConfig config) {
        sInstances.put(config.appId, new ThinkingAnalyticsSDK());
        SharedPreferences prefs = config.context.getSharedPreferences("td_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("distinct_id")) prefs.edit().putString("distinct_id", UUID.randomUUID().toString())
                .putString("device_id", UUID.randomUUID().toString()).apply();
        distinctId = prefs.getString("distinct_id", null);
        deviceId = prefs.getString("device_id", null);
        record("init", config.appId, config.serverUrl, config.mode);
    }

    public static void login(String id) {
        accountId = id;
        record("login", id);
    }

    public static void setSuperProperties(JSONObject properties) {
        record("setSuperProperties", properties);
    }

    public static void userSet(JSONObject properties) {
        record("userSet", properties);
    }

    public static void track(String eventName, JSONObject properties) {
        record("track", eventName, properties);
    }

    public static void enableAutoTrack(int types) {
        record("enableAutoTrack", types);
    }

    public static String getDistinctId() {
        return distinctId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static TDPresetProperties getPresetProperties() {
        return new TDPresetProperties(getDeviceId());
    }
}
