package com.account.presenter

import android.view.View

/** Hears a tap on a float menu item: 1 user center, 2 menu web page, 3 customer service, 4 logout. */
interface FloatMenuListener {
    fun onItemClick(view: View, itemId: Short)
}
