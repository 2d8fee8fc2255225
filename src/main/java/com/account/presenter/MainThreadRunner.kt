package com.account.presenter

import android.os.Handler
import android.os.Looper

/** Runs code on the main thread. */
object MainThreadRunner {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(action: () -> Unit) {
        handler.post(action)
    }
}
