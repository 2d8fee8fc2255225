/*
 * Starts Facebook's read-permission login for public_profile and turns the result into
 * LoginCallback calls tagged with open type "6". Both login overloads register the result callback
 * before starting. The Fragment overload passes callbackManager to LoginManager; the Activity
 * overload does not.
 */
package com.account.presenter

import android.app.Activity
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**
 * Facebook login through LoginManager. The outcome goes to the listener with open type "6": the
 * Facebook user id as uid and the access token as token.
 */
class FacebookLoginHelper {
    private var listener: LoginCallback? = null
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    fun setListener(listener: LoginCallback) {
        this.listener = listener
    }

    fun login(fragment: Fragment) {
        // Registered before the login starts, so the callback is in place when LoginManager
        // reports back.
        register()
        LoginManager.getInstance().logInWithReadPermissions(fragment, callbackManager, listOf("public_profile"))
    }

    fun login(activity: Activity) {
        register()
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile"))
    }

    private fun register() {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val token = result.accessToken
                // The second and fourth arguments are empty strings, since only the user id and
                // the token are read from the result.
                listener?.onSuccess(token.userId, "", token.token, "", "6")
            }

            override fun onCancel() {
                listener?.onCancel("6")
            }

            override fun onError(error: FacebookException) {
                // A null exception message becomes an empty string, so the listener always gets
                // text.
                listener?.onError("6", error.message ?: "")
            }
        })
    }
}
