package com.account.presenter

import com.torrora.android.sdk.manager.LoginInfoManager
import org.json.JSONObject

/**
 * Account calls to the backend (LoginApi joins here). A login reply is saved in UserSession
 * before the callback runs, unless the caller saves it itself (save = false, as LoginPresenter).
 */
object AccountApi {
    /** E-mail + code login; the session is saved with open type "13". */
    @JvmStatic
    fun loginWithCode(email: String, code: String, callback: ApiCallback<JSONObject>, save: Boolean = true) {
        post("/v1/user/loginByMailCode", mapOf("email" to email, "code" to code), if (save) saving("13", false, callback) else callback)
    }

    /** Login with a saved token; the uid is the history entry's that holds this token. */
    @JvmStatic
    fun loginWithAuthToken(authToken: String, openType: String, callback: ApiCallback<JSONObject>, save: Boolean = true) {
        val uid = LoginInfoManager.getLoginInfoList()?.lastOrNull { it.authToken == authToken }?.uid
            ?: AccountStore.getLastLoginInfo().lastUid
        post("/v1/user/loginByToken", mapOf("uid" to uid, "authToken" to authToken), if (save) saving(openType, true, callback) else callback)
    }

    /** type: 1 register, 2 login, 3 bind, 4 reset password. */
    @JvmStatic
    fun sendEmailCode(email: String, type: Int, callback: ApiCallback<JSONObject>) {
        post("/v1/user/sendMailCode", mapOf("email" to email, "type" to type), callback)
    }

    @JvmStatic
    fun changePassword(oldPassword: String, newPassword: String, callback: ApiCallback<JSONObject>) {
        post(
            "/v1/auth/changePassword",
            mapOf("oldPassword" to SdkUtils.digest(oldPassword), "newPassword" to SdkUtils.digest(newPassword)),
            callback
        )
    }

    /** Reads the logged-in user (data: UserData) and refreshes the session with it. */
    @JvmStatic
    fun fetchAccountInfo(callback: ApiCallback<JSONObject>) {
        post("/v1/auth/getUserInfo", null, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                UserSession.checkUserInfo(result.optString("data"))
                callback.onSuccess(result)
            }

            override fun onFailed(error: ApiError) = callback.onFailed(error)
        })
    }

    /** Refreshes the logged-in user's data; does nothing without a user. */
    @JvmStatic
    fun refresh() {
        if (!UserSession.isLoggedIn()) return
        fetchAccountInfo(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {}
            override fun onFailed(error: ApiError) {}
        })
    }

    private fun saving(openType: String, authLogin: Boolean, callback: ApiCallback<JSONObject>) =
        object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                UserSession.save(result.optString("data"), openType, authLogin)
                callback.onSuccess(result)
            }

            override fun onFailed(error: ApiError) = callback.onFailed(error)
        }
}
