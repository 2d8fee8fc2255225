package com.account.presenter

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.widget.TextView
import com.torrora.android.sdk.R

/** Screen orientation and size, and the agreement clause text of the login page. */
object OrientationUtils {
    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** [width, height] in pixels. */
    @JvmStatic
    fun getScreenSize(context: Context): IntArray {
        val dm = context.resources.displayMetrics
        return intArrayOf(dm.widthPixels, dm.heightPixels)
    }

    @JvmStatic
    fun setClauseText(activity: Activity, textView: TextView?) {
        textView?.text = activity.getString(R.string.gs_core_agreement_clause)
    }
}
