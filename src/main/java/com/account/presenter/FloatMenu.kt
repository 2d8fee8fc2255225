/*
 * Adds a horizontal bar of four text items to the top-start corner of an activity's content view,
 * and removes it again. The bar is found by a view tag rather than through a stored reference.
 * Each item's click passes its 1-based position, as a Short, to the listener held in this object.
 * The listener is read at click time, so one set after show still hears taps.
 */
package com.account.presenter

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.torrora.android.sdk.R

/** The float menu shown over the game's activity: one row of items, each handed to the listener. */
object FloatMenu {
    private const val TAG_MENU = "gs_float_menu"
    /**
     * Shared across activities; while it is null, taps do nothing.
     */
    private var listener: FloatMenuListener? = null

    @JvmStatic
    fun setOnItemClickListener(listener: FloatMenuListener?) {
        this.listener = listener
    }

    @JvmStatic
    fun show(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The tag lookup keeps repeated show calls from stacking a second menu.
        if (content.findViewWithTag<LinearLayout>(TAG_MENU) != null) return
        val menu = LinearLayout(activity)
        menu.tag = TAG_MENU
        menu.setBackgroundColor(0xCC333333.toInt())
        val items = intArrayOf(R.string.gs_misc_menu_user_center, R.string.gs_misc_menu_web,
            R.string.gs_misc_menu_customer_service, R.string.gs_misc_menu_logout)
        items.forEachIndexed { index, text ->
            val item = TextView(activity)
            item.setText(text)
            item.setTextColor(0xFFFFFFFF.toInt())
            // Padding values are in pixels, not dp.
            item.setPadding(24, 16, 24, 16)
            // index + 1: the first item, user center, reports 1, and logout, at index 3, reports
            // 4.
            item.setOnClickListener { v -> listener?.onItemClick(v, (index + 1).toShort()) }
            menu.addView(item)
        }
        content.addView(menu, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
    }

    @JvmStatic
    fun hide(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Does nothing when no menu is shown.
        content.findViewWithTag<LinearLayout>(TAG_MENU)?.let { content.removeView(it) }
    }
}
