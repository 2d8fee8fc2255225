/*
 * Connects AccountApi's account read and token login to an AuthView. Each call gives AccountApi a
 * callback that passes success, or the error message, on to the view. Once onDestroy has cleared
 * the view, these callbacks do nothing.
 */
package com.account.presenter

import org.json.JSONObject

class AuthPresenter(view: AuthView) : BasePresenter<AuthPresenter.AuthView>(view) {
    /**
     * By the time onAccountLoaded runs, AccountApi has already passed the reply's data to
     * UserSession.checkUserInfo.
     */
    fun fetchAccount() {
        AccountApi.fetchAccountInfo(object : ApiCallback<JSONObject>{
            override fun onSuccess(result: JSONObject) {
                onResult(result)
            }
            fun onResult(result: JSONObject) {
                view?.onAccountLoaded()
            }

            override fun onFailed(error: ApiError) {
                // The message may be null; AuthView accepts String? for that reason.
                view?.onAccountError(error.message)
            }
        })
    }

    /**
     * save keeps its default, so AccountApi stores the session in UserSession before
     * onLoginSuccess runs.
     */
    fun loginWithToken(token: String, openType: String) {
        AccountApi.loginWithAuthToken(token, openType, object : ApiCallback<JSONObject>{
            override fun onSuccess(result: JSONObject) {
                onResult(result)
            }
            fun onResult(result: JSONObject) {
                view?.onLoginSuccess()
            }
            override fun onFailed(error: ApiError) {
                view?.onLoginError(error.message)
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
