package com.account.presenter

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.torrora.android.sdk.R

/**
 * "Logging in as ..." shown on a start with a saved token: after a short pause it asks the
 * listener to log in with the token; "switch account" shows the login page instead.
 */
class AutoLoginDialog : DialogFragment() {
    interface AutoLoginListener {
        fun loginWithToken(token: String?, openType: String?)
        fun showLoginPage(type: Int)
        fun requestGuestBindCheck()
    }

    private var userName = ""
    private var authToken = ""
    private var openType = ""
    private var listener: AutoLoginListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val startLogin = Runnable { listener?.loginWithToken(authToken, openType) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_dialog_auto_login, container, false)
        view.findViewById<TextView>(R.id.tv_user_name).text = getString(R.string.gs_login_msg_auto_login, userName)
        view.findViewById<View>(R.id.tv_switch).setOnClickListener {
            handler.removeCallbacks(startLogin)
            dismissAllowingStateLoss()
            listener?.showLoginPage(0)
        }
        isCancelable = false
        handler.postDelayed(startLogin, 2000)
        return view
    }

    override fun onDestroyView() {
        handler.removeCallbacks(startLogin)
        super.onDestroyView()
    }

    /** The token login succeeded: close and let the host run its guest-bind check. */
    fun autoLogin() {
        dismissAllowingStateLoss()
        listener?.requestGuestBindCheck()
    }

    companion object {
        fun newInstance(userName: String, authToken: String, openType: String, listener: AutoLoginListener): AutoLoginDialog {
            val dialog = AutoLoginDialog()
            dialog.userName = userName
            dialog.authToken = authToken
            dialog.openType = openType
            dialog.listener = listener
            return dialog
        }
    }
}
