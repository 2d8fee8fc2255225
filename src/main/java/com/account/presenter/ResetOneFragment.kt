package com.account.presenter

import com.torrora.android.sdk.R

/** Reset password, step one: the e-mail gets a type-4 code; the host then opens step two. */
class ResetOneFragment : EmailFormFragment(R.layout.hw_fragment_reset_one) {
    override fun bindForm(form: LoginFormController) {
        form.setNextListener { flowCallback?.sendVerifyCode(form.getEmail(), 4) }
    }
}
