package com.account.presenter

import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.http.bean.UserData

/** Holds the listeners the game hands the SDK: customer service and account switch. */
object ListenerHolder {

    /** Hears the outcome of the switch-account screens. */
    interface SwitchListener {
        fun onSwitchSuccess(user: UserData?)
        fun onSwitchFailure(code: Int, message: String?)
        fun onSwitchCancelled()
    }

    @JvmStatic
    var switchListener: SwitchListener? = null

    private var customerServiceListener: QuickGameManager.CustomerServiceCallback? = null

    @JvmStatic
    fun setCustomerServiceListener(listener: QuickGameManager.CustomerServiceCallback?) {
        customerServiceListener = listener
    }

    /** With none set, a click does nothing. */
    @JvmStatic
    fun getCustomerServiceListener(): QuickGameManager.CustomerServiceCallback =
        customerServiceListener ?: object : QuickGameManager.CustomerServiceCallback {
            override fun onCustomerServiceClicked() {}
        }
}
