// Stand-in for the TapDB SDK's TapDB. Keeps each call as {method, argument(s)} in a public list
// and logs it.
package com.tapsdk.tapdb;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TapDB {
    public static final List<Object[]> calls = new ArrayList<>();

    private static void record(Object... call) {
        calls.add(call);
        Log.d("TapDBStandIn", java.util.Arrays.toString(call));
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        record("trackEvent", eventName, properties);
    }

    public static void registerStaticProperties(JSONObject properties) {
        record("registerStaticProperties", properties);
    }

    public static void unregisterStaticProperty(String key) {
        record("unregisterStaticProperty", key);
    }

    public static void clearStaticProperties() {
        record("clearStaticProperties");
    }

    public static void deviceInitialize(JSONObject properties) {
        record("deviceInitialize", properties);
    }

    public static void deviceUpdate(JSONObject properties) {
        record("deviceUpdate", properties);
    }

    public static void deviceAdd(JSONObject properties) {
        record("deviceAdd", properties);
    }

    public static void userInitialize(JSONObject properties) {
        record("userInitialize", properties);
    }

    public static void userUpdate(JSONObject properties) {
        record("userUpdate", properties);
    }

    public static void userAdd(JSONObject properties) {
        record("userAdd", properties);
    }
}
