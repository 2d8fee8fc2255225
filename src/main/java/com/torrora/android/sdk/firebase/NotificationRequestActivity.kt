/*
 * Asks for the notification-posting permission on Android 13 and later through a short-lived
 * activity. Any activity can call checkNotificationPermission; unless the login UI config says to
 * skip, it launches this activity. onCreate then either shows the system request or finishes at
 * once, and any permission result also finishes it. onDestroy records a shown flag in agreement
 * preferences.
 */
package com.torrora.android.sdk.firebase

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.account.presenter.AgreementPreferences
import com.account.presenter.LoginUiConfig
import com.google.firebase.messaging.FirebaseMessagingService
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.safedk.android.utils.Logger

class NotificationRequestActivity: BaseActivity() {

    companion object {
        private const val TAG = "GSNotifyRequestAct"
        /**
         * Passed to requestPermissions, but onRequestPermissionsResult ignores it and finishes on
         * any result.
         */
        private const val REQUEST_CODE = 2403

        @JvmStatic
        fun checkNotificationPermission(activity: Activity) {
            if (LoginUiConfig.getInstance().skipNotificationRequest) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                try {
                    val action = FirebaseMessagingService.ACTION_DIRECT_BOOT_REMOTE_INTENT
                } catch (e: Exception) {
                    Log.d(TAG, "" + e.message)
                    return
                }
                startActivitySafely(activity, Intent(activity, NotificationRequestActivity::class.java))
            }
        }

        fun startActivitySafely(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return;
            activity.startActivity(intent);
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private  fun requestNotification() {
        val checkPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
        Log.d(TAG, "checkPermission $checkPermission")
        // If the permission is already granted, there is nothing to ask, so the activity closes
        // without a dialog.
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "requestPermissions")
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                REQUEST_CODE
            )
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        // Below Android 13, notifications need no runtime permission, so the activity just closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotification()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs however the activity ends, so the flag is stored even when no dialog was
        // shown.
        AgreementPreferences.put(this, "qg_notification", "had_show", true)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        finish()
    }
}
