package com.account.presenter

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.torrora.android.sdk.R

// Helpers for providers whose SDK this build does not carry. InitData.checkLoginTypes removes
// their types, so their buttons are not offered; if a login is started anyway it reports
// "not available" through the listener's error branch.

private fun notAvailable(listener: LoginCallback?, activity: Activity?, openType: String) {
    listener?.onError(openType, activity?.getString(R.string.gs_third_login_not_available) ?: "")
}

class NaverLoginHelper {
    private var listener: LoginCallback? = null

    fun bind(activity: Activity, listener: LoginCallback) {
        this.listener = listener
    }

    fun login(activity: Activity?) = notAvailable(listener, activity, "9")
}

class TwitterLoginHelper {
    private var listener: LoginCallback? = null

    fun bind(activity: Activity, listener: LoginCallback) {
        this.listener = listener
    }

    fun login(activity: Activity?) = notAvailable(listener, activity, "10")

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}

class LineLoginHelper {
    private var listener: LoginCallback? = null

    fun bind(activity: Activity, listener: LoginCallback) {
        this.listener = listener
    }

    fun login(activity: Activity?, launcher: ActivityResultLauncher<Intent>) = notAvailable(listener, activity, "11")

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}

object TaptapLoginHelper {
    fun login(activity: Activity, listener: LoginCallback) = notAvailable(listener, activity, "21")
}

object PlayGameLoginHelper {
    fun login(activity: Activity, listener: LoginCallback) = notAvailable(listener, activity, "17")
}
