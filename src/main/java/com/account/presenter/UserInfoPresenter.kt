package com.account.presenter

import com.torrora.android.sdk.http.bean.UserData
import org.json.JSONObject

class UserInfoPresenter(view: UserInfoView) : BasePresenter<UserInfoPresenter.UserInfoView?>(view) {
    fun fetchUserInfo() {
        // With no current user no request is sent, and the view gets "not login" instead.
        val user: UserData? = UserSession.getUserData()
        if (user != null) {
            val queryParams: MutableMap<String, Any> = HashMap()
            queryParams["uid"] = user.uid
            HttpClient.post(
                "/v1/auth/getUserInfo",
                queryParams,
                object : ApiCallback<JSONObject> {
                    fun onResult(r: JSONObject) {
                        // Only the "data" field is checked. When it is rejected, the whole
                        // response text is passed to the view as the error.
                        if (UserSession.checkUserInfo(r.optString("data"))) {
                            val v: UserInfoView? = view
                            v?.onUserInfoValid()
                        } else {
                            val v: UserInfoView? = view
                            v?.onUserInfoError(r.toString())
                        }
                    }

                    override fun onSuccess(o: JSONObject) {
                        onResult(o as JSONObject)
                    }

                    override fun onFailed(error: ApiError) {
                        val v: UserInfoView? = view
                        v?.onUserInfoError(error.message)
                    }
                })
        } else {
            val v: UserInfoView? = view
            v?.onUserInfoError("not login")
        }
    }

    interface UserInfoView {
        fun onUserInfoValid()
        fun onUserInfoError(error: String)
    }
}
