package com.gamecore.internal

import com.account.presenter.GoogleIdManager
import com.torrora.android.sdk.SDKImpl

/** Signs out of the provider SDKs this build carries (Google credentials) when the account changes. */
object ThirdLoginManager {
    @JvmStatic
    fun logout() {
        SDKImpl.getInstance().getCurrentActivity()?.let { GoogleIdManager.signOut(it, null) }
    }
}
