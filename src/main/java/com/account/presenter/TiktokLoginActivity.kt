package com.account.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torrora.android.sdk.R

/**
 * TikTok sign-in screen. This build carries no TikTok login SDK (InitData.checkLoginTypes removes
 * type "27"), so the screen finishes at once with RESULT_FIRST_USER and the "error" extra. A login
 * would return RESULT_OK with the "Access_Token" (authorization code) and "Code_Verifier" extras.
 */
class TiktokLoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_FIRST_USER, Intent().putExtra("error", getString(R.string.gs_third_login_not_available)))
        finish()
    }
}
