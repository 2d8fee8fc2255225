// Stand-in for the QooApp OpenSDK entry point (initialize, login, logout).
// Login answers cancelled (onError) by default; only a test's call to nextLogin makes one succeed.
package com.qooapp.opensdk;

import android.app.Activity;

import com.qooapp.opensdk.common.QooAppCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class QooAppOpenSDK {
    private static final QooAppOpenSDK INSTANCE = new QooAppOpenSDK();
    private static String nextLogin;

    /** Test hook: the next login succeeds as this QooApp user. */
    public static void nextLogin(String userId, String name) {
        try {
            JSONObject data = new JSONObject().put("user_id", userId).put("name", name);
            nextLogin = new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void initialize(QooAppCallback callback, Activity activity) {
        callback.onSuccess("{}");
    }

    public static QooAppOpenSDK getInstance() {
        return INSTANCE;
    }

    public void login(QooAppCallback callback, Activity activity) {
        String result = nextLogin;
        nextLogin = null;
        if (result == null) {
            callback.onError("login cancelled");
        } else {
            callback.onSuccess(result);
        }
    }

    public void logout(QooAppCallback callback, Activity activity) {
        callback.onSuccess("{}");
    }
}
