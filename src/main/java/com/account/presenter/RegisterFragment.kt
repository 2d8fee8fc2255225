package com.account.presenter

import com.torrora.android.sdk.R

/** Register with e-mail, password and the e-mail code (type 1; type 3 outside register mode). */
class RegisterFragment : EmailFormFragment(R.layout.hw_fragment_register) {
    private var registerMode = true

    fun setRegisterMode(register: Boolean) {
        registerMode = register
    }

    override fun bindForm(form: LoginFormController) {
        form.setNextListener { flowCallback?.sendVerifyCode(form.getEmail(), if (registerMode) 1 else 3) }
        form.setSubmitListener {
            val email = form.getEmail()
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
