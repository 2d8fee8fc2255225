package com.account.presenter

import com.torrora.android.sdk.http.bean.InitData

/** The router's default page: the e-mail + password form, and the guest button when offered. */
class DefaultLoginPage : EmailLoginPage() {
    override val showGuest: Boolean
        get() = InitData.showGuestLogin
}
