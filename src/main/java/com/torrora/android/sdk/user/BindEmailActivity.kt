/*
 * Drives the bind screen through a LoginFormController bound to the bind layout. The next button
 * asks AccountApi for a code and either starts the resend countdown or resets the send button. The
 * submit button posts the filled form. On success the reply's data goes to UserSession before the
 * result is set and the screen finishes.
 */
package com.torrora.android.sdk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.account.presenter.AccountApi
import com.account.presenter.ApiCallback
import com.account.presenter.ApiError
import com.account.presenter.LoginFormController
import com.account.presenter.SdkUtils
import com.account.presenter.UserSession
import com.account.presenter.post
import com.torrelia.npqo.ToastHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import org.json.JSONObject

/**
 * A guest binds an e-mail: code (type 3) to the e-mail, then e-mail, code and password to
 * /v1/auth/bindMail. Success takes the bound user into the session and finishes with RESULT_OK
 * for request 507.
 */
class BindEmailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_bind_email)
        findViewById<View>(R.id.ib_back).setOnClickListener { finish() }
        val form = LoginFormController(this, findViewById(R.id.ll_bind_email))
        form.setNextListener {
            AccountApi.sendEmailCode(form.getEmail(), 3, object : ApiCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    ToastHelper.show(this@BindEmailActivity, R.string.gs_common_msg_send_code_successful)
                    form.startCountdown(60)
                }

                override fun onFailed(error: ApiError) {
                    ToastHelper.show(this@BindEmailActivity, error.message)
                    // Resetting lets the user ask for a code again after a failed send.
                    form.resetSendCode()
                }
            })
        }
        form.setSubmitListener {
            val email = form.getEmail()
            // Each empty field ends the submit with no request sent.
            if (email.isEmpty()) return@setSubmitListener
            val code = form.getCode()
            if (code.isEmpty()) return@setSubmitListener
            val password = form.getPassword()
            if (password.isEmpty()) return@setSubmitListener
            // The password goes out as SdkUtils.digest of the typed text, not the text itself.
            val params = mapOf("email" to email, "code" to code, "password" to SdkUtils.digest(password))
            post("/v1/auth/bindMail", params, object : ApiCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    // The reply's data field, read as a string, updates the session before the
                    // result is set.
                    UserSession.checkUserInfo(result.optString("data"))
                    setResult(RESULT_OK)
                    finish()
                }

                // On failure the screen stays open with the form as filled, so the user can submit
                // again.
                override fun onFailed(error: ApiError) {
                    ToastHelper.show(this@BindEmailActivity, error.message)
                }
            })
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // The opening activity gets the outcome in onActivityResult under request code 507.
            activity.startActivityForResult(Intent(activity, BindEmailActivity::class.java), 507)
        }
    }
}
