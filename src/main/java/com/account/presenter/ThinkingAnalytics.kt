/*
 * Wraps the TDAnalytics SDK so the rest of the app can call it whether or not the SDK is present.
 * init probes the SDK class and reads the app id and server URL through SdkUtils. It initializes
 * only when both are non-empty, then sets a flag that each other method checks; until then those
 * methods log "not init" and return. Calls that can throw JSONException catch it and print the
 * stack trace.
 */
package com.account.presenter

import android.content.Context
import android.util.Log
import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.TDConfig
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK
import com.torrora.android.sdk.SDKImpl
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

object ThinkingAnalytics {
    private var initialized = false
    @JvmStatic
    fun init(context: Context) {
        // 访问失败说明未集成 TDAnalytics
        try {
            // Reading this field loads the TDAnalytics class, so a missing library throws here and
            // init stops before any other SDK call.
            val sInstances: Map<String, ThinkingAnalyticsSDK> = TDAnalytics.sInstances
        } catch (e: Throwable) {
            // A missing class is a NoClassDefFoundError, not an Exception.
            return
        }
        val appId = SdkUtils.getStringData(context, "TD_APP_ID")
        val url = SdkUtils.getStringData(context, "TD_SERVER_URL")
        if (appId.isEmpty() || url.isEmpty()) {
            return
        }
        val config = TDConfig.getInstance(context, appId, url)
        // A true TD_Debug setting puts the SDK in DEBUG mode; otherwise the config keeps its
        // default mode.
        if (SdkUtils.getBoolData(context, "TD_Debug")) config.setMode(
            TDConfig.ModeEnum.DEBUG
        )
        TDAnalytics.init(config)
        // The flag is set only after TDAnalytics.init returns, so if setup throws, every other
        // call stays a no-op.
        initialized = true
    }

    @JvmStatic
    fun login(userId: String) {
        if (!initialized) {
            Log.d("TDImpl", "not init")
            return
        }
        TDAnalytics.login(userId)
    }

    @JvmStatic
    fun setSuperProperties(properties: JSONObject) {
        if (!initialized) {
            Log.d("TDImpl", "not init")
            return
        }
        try {
            TDAnalytics.setSuperProperties(properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun setUserProperties(properties: JSONObject) {
        if (!initialized) {
            Log.d("TDImpl", "not init")
            return
        }
        try {
            TDAnalytics.userSet(properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun track(event: String, properties: JSONObject) {
        if (!initialized) {
            Log.d("TDImpl", "not init")
            return
        }
        Log.d("TDImpl", "track $event")
        try {
            TDAnalytics.track(event, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun enableAutoTrack(events: Int) {
        if (!initialized) {
            Log.d("TDImpl", "not init")
            return
        }
        TDAnalytics.enableAutoTrack(events)
    }

    val encodedAccountInfo: String
        @Throws(UnsupportedEncodingException::class)
        get() {
            if (!initialized) {
                Log.d("TDImpl", "not init")
                return ""
            }
            val distinctId = TDAnalytics.getDistinctId()
            val deviceId = TDAnalytics.getDeviceId()
            val accountId = TDAnalytics.getAccountId()
            // The ids are joined into one query string and then encoded whole, so the separators
            // are escaped too: "account_id=a&distinct_id=b" becomes
            // "account_id%3Da%26distinct_id%3Db".
            val query = "account_id=" + accountId +
                    "&distinct_id=" + distinctId +
                    "&uuid=" + deviceId +
                    "&gaid=" + DeviceInfo.getInstance(SDKImpl.getInstance().getContext()).advertisingId +
                    "&packname=" + SDKImpl.getInstance().getContext().getPackageName()
            return URLEncoder.encode(query, "UTF-8")
        }
}
