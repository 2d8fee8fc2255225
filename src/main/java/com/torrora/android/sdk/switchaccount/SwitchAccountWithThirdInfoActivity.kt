/*
 * Switches the signed-in account to a stored third-party login named by the "uid" intent extra.
 * onCreate looks up the saved entry and asks the presenter to log in with its authToken and
 * openType. The presenter replies through onAccountLoginSuccess or onAutoLoginFailed. Every
 * outcome reaches ListenerHolder.switchListener: success carries the new user data, and failure
 * carries -1 for no uid, -2 for no saved entry, -3 for the same user, or the LoginError code.
 */
package com.torrora.android.sdk.switchaccount

import android.os.Bundle
import android.util.Log
import com.gamecore.internal.LoginError
import com.account.presenter.ListenerHolder
import com.account.presenter.LoginPresenter
import com.gamecore.internal.ThirdLoginManager
import com.account.presenter.UserSession
import com.torrora.android.sdk.R
import com.torrora.android.sdk.manager.LoginInfoManager
import com.torrora.android.sdk.mvp.MvpBaseActivity

class SwitchAccountWithThirdInfoActivity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {

    private val tag = "GSSWitchThirdAct"

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")

        val uid = intent.getStringExtra("uid")
        if (uid != null) {
            val loginInfo = LoginInfoManager.getLoginInfo(uid)
            if (loginInfo != null) {
                presenter.loginWithToken(loginInfo.authToken, loginInfo.openType)
            } else {
                finishWithFailure(-2, "third login info is null")
            }
        } else {
            finishWithFailure(-1, ("uid is null"))
        }
    }

    override fun onAccountLoginSuccess() {
        Log.d(tag, "onLoginSuccess")
        // If the logged-in id equals the session's uid, the session is left intact,
        // presenter.response is cleared and the failure code -3 is reported.
        if (presenter.userId == UserSession.getUserData()?.uid) {
            Log.d(tag, "The new user is the current user")
            showToast(R.string.gs_login_msg_user_has_logged)
            presenter.response = null
            finishWithFailure(-3, "The new user is the current user")
        } else {
            // The old session and third-party login are cleared before saveUserData, and the
            // listener receives the switched account afterwards.
            UserSession.clear()
            ThirdLoginManager.logout()
            presenter.saveUserData()
            ListenerHolder.switchListener?.onSwitchSuccess(UserSession.getUserData())
            finish()
        }
    }

    /**
     * A token-login failure is wrapped as TOKEN_LOGIN_FAILED, so the listener receives that code
     * with the presenter's message.
     */
    override fun onAutoLoginFailed(msg: String) = onLoginFailure(LoginError(LoginError.TOKEN_LOGIN_FAILED, msg))
    /**
     * These view callbacks are ignored here and neither finish the activity nor notify the
     * listener.
     */
    override fun onError(message: String?) {}
    override fun onEmailCodeSent(email: String?, type: Int) {}
    override fun onEmailCodeFailed(email: String?, type: Int, error: String?) {}

    private fun onLoginFailure(error: LoginError) {
        finishWithFailure(error.code, error.message)
    }

    /**
     * Shared exit for every failure: it logs, notifies the switch listener when set, hides the
     * loading state, then finishes.
     */
    private fun finishWithFailure(code: Int, message: String?) {
        Log.d(tag, "switchLoginFailure: code=$code, message=$message")
        ListenerHolder.switchListener?.onSwitchFailure(code, message)
        dismissLoading()
        finish()
    }

    companion object
}
