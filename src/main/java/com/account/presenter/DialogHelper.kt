/*
 * Keeps at most one loading ProgressDialog per activity in a map keyed by the activity.
 * showLoading refuses to stack a second dialog, and dismissLoading removes the entry and closes
 * it. showConfirmDialog builds a standard OK/Cancel alert that forwards the chosen button to a
 * ConfirmListener.
 */
package com.account.presenter

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import java.util.WeakHashMap

/** Marks a screen that shows and dismisses the loading dialog through DialogHelper. */
interface LoadingHost

/** One loading dialog per activity, and a plain confirm dialog. */
object DialogHelper {
    interface ConfirmListener {
        fun onConfirm()
        fun onCancel()
    }

    private val loadings = WeakHashMap<Activity, Dialog>()

    fun isShowing(activity: Activity): Boolean = loadings[activity]?.isShowing == true

    @Suppress("DEPRECATION")
    fun showLoading(activity: Activity, message: String?) {
        // A finishing activity gets no dialog, and a call while one is already showing is ignored,
        // so callers may call this repeatedly.
        if (activity.isFinishing || isShowing(activity)) return
        val dialog = ProgressDialog(activity)
        dialog.setMessage(message ?: "")
        dialog.setCancelable(false)
        dialog.show()
        loadings[activity] = dialog
    }

    fun dismissLoading(activity: Activity) {
        // Removing before dismissing means a second call finds no entry and does nothing.
        loadings.remove(activity)?.dismiss()
    }

    /**
     * Back or a touch outside cancels the alert without calling either listener method.
     */
    fun showConfirmDialog(activity: Activity, title: String, message: String, listener: ConfirmListener) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener.onConfirm() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onCancel() }
            .show()
    }
}
