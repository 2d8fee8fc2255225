package com.account.presenter

import android.view.View

/** The login forms' click wrapper: passes each click on to the wrapped listener. */
class WrappedClickListener(private val listener: View.OnClickListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.onClick(v)
    }
}
