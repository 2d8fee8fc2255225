package com.torrora.android.sdk.base

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.account.presenter.DialogHelper
import com.gamecore.internal.BackPressHandler

/**
 * Base of the SDK's screens: a loading indicator, toasts, and back presses handed to an activity
 * that is a [BackPressHandler.BackPressListener].
 */
open class BaseActivity : FragmentActivity() {

    fun showLoading() = showLoading("")

    fun showLoading(text: String?) = DialogHelper.showLoading(this, text)

    fun dismissLoading() = DialogHelper.dismissLoading(this)

    /** Dismisses the loading indicator a moment later, after the screen has updated. */
    fun dismissLoadingDelayed() {
        Handler(Looper.getMainLooper()).postDelayed({ dismissLoading() }, 300)
    }

    fun showToast(resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }

    fun showLongToast(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (this is BackPressHandler.BackPressListener && onBackPressedHandled()) return
        super.onBackPressed()
    }

    override fun onDestroy() {
        dismissLoading()
        super.onDestroy()
    }
}
