package com.torrora.android.sdk.utils.log

import android.util.Log

/** The SDK's debug log. */
object QGLog {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
