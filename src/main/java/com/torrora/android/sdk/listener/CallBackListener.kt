package com.torrora.android.sdk.listener

/** Hears that a flow (e.g. the store review) has ended. */
interface CallBackListener {
    fun onFinish()
}
