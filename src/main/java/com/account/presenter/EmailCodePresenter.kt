/*
 * Requests an email code through AccountApi and hands the outcome to the view, echoing the email
 * and code type so the view can match the result to its request.
 */
package com.account.presenter

import org.json.JSONObject

abstract class EmailCodePresenter(view: EmailCodeView) : BasePresenter<EmailCodePresenter.EmailCodeView?>(view) {
    fun sendEmailCode(email: String, codeType: Int) {
        AccountApi.sendEmailCode(email, codeType, object : ApiCallback<JSONObject> {
            fun onResult(result: JSONObject) {
                view?.onCodeSent(email, codeType)
            }

            override fun onFailed(error: ApiError) {
                view?.onCodeError(email, codeType, error.message)
            }

            // The response body is ignored; any success just reports the code as sent.
            override fun onSuccess(result: JSONObject) {
                onResult(result)
            }
        })
    }

    interface EmailCodeView {
        fun onCodeSent(email: String, codeType: Int)
        fun onCodeError(email: String, codeType: Int, error: String)
    }
}
