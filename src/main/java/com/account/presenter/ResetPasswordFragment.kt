package com.account.presenter

import com.torrora.android.sdk.R

/** Reset password, step two: the code sent to the e-mail of step one and the new password. */
class ResetPasswordFragment : EmailFormFragment(R.layout.hw_fragment_reset_password) {
    private var email = ""

    fun setEmail(email: String?) {
        this.email = email ?: ""
    }

    override fun bindForm(form: LoginFormController) {
        form.setNextListener { flowCallback?.sendVerifyCode(email, 4) }
        form.setSubmitListener {
            val code = form.getCode()
            if (code.isEmpty()) return@setSubmitListener
            val password = form.getPassword()
            if (password.isEmpty()) return@setSubmitListener
            flowCallback?.resetPassword(email, code, password)
        }
    }
}
