package com.account.presenter

import android.util.Log
import com.torrora.android.sdk.SDKImpl
import com.torrelia.npqo.ToastHelper

/**
 * Loading dialog on the SDK's current activity, and the login steps the login screens record
 * (logged).
 */
object LoadingDialog {
    /** A screen that lets the user cancel a running request. */
    interface CancelListener {
        fun onCancel()
    }

    private fun mark(step: String) {
        Log.d("GSLoadingDialog", "state $step")
    }

    @JvmStatic fun markStarted() = mark("started")
    @JvmStatic fun initState() = mark("init")
    @JvmStatic fun resetState() = mark("reset")
    @JvmStatic fun clearState() = mark("")
    @JvmStatic fun prepare() = mark("prepared")
    @JvmStatic fun startGoogleLogin() = mark("google.start")
    @JvmStatic fun onGoogleSuccess() = mark("google.success")
    @JvmStatic fun onGoogleCancel() = mark("google.cancel")
    @JvmStatic fun onGoogleError(message: String?) = mark("google.error $message")
    @JvmStatic fun startFacebookLogin() = mark("facebook.start")
    @JvmStatic fun onFacebookSuccess() = mark("facebook.success")
    @JvmStatic fun onFacebookCancel() = mark("facebook.cancel")
    @JvmStatic fun onFacebookError(message: String?) = mark("facebook.error $message")
    @JvmStatic fun onBackCancel() = mark("back")

    @JvmStatic
    fun show() {
        SDKImpl.getInstance().getCurrentActivity()?.let { DialogHelper.showLoading(it, null) }
    }

    @JvmStatic
    fun dismiss() {
        SDKImpl.getInstance().getCurrentActivity()?.let { DialogHelper.dismissLoading(it) }
    }

    /** Dismisses, then shows the message as a toast. */
    @JvmStatic
    fun dismissWithMessage(message: String?) {
        dismiss()
        ToastHelper.show(SDKImpl.getInstance().getCurrentActivity(), message)
    }
}
