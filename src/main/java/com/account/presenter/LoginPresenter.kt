package com.account.presenter

import com.google.gson.Gson
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.LoginData
import org.json.JSONObject

/**
 * Presenter for the login flows. Each request stores the server reply in response and reports to
 * the view, which is null-checked because it may be gone.
 */
class LoginPresenter(view: LoginView) : BasePresenter<LoginPresenter.LoginView?>(view) {
    interface LoginView {
        fun onSuccess2()
        fun onError(code: String?)
        fun onEmailCodeSent(email: String?, type: Int)
        fun onEmailCodeFailed(email: String?, type: Int, error: String?)
    }

    var response: JSONObject? = null
    var openType = ""

    // 记录三方登录信息
    private var otherAccountName = ""
    private var userOpenId = ""
    private var accessToken = ""
    private var appToken = ""

    /**
     * Returns "" when no reply is stored, when the data field does not parse (the error is
     * swallowed), or when it has no uid.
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
        // prereg=1 is sent only when PreRegisterUtils says so for SDKImpl.F1L.OQW().DWZ(). The
        // other login requests repeat the same check.
        if (PreRegisterUtils.isPreRegister(
                SDKImpl.F1L.OQW().DWZ()
            )
        ) params["prereg"] = "1"

        post("/v1/user/registerVisitor", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // openType is set only on success, so a failed request leaves the previous value
                // in place for saveUserData.
                openType = "1"
                response = result
                LoginStats.registerSuccess()
                if (view != null) {
                    view!!.onSuccess2()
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
     * openType current at the time of the call.
     */
    fun saveUserData() {
        if (response != null) {
            val data = response!!.optString("data")
            UserSession.save(data, openType)
        }
    }

    fun loginByOtherSdk(
        openType: String,
        userOpenId: String,
        otherAccountName: String?,
        accessToken: String,
        appToken: String
    ) {
        // The fields are stored before the request goes out, so they describe the latest attempt
        // even if it fails.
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
        // For "21" and "27" the appToken value is moved to mac_key or code_verifier and appToken
        // is sent empty. "17" keeps appToken and adds oauthType.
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
                SDKImpl.F1L.OQW().DWZ()
            )
        ) params["prereg"] = "1"
        post("/v1/user/userLoginByOtherSdk", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                response = result
                LoginStats.otherLoginSuccess(openType)
                if (view != null) {
                    view!!.onSuccess2()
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
        // The password leaves this method only as InternalUtils.digest output.
        params["password"] = InternalUtils.digest(password)
        if (PreRegisterUtils.isPreRegister(
                SDKImpl.F1L.OQW().DWZ()
            )
        ) params["prereg"] = "1"

        post("/v1/user/loginByName", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                openType = "13"
                response = result
                LoginStats.nameLoginSuccess()
                if (view != null) {
                    view!!.onSuccess2()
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

    /**
     * Leaves response and openType untouched. The email and type are handed back so the view can
     * tell which request answered.
     */
    fun sendEmailCode(email: String, type: Int) {
        LoginApi.sendEmailCode(email, type, object : ApiCallback<JSONObject> {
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
        LoginStats.resetStart()
        val params = HashMap<String, String?>()
        params["email"] = email
        params["code"] = verifyNumber
        params["newPassword"] = InternalUtils.digest(newPassword)

        post("/v1/user/findPassByEmail", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoginStats.resetSuccess()
                // A successful reset is treated like a name login: openType becomes "13" and the
                // reply is kept for saveUserData.
                openType = "13"
                response = result
                if (view != null) {
                    view!!.onSuccess2()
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
}
