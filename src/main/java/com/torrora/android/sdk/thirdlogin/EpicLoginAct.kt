/*
 * Provides launchers that start EpicLoginAct and record, in the shared companion flag loginFlag,
 * which entry point was used.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import com.torrora.android.sdk.base.BaseActivity
import com.safedk.android.utils.Logger

class EpicLoginAct : BaseActivity() {

    companion object Launcher {
        /**
         * Process-wide companion state that each launch overwrites: false after launch, true after
         * launchWithLoginFlag. It starts true.
         */
        private var loginFlag = true

        fun launch(activity: Activity) {
            loginFlag = false
            val intent = Intent(activity, EpicLoginAct::class.java)
            safedkStartActivity(activity, intent)
        }

        fun launchWithLoginFlag(activity: Activity) {
            loginFlag = true
            val intent = Intent(activity, EpicLoginAct::class.java)
            safedkStartActivity(activity, intent)
        }

        // Logs the call through SafeDK before starting the activity
        fun safedkStartActivity(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            // A null intent returns after the log call, without starting an activity.
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }

}
