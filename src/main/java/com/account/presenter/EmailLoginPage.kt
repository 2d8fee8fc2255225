/*
 * The base start page inflates the login layout and shows or hides the guest button according to
 * showGuest. It nests an EmailPasswordLoginFragment in its container to hold the form itself.
 * Guest, exit and back all go to the flowCallback host, which performs the guest login or the
 * exit.
 */
package com.account.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.R

/** Start page with only the e-mail + password form (DefaultLoginPage adds the guest button). */
open class EmailLoginPage : BaseLoginFragment() {
    /**
     * Subclasses override this; it is read once, when the view is created.
     */
    protected open val showGuest = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.hw_fragment_login_page, container, false)
        // Exit reuses onBackPressed, so both lead to exitLogin.
        root.findViewById<View>(R.id.ib_exit).setOnClickListener { onBackPressed() }
        val guest = root.findViewById<View>(R.id.bottom_login_guest)
        guest.visibility = if (showGuest) View.VISIBLE else View.GONE
        guest.setOnClickListener { flowCallback?.loginAsGuest() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check keeps a child fragment restored after recreation from being added a second
        // time.
        if (childFragmentManager.findFragmentById(R.id.fl_container) == null) {
            // commitNow adds the child synchronously, so it exists as soon as the view is created.
            childFragmentManager.beginTransaction().add(R.id.fl_container, EmailPasswordLoginFragment()).commitNowAllowingStateLoss()
        }
    }

    /** Back or the exit button leaves the login screen. */
    override fun onBackPressed(): Boolean {
        flowCallback?.exitLogin()
        return true
    }
}
