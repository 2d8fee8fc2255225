// Stand-in for ThinkingData's TDAnalytics. Keeps each call as {method, argument(s)} in a public
// list and logs it; ids are fixed stand-in values, the account id is the last login's.
package cn.thinkingdata.analytics;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TDAnalytics {
    public static Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();
    public static final List<Object[]> calls = new ArrayList<>();
    private static String accountId = "";

    private static void record(Object... call) {
        calls.add(call);
        Log.d("TDStandIn", Arrays.toString(call));
    }

    public static void init(TDConfig config) {
        sInstances.put(config.appId, new ThinkingAnalyticsSDK());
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
        return "stand-in-td-distinct-id";
    }

    public static String getDeviceId() {
        return "stand-in-td-device-id";
    }

    public static String getAccountId() {
        return accountId;
    }

    public static TDPresetProperties getPresetProperties() {
        return new TDPresetProperties(getDeviceId());
    }
}
