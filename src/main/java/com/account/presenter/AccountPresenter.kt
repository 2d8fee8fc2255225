/*
 * Turns account API calls into view callbacks: each public method starts one AccountApi request
 * and passes its success or failure to the attached AccountView. The view is reached through a
 * null-safe call when the callback fires, so a result that arrives with no view attached is
 * dropped. Only the token login shows and closes the loading dialog.
 */
package com.account.presenter

import org.json.JSONObject

/**
 * 登录注册 Presenter。
 * 管理登录、token 登录、发送验证码等业务逻辑。
 */
class AccountPresenter(view: AccountView) : BasePresenter<AccountPresenter.AccountView?>(view) {

    /**
     * Each failure callback receives the ApiError message, which may be null.
     */
    interface AccountView {
        fun onCodeLoginFailed(message: String?)
        fun onLoginSuccess()
        fun onLoginFailed(message: String?)
        fun onCodeSent(email: String, type: Int)
        fun onCodeFailed(email: String, type: Int, message: String?)
    }

    fun loginWithCode(account: String, code: String) {
        // The returned JSON is ignored on success, and a failure goes to onCodeLoginFailed rather
        // than onLoginFailed.
        AccountApi.loginWithCode(account, code, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onCodeLoginFailed(error.message)
            }
        })
    }

    fun loginWithAuthToken(authToken: String, openType: String) {
        // The dialog opens before the request and is closed on both paths: plainly on success, and
        // with the error message on failure.
        LoadingDialog.show()
        AccountApi.loginWithAuthToken(authToken, openType, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoadingDialog.dismiss()
                view?.onLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                LoadingDialog.dismissWithMessage(error.message)
                view?.onLoginFailed(error.message)
            }
        })
    }

    fun sendEmailCode(email: String, type: Int) {
        // The callback captures email and type and echoes them back, so the view can tell which
        // request finished.
        AccountApi.sendEmailCode(email, type, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onCodeSent(email, type)
            }

            override fun onFailed(error: ApiError) {
                view?.onCodeFailed(email, type, error.message)
            }
        })
    }
}
