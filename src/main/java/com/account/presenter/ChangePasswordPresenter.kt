/*
 * Sends an old and new password through AccountApi and passes the outcome to the attached view,
 * either as a plain success or as a failure carrying the error message.
 */
package com.account.presenter

import org.json.JSONObject

class ChangePasswordPresenter(view: ChangePasswordView): BasePresenter<ChangePasswordPresenter.ChangePasswordView>(view) {
    interface ChangePasswordView {
        fun onPasswordChanged()
        fun onPasswordChangeFailed(msg: String)
    }
    fun changePassword(oldPassword: String, newPassword: String) {
        AccountApi.changePassword(oldPassword, newPassword, object: ApiCallback<JSONObject>{
            override fun onSuccess(result: JSONObject) {
                // When view() returns null the outcome is dropped without notice.
                view()?.onPasswordChanged()
            }

            override fun onFailed(error: ApiError) {
                view()?.onPasswordChangeFailed(error.message)
            }
        })
    }
}
