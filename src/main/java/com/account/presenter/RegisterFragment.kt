/*
 * Both buttons of the page go to the host. "Next" asks for the type-1 code, and submit calls
 * register with the code as inviteCode and no referrer.
 */
package com.account.presenter

import com.torrora.android.sdk.R

/** Register with e-mail, password and the e-mail code (type 1). */
class RegisterFragment : EmailFormFragment(R.layout.hw_fragment_register) {
    override fun bindForm(form: LoginFormController) {
        form.setNextListener { flowCallback?.sendVerifyCode(form.getEmail(), 1) }
        form.setSubmitListener {
            val email = form.getEmail()
            // If any field is empty, submit does nothing, so no request leaves the page until the
            // e-mail, password and code are all filled.
            if (email.isEmpty()) return@setSubmitListener
            val password = form.getPassword()
            if (password.isEmpty()) return@setSubmitListener
            val code = form.getCode()
            if (code.isEmpty()) return@setSubmitListener
            flowCallback?.register(email, password, code, null)
        }
    }

    companion object {
        fun newInstance(): RegisterFragment = RegisterFragment()
    }
}
