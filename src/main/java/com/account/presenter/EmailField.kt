package com.account.presenter

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.torrelia.npqo.ToastHelper
import com.torrora.android.sdk.R

/** The et_email box under root. */
class EmailField(root: View, private val activity: Activity) {
    private val input: EditText = root.findViewById(R.id.et_email)

    /** The typed e-mail, or "" after a toast when it is not a valid address. */
    val email: String
        get() {
            val text = input.text.toString().trim()
            if (!EmailValidator.isValidEmail(text)) {
                ToastHelper.showToast(activity, R.string.gs_common_error_email_invalid)
                return ""
            }
            return text
        }
}
