package com.sdk.internal

import android.util.Log
import com.account.presenter.ThinkingAnalytics
import org.json.JSONObject

/** Reports an SDK error: logged and sent to analytics as sdk_error. */
object ErrorReporter {
    fun report(title: String, message: String?) {
        Log.e("GSErrorReporter", "$title: $message")
        ThinkingAnalytics.track("sdk_error", JSONObject().put("title", title).put("message", message))
    }
}
