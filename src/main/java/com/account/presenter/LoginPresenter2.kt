package com.account.presenter

import org.json.JSONObject

class LoginPresenter2(view: AuthView) : BasePresenter<LoginPresenter2.AuthView>(view) {
    /**
     * If the base view is null, every callback below is silently skipped.
     */
    private val getView: AuthView? get() = view as AuthView?

    fun fetchAccount() {
        AccountApi.fetchAccountInfo(object : ApiCallback<JSONObject>{
            override fun onSuccess(obj: JSONObject) {
                onResult(obj as JSONObject)
            }
            fun onResult(result: JSONObject) {
                getView?.onAccountLoaded()
            }

            override fun onFailed(error: ApiError) {
                // The message may be null; AuthView accepts String? for that reason.
                getView?.onAccountError(error.message)
            }
        })
    }

    fun loginWithToken(token: String, openType: String) {
        AccountApi.loginWithAuthToken(token, openType, object : ApiCallback<JSONObject>{
            override fun onSuccess(obj: JSONObject) {
                onResult(obj as JSONObject)
            }
            fun onResult(result: JSONObject) {
                getView?.onLoginSuccess()
            }
            override fun onFailed(error: ApiError) {
                getView?.onLoginError(error.message)
            }
        })
    }

    interface AuthView {
        fun onAccountLoaded()
        fun onLoginSuccess()
        fun onAccountError(message: String?)
        fun onLoginError(message: String?)
    }
}
