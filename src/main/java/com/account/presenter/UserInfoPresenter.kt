/*
 * Checks the logged-in user's info against the server: it reads the session user, posts its uid to
 * the user-info endpoint, and lets UserSession judge the returned data field. The view gets
 * onUserInfoValid only when that check passes; a missing session, a failed request or a rejected
 * payload all arrive as onUserInfoError with a text reason.
 */
package com.account.presenter

import com.torrora.android.sdk.http.bean.UserData
import org.json.JSONObject

class UserInfoPresenter(view: UserInfoView) : BasePresenter<UserInfoPresenter.UserInfoView?>(view) {
    fun fetchUserInfo() {
        val user: UserData? = UserSession.getUserData()
        if (user != null) {
            val queryParams: MutableMap<String, Any> = HashMap()
            queryParams["uid"] = user.uid
            HttpClient.post(
                "/v1/auth/getUserInfo",
                queryParams,
                object : ApiCallback<JSONObject> {
                    fun onResult(result: JSONObject) {
                        if (UserSession.checkUserInfo(result.optString("data"))) {
                            view?.onUserInfoValid()
                        } else {
                            // On rejection the whole response JSON is passed on as the error text.
                            view?.onUserInfoError(result.toString())
                        }
                    }

                    override fun onSuccess(result: JSONObject) {
                        onResult(result)
                    }

                    override fun onFailed(error: ApiError) {
                        view?.onUserInfoError(error.message)
                    }
                })
        } else {
            view?.onUserInfoError("not login")
        }
    }

    interface UserInfoView {
        fun onUserInfoValid()
        fun onUserInfoError(error: String)
    }
}
