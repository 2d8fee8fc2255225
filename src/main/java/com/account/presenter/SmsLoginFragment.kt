package com.account.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.R

/** Phone (SMS) login page: this build's backend has no SMS login, so it says so and offers exit. */
class SmsLoginFragment : BaseLoginFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.hw_fragment_sms_login, container, false)
        root.findViewById<View>(R.id.ib_exit).setOnClickListener { onBackPressed() }
        return root
    }

    override fun onBackPressed(): Boolean {
        flowCallback?.exitLogin()
        return true
    }
}
