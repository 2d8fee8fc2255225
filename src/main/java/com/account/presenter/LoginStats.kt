/*
 * Turns each step of the register, account-name login, third-party login, password reset and
 * account switch funnels into one analytics event. Every public method calls track with a fixed
 * event name and, where it has them, the open type and a failure message. Each event is also
 * written to the debug log under GSLoginStats.
 */
package com.account.presenter

import android.util.Log
import org.json.JSONObject

/** Login funnel events (TrackerHelper joins here), sent to ThinkingAnalytics. */
object LoginStats {
    /**
     * A null argument leaves its key out of the properties, so a start event goes out with an
     * empty JSONObject, and the log line prints "" in its place.
     */
    private fun track(event: String, openType: String? = null, message: String? = null) {
        Log.d("GSLoginStats", "$event ${openType ?: ""} ${message ?: ""}")
        val props = JSONObject()
        if (openType != null) props.put("openType", openType)
        if (message != null) props.put("message", message)
        ThinkingAnalytics.track(event, props)
    }

    fun registerStart() = track("register_start")
    fun registerSuccess() = track("register_success")
    fun registerFailed(message: String?) = track("register_failed", message = message)
    fun otherLoginStart(openType: String) = track("other_login_start", openType)
    fun otherLoginSuccess(openType: String) = track("other_login_success", openType)
    fun otherLoginFailed(openType: String, message: String?) = track("other_login_failed", openType, message)
    fun nameLoginStart() = track("name_login_start")
    fun nameLoginSuccess() = track("name_login_success")
    fun nameLoginFailed(message: String?) = track("name_login_failed", message = message)
    fun resetStart() = track("reset_start")
    fun resetSuccess() = track("reset_success")
    fun resetFailed(message: String?) = track("reset_failed", message = message)
    fun trackSwitchCancel() = track("switch_cancel")
    fun trackSwitchSuccess() = track("switch_success")
    fun trackError(message: String?) = track("switch_error", message = message)
}
