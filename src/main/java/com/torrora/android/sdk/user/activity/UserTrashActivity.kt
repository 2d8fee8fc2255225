/*
 * Shows DestroyAccountView as a fragment over this activity and finishes on either button. Confirm
 * first asks QuickGameManager.UserTrashNoUI to act with this activity.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.account.presenter.DestroyAccountView
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.base.BaseActivity

/**
 * Hosts DestroyAccountView over the game: Yes deletes the account and logs out, No keeps it;
 * either closes the screen.
 */
class UserTrashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = DestroyAccountView(object : DestroyAccountView.ClickListener {
            override fun onConfirm() {
                // The activity is handed to QuickGameManager before finish is called.
                QuickGameManager.getInstance().UserTrashNoUI(this@UserTrashActivity)
                finish()
            }

            override fun onCancel() = finish()
        })
        // The fragment goes straight onto the content root with the tag user_trash, so no layout
        // of its own is set.
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "user_trash").commit()
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, UserTrashActivity::class.java))
        }
    }
}
