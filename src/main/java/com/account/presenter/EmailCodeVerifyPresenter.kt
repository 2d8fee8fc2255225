/*
 * Checks a code sent by email by posting the address, the code and a fixed sendType to the
 * ckMailCode endpoint, then tells the view whether the check passed or failed.
 */
package com.account.presenter

import org.json.JSONObject

class EmailCodeVerifyPresenter(view: EmailCodeVerifyView) : EmailCodePresenter(view) {

    interface EmailCodeVerifyView : EmailCodeView {
        fun onVerifySuccess()
        fun onVerifyFailed(msg: String)
    }

    fun verifyEmailCode(email: String, code: String) {
        val params = HashMap<String, Any?>()
        params["email"] = email
        params["code"] = code
        // sendType is always 3 for calls made through this method.
        params["sendType"] = 3
        HttpClient.post("/v1/user/ckMailCode", params, object : ApiCallback<JSONObject> {
            // view() is typed as the base view, so it is cast to the verify view; a null view
            // skips the callback.
            override fun onSuccess(result: JSONObject) {
                (view() as EmailCodeVerifyView?)?.onVerifySuccess()
            }

            override fun onFailed(error: ApiError) {
                (view() as EmailCodeVerifyView?)?.onVerifyFailed(error.message)
            }
        })
    }
}
