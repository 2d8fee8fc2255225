/*
 * Runs the account login and registration requests for a LoginView and keeps the last successful
 * reply. Each request method builds a parameter map and posts it. On success it stores the reply
 * JSON in response, usually records the login kind in openType, and calls onAccountLoginSuccess.
 * Failures go to onError, onAutoLoginFailed, onEmailCodeFailed or an EventBus event, depending on
 * the method. After a success the view can read userId and call saveUserData, which both read the
 * stored response. The view may be null, so every callback checks it first.
 */
package com.account.presenter

import com.google.gson.Gson
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.LoginData
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class LoginPresenter(view: LoginView) : BasePresenter<LoginPresenter.LoginView?>(view) {
    interface LoginView {
        fun onAccountLoginSuccess()
        fun onError(message: String?)
        fun onEmailCodeSent(email: String?, type: Int)
        fun onEmailCodeFailed(email: String?, type: Int, error: String?)
        fun onAutoLoginFailed(msg: String)
    }

    /**
     * Set only by success callbacks; a later success overwrites an earlier reply.
     */
    var response: JSONObject? = null
    var openType = ""
    /**
     * Set to true only when loginWithToken succeeds; it is passed on to UserSession.save.
     */
    private var authLogin = false

    // 记录三方登录信息
    private var otherAccountName = ""
    private var userOpenId = ""
    private var accessToken = ""
    private var appToken = ""

    /**
     * Parsed again on each read: the reply's "data" string goes through Gson into LoginData, and
     * its userData uid is returned. No reply, a missing or unparsable "data" string, or a missing
     * uid all give an empty string.
     */
    val userId: String
        get() {
            var userId = ""
            if (response != null) {
                try {
                    val data = Gson().fromJson(
                        response!!.optString("data"),
                        LoginData::class.java
                    )
                    if (data != null) {
                        userId = data.userData?.uid ?: ""
                    }
                } catch (ignored: Exception) {
                }
            }
            return userId
        }

    fun registerVisitor() {
        LoginStats.registerStart()
        val params: MutableMap<String, String> = HashMap<String, String>()
        // prereg=1 is sent only when PreRegisterUtils says so for the SDK's context. The
        // other login requests repeat the same check.
        if (PreRegisterUtils.isPreRegister(
                SDKImpl.getInstance().getContext()
            )
        ) params["prereg"] = "1"

        post("/v1/user/registerVisitor", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Visitor registration marks the session with openType "1".
                openType = "1"
                response = result
                LoginStats.registerSuccess()
                if (view != null) {
                    view!!.onAccountLoginSuccess()
                }
            }

            override fun onFailed(apiError: ApiError) {
                LoginStats.registerFailed(apiError.errorMessage)
                if (view != null) {
                    view!!.onError(apiError.errorMessage)
                }
            }
        })
    }

    /**
     * Does nothing until some request has succeeded. It saves the raw data string with the
     * openType current at the time of the call, and whether it was a saved-token login.
     */
    fun saveUserData() {
        if (response != null) {
            val data = response!!.optString("data")
            UserSession.save(data, openType, authLogin)
        }
    }

    fun loginByOtherSdk(
        openType: String,
        userOpenId: String,
        otherAccountName: String?,
        accessToken: String,
        appToken: String
    ) {
        // The fields are stored before the request is sent, so they and openType keep these values
        // even if the request fails.
        this.openType = openType
        this.userOpenId = userOpenId
        this.otherAccountName = otherAccountName ?: ""
        this.accessToken = accessToken
        this.appToken = appToken
        LoginStats.otherLoginStart(openType)
        val params = HashMap<String, String?>()
        params["openType"] = openType
        params["userOpenId"] = userOpenId
        params["otherAccountName"] = this.otherAccountName
        params["access_token"] = accessToken
        params["appToken"] = appToken
        // Some openType values move appToken to another key and send appToken empty. With openType
        // "27" and appToken "v", the map gets code_verifier=v and appToken="". "21" does the same
        // with mac_key, and "17" keeps appToken and adds oauthType.
        if ("21" == openType) {
            params["mac_key"] = appToken
            params["appToken"] = ""
        } else if ("27" == openType) {
            params["code_verifier"] = appToken
            params["appToken"] = ""
        } else if ("17" == openType) {
            // 增加参数 oauthType:Oauth2
            params["oauthType"] = "Oauth2"
        }
        if (PreRegisterUtils.isPreRegister(
                SDKImpl.getInstance().getContext()
            )
        ) params["prereg"] = "1"
        post("/v1/user/userLoginByOtherSdk", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                response = result
                // openType here is the method parameter, which shadows the property but holds the
                // same value.
                LoginStats.otherLoginSuccess(openType)
                if (view != null) {
                    view!!.onAccountLoginSuccess()
                }
            }

            override fun onFailed(apiError: ApiError) {
                LoginStats.otherLoginFailed(openType, apiError.errorMessage)
                if (view != null) {
                    view!!.onError(apiError.errorMessage)
                }
            }
        })
    }

    fun loginByName(account: String, password: String) {
        LoginStats.nameLoginStart()
        val params = HashMap<String, String?>()
        params["username"] = account
        // The password leaves this method only as SdkUtils.digest output.
        params["password"] = SdkUtils.digest(password)
        if (PreRegisterUtils.isPreRegister(
                SDKImpl.getInstance().getContext()
            )
        ) params["prereg"] = "1"

        post("/v1/user/loginByName", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Name logins set openType to "13" only after a success, so a failure keeps the
                // previous value.
                openType = "13"
                response = result
                LoginStats.nameLoginSuccess()
                if (view != null) {
                    view!!.onAccountLoginSuccess()
                }
            }

            override fun onFailed(apiError: ApiError) {
                LoginStats.nameLoginFailed(apiError.errorMessage)
                if (view != null) {
                    view!!.onError(apiError.errorMessage)
                }
            }
        })
    }

    fun sendEmailCode(email: String, type: Int) {
        AccountApi.sendEmailCode(email, type, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                if (view != null) {
                    view!!.onEmailCodeSent(email, type)
                }
            }

            override fun onFailed(apiError: ApiError) {
                if (view != null) {
                    view!!.onEmailCodeFailed(email, type, apiError.errorMessage)
                }
            }
        })
    }

    fun resetPasswordByEmail(email: String, verifyNumber: String, newPassword: String) {
        // A successful reset also logs the user in with its reply, so the view sees the same
        // success path as a login. Unlike the login requests, it sends no prereg flag.
        LoginStats.resetStart()
        val params = HashMap<String, String?>()
        params["email"] = email
        params["code"] = verifyNumber
        params["newPassword"] = SdkUtils.digest(newPassword)

        post("/v1/user/findPassByEmail", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoginStats.resetSuccess()
                openType = "13"
                response = result
                if (view != null) {
                    view!!.onAccountLoginSuccess()
                }
            }

            override fun onFailed(apiError: ApiError) {
                LoginStats.resetFailed(apiError.errorMessage)
                if (view != null) {
                    view!!.onError(apiError.errorMessage)
                }
            }
        })
    }

    /** Token login on a start with a saved token; a failure goes to onAutoLoginFailed. */
    fun loginWithToken(token: String, openType: String) {
        AccountApi.loginWithAuthToken(token, openType, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // openType and authLogin change only on success, so a failed auto-login leaves the
                // previous state as it was.
                this@LoginPresenter.openType = openType
                authLogin = true
                response = result
                view?.onAccountLoginSuccess()
            }

            override fun onFailed(apiError: ApiError) {
                view?.onAutoLoginFailed(apiError.errorMessage)
            }
        }, false)
    }

    /** Registers with e-mail, password and the e-mail code; the reply logs in like loginByName. */
    fun register(email: String, password: String, code: String?, referrer: String?) {
        val params = HashMap<String, String?>()
        params["email"] = email
        params["password"] = SdkUtils.digest(password)
        params["code"] = code
        // Unlike loginByName, no prereg flag is added; the reply goes through loginReply with
        // openType "13".
        post("/v1/user/registerByMail", params, loginReply("13"))
    }

    /** Logs in with an e-mail and the code sent to it. */
    fun verifyCode(email: String, code: String) {
        AccountApi.loginWithCode(email, code, loginReply("13"), false)
    }

    /**
     * Activates the logged-in user; the reply (LoginData with needActive off) replaces the stored
     * one. A refused code reaches the invite page as an "action.active_invite_code" event.
     */
    fun submitInviteCode(inviteCode: String) {
        post("/v1/user/activeByInviteCode", mapOf("inviteCode" to inviteCode), object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                response = result
                // openType and authLogin are left as they were, so saveUserData stores the new
                // reply under the earlier login kind.
                view?.onAccountLoginSuccess()
            }

            override fun onFailed(apiError: ApiError) {
                // The failure bypasses the view and reaches InviteCodeFragment through EventBus,
                // which shows it only while that fragment is started.
                EventBus.getDefault().post(InviteCodeEvent("action.active_invite_code", apiError.errorMessage))
            }
        })
    }

    /**
     * Used by register and verifyCode. Each call builds a fresh callback, and unlike the other
     * callbacks it records no LoginStats.
     */
    private fun loginReply(type: String) = object : ApiCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            openType = type
            response = result
            view?.onAccountLoginSuccess()
        }

        override fun onFailed(apiError: ApiError) {
            view?.onError(apiError.errorMessage)
        }
    }
}
