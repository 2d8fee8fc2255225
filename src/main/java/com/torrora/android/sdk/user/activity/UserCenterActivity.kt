/*
 * Shows the logged-in user's name and id, read once from UserSession in onCreate and formatted
 * into two text views. start() opens it without asking for a result.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.account.presenter.UserSession
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

/** The user center: the logged-in user's name and id. */
class UserCenterActivity : BaseActivity() {

    /** Posted on the EventBus to ask for the user center. */
    class UserCenterEvent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no session the user is null, and both fields show their format string with an empty
        // value.
        val user = UserSession.getUserData()
        setContentView(R.layout.qg_activity_user_center)
        findViewById<TextView>(R.id.tv_user_name).text = getString(R.string.gs_misc_user_name, user?.username ?: "")
        findViewById<TextView>(R.id.tv_user_id).text = getString(R.string.gs_misc_user_id, user?.uid ?: "")
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, UserCenterActivity::class.java))
        }
    }
}
