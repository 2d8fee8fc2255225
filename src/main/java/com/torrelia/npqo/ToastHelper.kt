/*
 * Shows short messages as toasts. When the given Activity is present and neither destroyed nor
 * finishing, a centered toast with the qg_toast layout is built from it; otherwise a plain short
 * toast is shown through the context held by SDKImpl. The show and showToast overloads all end in
 * showToast with a String, while showHtmlToast renders the text as HTML and keeps it on screen
 * longer.
 */
package com.torrelia.npqo

import android.app.Activity
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl

object ToastHelper {
    fun show(activity: Activity?, msg: String?) = showToast(activity, msg)

    fun show(activity: Activity?, msgResId: Int) = showToastResId(activity, msgResId)

    fun showToast(activity: Activity?, msgResId: Int) = showToastResId(activity, msgResId)

    fun showToast(activity: Activity?, msg: String?) {
        if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
            activity.runOnUiThread { showCustomToast(activity, msg) }
        } else {
            showAppToast(msg)
        }
    }

    fun showToastResId(activity: Activity?, msgResId: Int) {
        // With a null activity the resource is not resolved, so msg is null and showAppToast shows
        // nothing.
        showToast(activity, activity?.getString(msgResId))
    }

    fun showHtmlToast(activity: Activity?, msg: String?) {
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            showAppToast(msg)
            return
        }

        // Unlike showToast, this builds the toast on the calling thread rather than through
        // runOnUiThread.
        val toastLayout = View.inflate(activity, R.layout.qg_toast, activity.findViewById(R.id.toast_layout))
        val toastText = toastLayout.findViewById<TextView>(android.R.id.message)
        // The flag-taking fromHtml exists only from API 24; older versions use the single-argument
        // form.
        val htmlText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(msg)
        }
        toastText.text = htmlText

        val toast = Toast(activity.applicationContext)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = toastLayout
        toast.show()
    }

    private fun showCustomToast(activity: Activity, msg: String?) {
        val toastLayout = View.inflate(activity, R.layout.qg_toast, activity.findViewById(R.id.toast_layout))
        val toastText = toastLayout.findViewById<TextView>(android.R.id.message)
        toastText.text = msg

        val toast = Toast(activity.applicationContext)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = toastLayout
        toast.show()
    }

    private fun showAppToast(msg: String?) {
        // A null or empty message, or no SDK context, produces no toast.
        if (!TextUtils.isEmpty(msg) && SDKImpl.getInstance().getContext() != null) {
            Toast.makeText(SDKImpl.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }
}
