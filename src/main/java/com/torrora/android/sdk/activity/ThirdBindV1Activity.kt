/*
 * Binds a third-party account to the logged-in user or removes such a binding, on a screen that
 * closes once it has an outcome. The intent extras choose the open type and the mode. An unbind
 * posts at once. A bind first runs the provider's sign-in with this activity as its LoginCallback,
 * and onSuccess then posts the bind. Both requests share the reply callback, which saves the bind
 * record, updates the session's user info and reports through finishWith. The openType and bind
 * fields are set in onCreate before any of this runs, and reply and finishWith read them later.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.account.presenter.ApiCallback
import com.account.presenter.ApiError
import com.account.presenter.AppleLoginManager
import com.account.presenter.FacebookLoginHelper
import com.account.presenter.GoogleIdManager
import com.account.presenter.LoginCallback
import com.account.presenter.UserSession
import com.account.presenter.post
import com.torrelia.npqo.QooLoginManager
import com.torrelia.npqo.ToastHelper
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.bean.QGUserBindInfo
import com.torrora.android.sdk.manager.LoginInfoManager
import org.json.JSONObject

/**
 * Binds a third-party account to the logged-in user, or unbinds it. Bind runs the provider's
 * sign-in for the open type (Google, Facebook, Apple, QooApp) and posts /v1/auth/bindThird; unbind
 * posts /v1/auth/unbindThird. The outcome goes to the game's bind callback, then the screen closes.
 */
class ThirdBindV1Activity : BaseActivity(), LoginCallback {

    companion object {
        private const val EXTRA_OPEN_TYPE = "openType"
        private const val EXTRA_BIND = "bind"

        @JvmStatic
        fun openForBind(activity: Activity, openType: String) = open(activity, openType, true)

        @JvmStatic
        fun openForUnbind(activity: Activity, openType: String) = open(activity, openType, false)

        private fun open(activity: Activity, openType: String, bind: Boolean) {
            activity.startActivity(
                Intent(activity, ThirdBindV1Activity::class.java)
                    .putExtra(EXTRA_OPEN_TYPE, openType)
                    .putExtra(EXTRA_BIND, bind)
            )
        }
    }

    private var openType = ""
    private var bind = true
    /**
     * Held in a field, and its listener is set just before login, so Facebook's answer reaches
     * this activity's LoginCallback methods.
     */
    private val facebookHelper = FacebookLoginHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing open type becomes "", which no branch below matches, so a bind ends at once as
        // failed.
        openType = intent.getStringExtra(EXTRA_OPEN_TYPE) ?: ""
        // Without the extra the screen binds.
        bind = intent.getBooleanExtra(EXTRA_BIND, true)
        if (!bind) {
            showLoading()
            // Every argument is null, so a successful unbind saves a record with no user or token
            // and reports an empty uid and name.
            post("/v1/auth/unbindThird", mapOf("openType" to openType), reply(null, null, null, null))
            return
        }
        // Open types "8", "6", "16" and "24" start the Google, Facebook, Apple and QooApp
        // sign-ins.
        when (openType) {
            "8" -> GoogleIdManager.signIn(this, this)
            "6" -> facebookHelper.also { it.setListener(this) }.login(this)
            "16" -> AppleLoginManager.signIn(this, this)
            "24" -> QooLoginManager.login(this, this)
            // Providers this build does not sign in with.
            else -> finishWith(false, null, null)
        }
    }

    /**
     * The provider's openType argument is not used; the request sends the type from the intent.
     */
    override fun onSuccess(uid: String?, name: String?, token: String?, refreshToken: String?, openType: String?) {
        showLoading()
        val params = mapOf(
            "openType" to this.openType,
            "userOpenId" to uid,
            "otherAccountName" to name,
            "access_token" to token
        )
        // The refresh token is not sent; it only reaches the saved bind record as its app token.
        post("/v1/auth/bindThird", params, reply(uid, name, token, refreshToken))
    }

    override fun onCancel(openType: String?) = finishWith(false, null, null)

    override fun onError(openType: String?, message: String?) {
        ToastHelper.show(this, message)
        finishWith(false, null, null)
    }

    private fun reply(uid: String?, name: String?, token: String?, appToken: String?) =
        object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // An unbind leaves a record that names no type.
                LoginInfoManager.saveThirdBindInfo(uid, name, if (bind) openType else "", token, appToken)
                // The response's data string goes to UserSession so the session's user info
                // follows the new binding.
                UserSession.checkUserInfo(result.optString("data"))
                finishWith(true, uid, name)
            }

            override fun onFailed(error: ApiError) {
                ToastHelper.show(this@ThirdBindV1Activity, error.message)
                finishWith(false, null, null)
            }
        }

    /** The game's callback gets the open type, the outcome, and the bind state after the attempt. */
    private fun finishWith(success: Boolean, uid: String?, name: String?) {
        dismissLoading()
        // bind == success gives the state after the attempt: a bind that works gives true, a
        // failed bind false, an unbind that works false, and a failed unbind true, since the
        // account stays bound.
        val info = QGUserBindInfo(openType, bind == success, uid ?: "", name ?: "")
        // With no bind callback set, nothing is reported, but the screen still closes.
        SDKImpl.getInstance().getUserBindCallback()?.onBindInfoChanged(openType, success, info)
        finish()
    }
}
