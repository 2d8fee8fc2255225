package com.account.presenter

import org.json.JSONObject

abstract class EmailCodePresenter(view: EmailCodeView) : BasePresenter<EmailCodePresenter.EmailCodeView?>(view) {
    fun sendEmailCode(email: String, codeType: Int) {
        AccountApi.sendEmailCode(email, codeType, object : ApiCallback<JSONObject> {
            fun onResult(result: JSONObject) {
                // The view is read once into a local, so nothing is notified when it is null.
                val v: EmailCodeView? = view
                v?.onCodeSent(email, codeType)
            }

            override fun onFailed(error: ApiError) {
                val v: EmailCodeView? = view
                v?.onCodeError(email, codeType, error.message)
            }

            override fun onSuccess(o: JSONObject) {
                onResult(o as JSONObject)
            }
        })
    }

    interface EmailCodeView {
        fun onCodeSent(email: String, codeType: Int)
        fun onCodeError(email: String, codeType: Int, error: String)
    }
}
