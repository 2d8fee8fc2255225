/*
 * Drives an email login form inside parentView. The views are looked up once, what is typed is
 * restricted and watched, the clear and eye icons are toggled, and clicks are routed to listeners
 * the owner sets. The constructor must run initViews before setupListeners and before the
 * CountdownButton is built, because both use the looked-up views and the button is dereferenced
 * with !!. Owners read values through getEmail, getPassword and getCode, which show a toast and
 * return "" when the text fails EmailValidator; getCode can instead return a fixed code. The
 * send-code click goes through onEmailClick to nextListener, while submit forwards straight to
 * submitListener.
 */
package com.account.presenter

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrelia.npqo.ToastHelper
import java.lang.ref.WeakReference

class LoginFormController(
    private val activity: Activity?,
    private val parentView: View
) {
    
    // UI components
    private var emailRow: LinearLayout? = null
    private var codeRow: LinearLayout? = null
    private var passwordRow: LinearLayout? = null
    private var emailInput: EditText? = null
    private var passwordInput: EditText? = null
    private var codeInput: EditText? = null
    private var emailClearIcon: ImageView? = null
    private var passwordClearIcon: ImageView? = null
    private var passwordEyeIcon: ImageView? = null
    private var submitButton: Button? = null
    private var sendCodeButton: Button? = null
    
    /**
     * Wraps sendCodeButton. Its click runs onEmailClick, and startCountdown and resetSendCode
     * drive it.
     */
    private var sendCodeCountdown: CountdownButton? = null

    // State
    private var codeLoginMode = false
    private var submitListener: View.OnClickListener? = null
    private var nextListener: View.OnClickListener? = null
    
    /**
     * Toasts get the activity through this reference, and get() can return null, so toast calls
     * may receive null.
     */
    private val activityRef: WeakReference<Activity?> = WeakReference(activity)
    
    init {
        initViews()
        setupListeners()
        // sendCodeButton!! throws if the layout has no btn_send_code view.
        sendCodeCountdown = CountdownButton(sendCodeButton!!, WrappedClickListener(View.OnClickListener { view ->
            onEmailClick(view)
        }))
    }
    
    private fun initViews() {
        emailRow = parentView.findViewById(R.id.ll_email)
        codeRow = parentView.findViewById(R.id.ll_code)
        passwordRow = parentView.findViewById(R.id.ll_password)
        emailInput = parentView.findViewById(R.id.et_email)
        passwordInput = parentView.findViewById(R.id.et_password)
        codeInput = parentView.findViewById(R.id.et_code)
        emailClearIcon = parentView.findViewById(R.id.iv_email_clear)
        passwordClearIcon = parentView.findViewById(R.id.iv_password_clear)
        passwordEyeIcon = parentView.findViewById(R.id.iv_password_eye)
        submitButton = parentView.findViewById(R.id.btn_submit)
        sendCodeButton = parentView.findViewById(R.id.btn_send_code)
    }
    
    /**
     * Both text fields use CodeInputFilter. LengthFilter caps the password at 20 characters and
     * the email at 100.
     */
    private fun setupListeners() {
        // Input filters
        passwordInput?.filters = arrayOf(CodeInputFilter.create(), InputFilter.LengthFilter(20))
        emailInput?.filters = arrayOf(CodeInputFilter.create(), InputFilter.LengthFilter(100))
        
        // Email input listener
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // The clear icon is shown exactly when the email field holds text, and checkFormValid
            // runs on every change.
            override fun afterTextChanged(s: Editable) {
                if ("" != getEmailInput()?.text.toString()) {
                    emailClearIcon?.visibility = View.VISIBLE
                } else {
                    emailClearIcon?.visibility = View.GONE
                }
                checkFormValid()
            }
        })
        
        emailInput?.setOnClickListener { view: View? ->
        }
        emailClearIcon?.setOnClickListener { view: View? ->
            emailInput?.setText("")
        }
        
        // Password input listener
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Remove Chinese characters
                if (s.isNotEmpty()) {
                    // From the end, so a deletion does not shift the characters still to check.
                    for (i in s.length - 1 downTo 0) {
                        val c = s[i]
                        // The range 0x4E00 to 0x9FFF is the Unicode CJK Unified Ideographs block.
                        // For "ab中c", the loop deletes 中 at i=2 and leaves "abc". Each deletion
                        // edits s in place, which makes Android run this watcher again on the
                        // shorter text.
                        if (c.code >= 0x4E00 && c.code < 0xA000) {
                            s.delete(i, i + 1)
                        }
                    }
                }
                
                // The field is read after the deletions, so text made only of removed characters
                // counts as empty and hides the icons.
                if ("" != passwordInput?.text.toString()) {
                    // While codeLoginMode is true, the eye icon's visibility is left alone and
                    // only the clear icon is toggled.
                    if (!codeLoginMode) {
                        passwordEyeIcon?.visibility = View.VISIBLE
                    }
                    passwordClearIcon?.visibility = View.VISIBLE
                } else {
                    if (!codeLoginMode) {
                        passwordEyeIcon?.visibility = View.GONE
                    }
                    passwordClearIcon?.visibility = View.GONE
                }
                checkFormValid()
            }
        })
        
        passwordEyeIcon?.setOnClickListener { view: View? ->
            if (passwordInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
                passwordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Puts the cursor back at the end of the text after the switch.
                passwordInput?.text?.let { passwordInput?.setSelection(it.length) }
                passwordEyeIcon?.setImageResource(R.drawable.hw_eye_open)
            } else {
                passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
                passwordInput?.text?.let { passwordInput?.setSelection(it.length) }
                passwordEyeIcon?.setImageResource(R.drawable.hw_eye_close)
            }
        }
        
        passwordClearIcon?.setOnClickListener { view: View? ->
            passwordInput?.setText("")
        }
        
        // Code input listener
        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                checkFormValid()
            }
        })
        
        // No validation happens here. The click is forwarded whatever the form holds.
        submitButton?.setOnClickListener { view: View? ->
            submitListener?.onClick(view)
        }
    }
    
    fun setSubmitListener(listener: View.OnClickListener?) {
        submitListener = listener
    }

    fun setNextListener(listener: View.OnClickListener?) {
        nextListener = listener
    }
    
    fun getEmailInput(): EditText? = emailInput
    
    /**
     * Returns "" after a toast when the text is not a valid email, so callers must treat "" as a
     * rejection; getPassword follows the same pattern.
     */
    fun getEmail(): String {
        var email = emailInput?.text.toString()
        if (!EmailValidator.isValidEmail(email)) {
            ToastHelper.showToast(activityRef.get(),
                getStringById(R.string.gs_common_error_email_invalid)
            )
            email = ""
        }
        return email
    }
    
    fun getPassword(): String {
        var password = passwordInput?.text.toString()
        if (!EmailValidator.isValidPassword(password)) {
            ToastHelper.showToast(activityRef.get(),
                getStringById(R.string.gs_common_error_password_invalid)
            )
            password = ""
        }
        return password
    }
    
    fun getCode(): String {
        // A valid code is returned as typed. Otherwise, when closeBdMailVerify is set, "000000" is
        // returned with no toast. Failing that, an empty field gets the empty-code toast and any
        // other text gets the invalid-code toast, and both return "". For example, "12" with the
        // flag off shows the invalid-code toast and returns "".
        return if (codeInput == null || !EmailValidator.isValidCode(codeInput?.text.toString())) {
            // The !! throws if no init data is loaded, but it is only reached when the code is
            // invalid.
            if (UserSession.getInitData()!!.productConfig.closeBdMailVerify) {
                "000000"
            } else {
                if (codeInput?.text.toString().isEmpty()) {
                    ToastHelper.showToast(activityRef.get(),
                        getStringById(R.string.gs_common_error_code_empty)
                    )
                } else {
                    ToastHelper.showToast(activityRef.get(),
                        getStringById(R.string.gs_common_error_code_invalid)
                    )
                }
                ""
            }
        } else codeInput?.text.toString()
    }
    
    fun clearInputs() {
        passwordInput?.setText("")
        emailInput?.setText("")
        codeInput?.setText("")
    }
    
    /**
     * A view missing from the layout counts as valid, and the code counts as valid while its row
     * is GONE. For example, with the code row GONE, a valid email and a valid password return true
     * whatever the code field holds.
     */
    private fun checkFormValid(): Boolean {
        val emailValid = emailInput == null || EmailValidator.isValidEmail(emailInput?.text.toString())
        val passwordValid = passwordInput == null || EmailValidator.isValidPassword(passwordInput?.text.toString())
        val codeValid = codeInput == null || (codeRow?.visibility == View.GONE) || EmailValidator.isValidCode(codeInput?.text.toString())
        
        return emailValid and passwordValid and codeValid
    }
    
    /**
     * Uses the SDK context, so strings resolve even after activityRef has been cleared.
     */
    private fun getStringById(resId: Int): String {
        return SDKImpl.getInstance().context.resources.getString(resId)
    }
    
    /**
     * getEmail shows the invalid-email toast itself. A bad address therefore stops here with that
     * toast and nextListener is not called; with no email view, the click always passes through.
     */
    private fun onEmailClick(view: View?) {
        if (emailInput != null && !EmailValidator.isValidEmail(getEmail())) {
            return
        }
        nextListener?.onClick(view)
    }

    /**
     * The label comes from the activity, and with a null activity an empty label is passed along
     * with seconds.
     */
    fun startCountdown(seconds: Int) {
        sendCodeCountdown?.start(
            activity?.getString(R.string.gs_common_btn_send_code) ?: "",
            seconds
        )
    }

    /**
     * Stops the countdown before restoring the label from the SDK context and enabling the button
     * again.
     */
    fun resetSendCode() {
        sendCodeCountdown?.reset()
        sendCodeButton?.text = getStringById(R.string.gs_common_btn_send_code)
        sendCodeButton?.isEnabled = true
    }
}
