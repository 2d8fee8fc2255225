/*
 * Checks the e-mail and password typed into the child form and hands them to the host's
 * loginWithPassword; the register and forgot-password links also go to the host. The host is found
 * through the parent page's flowCallback. If the fragment is not nested in a BaseLoginFragment,
 * every action does nothing.
 */
package com.account.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.torrelia.npqo.ToastHelper
import com.torrora.android.sdk.R

/** The e-mail + password tab of a login page, with the register and forgot-password links. */
class EmailPasswordLoginFragment : Fragment() {
    /**
     * Looked up on each click rather than cached, so it follows the parent's current callback.
     */
    private fun host(): LoginFlowCallback? = (parentFragment as? BaseLoginFragment)?.flowCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.gs_child_fragment_email_login, container, false)
        val emailField = EmailField(root, requireActivity())
        val passwordInput = root.findViewById<EditText>(R.id.et_password)
        root.findViewById<View>(R.id.tv_register).setOnClickListener { host()?.goToRegister() }
        root.findViewById<View>(R.id.tv_forgot).setOnClickListener { host()?.goToResetPassword() }
        root.findViewById<View>(R.id.btn_login).setOnClickListener(WrappedClickListener {
            // With a LoginFragment parent whose checkAgreementAccepted returns true, the click
            // stops here. With any other parent, this check is skipped.
            if ((parentFragment as? LoginFragment)?.checkAgreementAccepted() == true) return@WrappedClickListener
            val email = emailField.email
            // EmailField has already shown a toast when it returns empty.
            if (email.isEmpty()) return@WrappedClickListener
            val password = passwordInput.text.toString()
            // For example, a 5-character password fails the 6..20 length rule and only gets a
            // toast.
            if (!EmailValidator.isValidPassword(password)) {
                ToastHelper.showToast(activity, R.string.gs_common_error_password_invalid)
                return@WrappedClickListener
            }
            host()?.loginWithPassword(email, password)
        })
        return root
    }
}
