package com.torrora.android.sdk.listener

/** Hears each login stage; msg is the stage's detail (user id, error text) or null. */
interface LoginEventTraceListener {
    enum class LoginEvent { LOGIN_START, LOGIN_SUCCESS, LOGIN_CANCEL, LOGIN_FAILED }

    fun onEvent(event: LoginEvent, msg: String?)
}
