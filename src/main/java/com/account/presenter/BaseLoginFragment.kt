package com.account.presenter

import android.util.Log

/** A login page the router creates; the host attaches itself before showing it. */
abstract class BaseLoginFragment : BaseFragment2() {
    fun attach(callback: LoginFlowCallback) {
        flowCallback = callback
    }

    /** A provider sign-in is starting (recorded in LoadingDialog's state and the log). */
    fun markLoginStart(tag: String) {
        Log.d("GSBaseLoginFragment", "login start $tag")
        LoadingDialog.markStarted()
    }

    fun dismissLoading() {
        activity?.let { DialogHelper.dismissLoading(it) }
    }
}
