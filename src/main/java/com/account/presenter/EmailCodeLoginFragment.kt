/*
 * Builds the email and verification-code login screen, prefills the email from saved login history
 * and wires up its buttons. The send-code button is wrapped in a CountdownButton whose state
 * follows InviteCodeEvent messages from the EventBus, which arrive only between onStart and
 * onStop. Code sending and the final login check both go to the parent BaseLoginFragment's
 * flowCallback, and this fragment only collects and checks the inputs.
 */
package com.account.presenter

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.bean.InitData
import com.torrelia.npqo.ToastHelper

/**
 * Child screen for email plus one-time-code login. Register, forgot-password, code sending and
 * login all go through the parent BaseLoginFragment's flowCallback, so without such a parent
 * these clicks do nothing.
 */
class EmailCodeLoginFragment : Fragment() {
    private var emailField: EmailField? = null
    private var loginButton: TextView? = null
    /**
     * Filled once in bindViews with the stored history accounts that pass email validation, and
     * only the first entry is used.
     */
    private val historyEmails: MutableList<String> = ArrayList()

    //验证码输入框
    private var codeInput: EditText? = null
    private var sendCodeButton: Button? = null
    /**
     * Owns the click handling of the send-code button. It is stopped in onDestroy so a running
     * countdown does not outlive the fragment.
     */
    private var sendCodeCountdown: CountdownButton? = null
    private var clearCodeIcon: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.gs_child_fragment_email_code_login, container, false)
        bindViews(root)
        bindLoginClick()
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        sendCodeCountdown?.stop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: InviteCodeEvent) {
        // Failure resets the countdown so the user can ask again. Success shows a toast and starts
        // the countdown, labelled with the send-code string.
        if (event.action == "send_code.failed") {
            sendCodeCountdown?.reset()
        } else if (event.action == "send_code.success") {
            ToastHelper.showToast(
                activity, R.string.gs_common_msg_send_code_successful
            )
            sendCodeCountdown?.start(getString(R.string.gs_common_btn_send_code))
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so events arrive only while the screen
        // is visible, and they are delivered on the main thread.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    private fun bindViews(root: View) {
        if (root.findViewById<EditText?>(R.id.et_email) != null) {
            // EmailField is created only when the layout has an et_email field and the fragment is
            // attached to an activity, and otherwise the email reads as empty.
            activity?.let { emailField = EmailField(root, it) }
        }
        root.findViewById<TextView?>(R.id.tv_register)?.setOnClickListener(WrappedClickListener {
            (parentFragment as? BaseLoginFragment)?.flowCallback?.goToRegister()
        })
        root.findViewById<TextView?>(R.id.tv_forgot)?.setOnClickListener(WrappedClickListener {
            (parentFragment as? BaseLoginFragment)?.flowCallback?.goToResetPassword()
        })
        loginButton = root.findViewById<TextView?>(R.id.btn_login)
        codeInput = root.findViewById<EditText?>(R.id.et_code)
        clearCodeIcon = root.findViewById<ImageView?>(R.id.iv_code_clear)
        sendCodeButton = root.findViewById<Button?>(R.id.btn_code_send)?.also { button ->
            sendCodeCountdown = CountdownButton(button, WrappedClickListener {
                // An empty or missing email sends no request.
                val email = emailField?.email ?: ""
                if (email.isNotEmpty()) {
                    (parentFragment as? BaseLoginFragment)?.flowCallback?.sendVerifyCode(
                        email, 6
                    )
                }
            })
        }
        clearCodeIcon?.setOnClickListener {
            codeInput?.apply {
                setText("")
            }
        }

        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The clear icon is shown only while the code field has text.
            override fun afterTextChanged(s: Editable?) {
                val inputStr = s?.toString()
                if ("" != inputStr) {
                    clearCodeIcon?.visibility = View.VISIBLE
                } else {
                    clearCodeIcon?.visibility = View.GONE
                }
            }

        })
        // When email login is turned off, the login button is hidden, and if the app ships a
        // drawable named bg_automatic_hw, it becomes the frame background.
        if (!InitData.showEmailLogin) {
            loginButton?.visibility = View.GONE
            val tmpBgId: Int =
                resources.getIdentifier(
                    "bg_automatic_hw",
                    "drawable",
                    requireActivity().packageName
                )
            // getIdentifier returns 0 when no such drawable exists, so in that case the background
            // is left unchanged.
            if (tmpBgId != 0) {
                val view: FrameLayout? = root.findViewById(R.id.frame_login)
                if (view != null) {
                    view.setBackgroundResource(tmpBgId)
                }
            }
        }
        // History entries that fail EmailValidator are dropped, and with none left the email field
        // keeps whatever the layout set.
        for (historyEmail in AccountStore.getLastLoginInfo().historyAccount) {
            if (EmailValidator.isValidEmail(historyEmail)) {
                historyEmails.add(historyEmail)
            }
        }
        if (historyEmails.size > 0) {
            val etEmail = root.findViewById<EditText>(R.id.et_email)
            if (etEmail != null) {
                etEmail.setText(historyEmails[0])
            }
        }
    }

    private fun bindLoginClick() {
        loginButton?.setOnClickListener(WrappedClickListener {
            // When the parent is a LoginFragment and checkAgreementAccepted returns true, the
            // click ends here without logging in.
            if (parentFragment is LoginFragment && (parentFragment as LoginFragment).checkAgreementAccepted()) return@WrappedClickListener
            Log.d("GSChildEmailCodeLogin", "setOnClickListener")
            // An empty email aborts silently, while an empty code shows a toast before aborting.
            val email = emailField?.email ?: ""
            if (email.isEmpty()) {
                Log.d("GSChildEmailCodeLogin", "email.isEmpty")
                return@WrappedClickListener
            }
            val code = codeInput?.text.toString()
            if (code.isEmpty()) {
                ToastHelper.showToast(activity, R.string.gs_common_error_code_empty)
                Log.d("GSChildEmailCodeLogin", "code.isEmpty")
                return@WrappedClickListener
            }
            Log.d("GSChildEmailCodeLogin", "emailCodeLogin")
            (parentFragment as? BaseLoginFragment)?.flowCallback?.checkVerifyCode(
                email, code
            )
        })
    }

    companion object
}
