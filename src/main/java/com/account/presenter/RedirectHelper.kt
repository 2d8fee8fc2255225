package com.account.presenter

import android.app.Activity
import android.util.Log

/** Where a failed account login goes next; this build has no redirect target, so it logs. */
object RedirectHelper {
    fun redirect(activity: Activity, openType: String) {
        Log.d("GSRedirectHelper", "redirect " + openType + " from " + activity.localClassName)
    }
}
