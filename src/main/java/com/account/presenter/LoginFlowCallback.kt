package com.account.presenter

/** Requests a login page sends to its host activity. */
interface LoginActions {
    fun loginAsGuest()
    fun loginWithThird(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String?)
    fun loginWithPassword(email: String, password: String)
    /** inviteCode carries the e-mail code the register form asked for. */
    fun register(email: String, password: String, inviteCode: String?, referrer: String?)
    fun sendVerifyCode(email: String, codeType: Int)
    /** Logs in with an e-mail and the code sent to it. */
    fun checkVerifyCode(email: String, code: String)
    fun resetPassword(email: String, code: String, password: String)
}

/** Page changes a login page asks its host for. */
interface LoginNavigator {
    fun goToLogin()
    fun goToRegister()
    fun goToResetPassword()
    fun goBack()
    /** Leaves the login screen; the game hears state 2. */
    fun exitLogin()
}

/** Outcomes of a third-party sign-in that the host reports. */
interface AuthEventListener {
    fun onLoginSuccess()
    fun onLoginCancel()
    fun showMessage(message: String?)
}

/** What InviteCodeFragment's host does with a code or an exit. */
interface InviteCodeListener {
    fun submitInviteCode(inviteCode: String)
    fun exitLogin()
}

/** Everything a login page may ask of its host; pages reach it as flowCallback. */
interface LoginFlowCallback : LoginActions, LoginNavigator, AuthEventListener, InviteCodeListener
