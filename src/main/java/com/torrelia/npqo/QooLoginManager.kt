/*
 * Routes login and logout requests to the QooApp open SDK and relays the outcome to one
 * LoginCallback held weakly in listenerRef. Each call first stores the listener. Then, if the SDK
 * class loads, it either calls the SDK directly or initializes it with an Init callback that sets
 * sdkInitialized and then issues the same request. The result callbacks read the listener through
 * getListener when they fire, so a newer login or logout call sends pending results to its own
 * listener.
 */
package com.torrelia.npqo

import android.app.Activity
import android.util.Log
import com.qooapp.opensdk.QooAppOpenSDK
import com.qooapp.opensdk.common.QooAppCallback
import java.lang.ref.WeakReference
import org.json.JSONObject

object QooLoginManager {

    /**
     * Set only by a successful SDK initialize, so until then every login or logout goes through
     * initialize first.
     */
    private var sdkInitialized = false
    private var loginSuccess = false
    /**
     * Held weakly, so a listener that is garbage-collected before the SDK answers receives
     * nothing.
     */
    private var listenerRef: WeakReference<com.account.presenter.LoginCallback>? = null
    private const val TAG = "GSQooLoginManager"

    fun setLoginSuccess(success: Boolean) {
        loginSuccess = success
    }

    fun setSdkInitialized(initialized: Boolean) {
        sdkInitialized = initialized
    }

    fun getListener(): WeakReference<com.account.presenter.LoginCallback>? {
        return listenerRef
    }

    fun login(context: Activity, loginResultListener: com.account.presenter.LoginCallback) {
        listenerRef = WeakReference(loginResultListener)

        try {
            // If the SDK class is absent at runtime, the call logs and returns, and the listener
            // is never called.
            Class.forName("com.qooapp.opensdk.QooAppOpenSDK")
        } catch (ex: Exception) {
            Log.w(TAG, "ex " + ex.message)
            return
        }

        if (sdkInitialized) {
            QooAppOpenSDK.getInstance().login(LoginCallback(), context)
        } else {
            QooAppOpenSDK.initialize(InitLoginCallback(context), context)
        }
    }

    fun logout(context: Activity, loginResultListener: com.account.presenter.LoginCallback) {
        listenerRef = WeakReference(loginResultListener)
        loginSuccess = false

        try {
            Class.forName("com.qooapp.opensdk.QooAppOpenSDK")
        } catch (ex: Exception) {
            Log.w(TAG, "ex " + ex.message)
            return
        }

        if (sdkInitialized) {
            QooAppOpenSDK.getInstance().logout(LogoutCallback(), context)
        } else {
            QooAppOpenSDK.initialize(InitLogoutCallback(context), context)
        }
    }

    /**
     * Holds the Activity so that login can be issued from inside the initialize success callback.
     */
    class InitLoginCallback(private val context: Activity) : QooAppCallback {
        override fun onSuccess(str: String) {
            Log.d(TAG, "init onSuccess")
            setSdkInitialized(true)
            QooAppOpenSDK.getInstance().login(LoginCallback(), context)
        }

        override fun onError(str: String) {
            Log.d(TAG, "onError $str")
            getListener()?.get()?.onError("24", str)
        }
    }

    class LoginCallback : QooAppCallback {
        override fun onSuccess(str: String) {
            Log.d(TAG, str)
            // Set before the payload is parsed, so it stays true even when parsing then reports an
            // error.
            setLoginSuccess(true)

            try {
                val jsonData = JSONObject(str).optJSONObject("data")
                if (jsonData != null) {
                    // getString throws when a key is missing, and the catch turns that into
                    // onError with the exception message. For data {"name":"a","user_id":"7"} the
                    // listener gets onSuccess("7", "a", "null", "", "24").
                    val name = jsonData.getString("name")
                    val userId = jsonData.getString("user_id")
                    getListener()?.get()?.onSuccess(
                        userId,
                        name,
                        "null",
                        "",
                        "24"
                    )
                } else {
                    getListener()?.get()?.onError("24", "data is null")
                }
            } catch (ex: Exception) {
                getListener()?.get()?.onError("24", ex.message)
            }
        }

        override fun onError(str: String) {
            Log.w(TAG, str)
            getListener()?.get()?.onError("24", str)
        }
    }

    class InitLogoutCallback(private val context: Activity) : QooAppCallback {
        override fun onSuccess(str: String) {
            Log.d(TAG, "init onSuccess")
            setSdkInitialized(true)
            QooAppOpenSDK.getInstance().logout(LogoutCallback(), context)
        }

        override fun onError(str: String) {
            Log.d(TAG, "onError $str")
            // A failed initialize on the logout path is only logged, and the listener is not told.
            Log.d(TAG, "logout error $str")
        }
    }

    class LogoutCallback : QooAppCallback {
        override fun onSuccess(str: String?) {
            Log.d(TAG, "qooAppLogout onSuccess")
            getListener()?.get()?.onLogout()
        }

        /**
         * Logout errors are only logged. onLogout is the only listener call on this path.
         */
        override fun onError(str: String?) {
            Log.w(TAG, "qooAppLogout error $str")
        }
    }
}
