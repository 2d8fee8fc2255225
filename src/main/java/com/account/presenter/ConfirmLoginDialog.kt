/*
 * newInstance writes the user name into a field, and onCreateView reads that field into the
 * message. setOnDismissListener stores a callback that onDismiss runs after the framework's own
 * dismiss handling.
 */
package com.account.presenter

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.torrora.android.sdk.R

/** "Logged in as ..." with an OK button; any dismissal reaches the dismiss listener. */
class ConfirmLoginDialog : DialogFragment() {
    private var userName = ""
    private var onDismissListener: (() -> Unit)? = null

    fun setOnDismissListener(listener: () -> Unit) {
        onDismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_dialog_confirm_login, container, false)
        view.findViewById<TextView>(R.id.tv_user_name).text = getString(R.string.gs_login_msg_logged_in_as, userName)
        // OK only dismisses the dialog; the listener is called from onDismiss, not from here.
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener { dismissAllowingStateLoss() }
        return view
    }

    /**
     * super runs first, so the dialog is already closed when the listener runs; with no listener
     * set, nothing more happens.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }

    companion object {
        fun newInstance(userName: String): ConfirmLoginDialog {
            val dialog = ConfirmLoginDialog()
            dialog.userName = userName
            return dialog
        }
    }
}
