/*
 * Hosts the SDK login flow in one activity. It swaps login pages in the qg_main_content container
 * and reports the outcome to SDKImpl through a QGUserHolder state code: 1 from
 * notifyGameAndFinish, 2 from exitLogin. At start, onCreate either shows only a loading view or
 * runs tryAutoLogin, which picks the login page, a passkey route, a token login or the auto-login
 * dialog. Pages call the LoginActions methods, which show loading and hand the work to
 * LoginPresenter. The presenter's callbacks dismiss loading and either navigate or go through
 * handleLoginSuccess, whose paths end in notifyGameAndFinish. autoLoginFragment, resetFragment and
 * the static pendingRedirect are shared across these paths, and the EventBus registration made in
 * onCreate is undone in onDestroy.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.account.presenter.AccountStore
import com.account.presenter.AutoLoginDialog
import com.account.presenter.AuthEventListener
import com.account.presenter.BaseFragment2
import com.account.presenter.BaseLoginFragment
import com.account.presenter.ConfirmLoginDialog
import com.account.presenter.DefaultLoginRouter
import com.account.presenter.InviteCodeEvent
import com.account.presenter.InviteCodeFragment
import com.account.presenter.LoadingDialog
import com.account.presenter.LoginActions
import com.account.presenter.LoginCallback
import com.account.presenter.LoginEvent
import com.account.presenter.LoginFlowCallback
import com.account.presenter.LoginNavigator
import com.account.presenter.LoginPresenter
import com.account.presenter.LoginUiConfig
import com.account.presenter.RedirectHelper
import com.account.presenter.RegisterFragment
import com.account.presenter.ResetOneFragment
import com.account.presenter.ResetPasswordFragment
import com.account.presenter.SmsLoginFragment
import com.account.presenter.TipsFragment
import com.account.presenter.UserSession
import com.gamecore.internal.BackPressHandler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.innerbean.HistoryLoginInfo
import com.torrora.android.sdk.innerbean.LastLoginInfo
import com.torrora.android.sdk.manager.LoginInfoManager
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.user.BindEmailActivity
import com.torrora.android.sdk.utils.log.QGLog
import com.torrelia.npqo.CommittingSuccessDialog
import com.torrelia.npqo.ToastHelper

/**
 * Serves as the view for LoginPresenter, as the listener for the auto-login dialog and as the
 * action, navigation and flow callback target for the hosted fragments, so pages reach the
 * presenter only through this activity.
 */
class HWLoginActivity : MvpBaseActivity<LoginPresenter>(),
    LoginPresenter.LoginView,
    AutoLoginDialog.AutoLoginListener,
    LoginActions,
    LoginNavigator,
    LoginFlowCallback,
    AuthEventListener,
    BackPressHandler.BackPressListener {
    /**
     * Set by obtainResetFragment; the dismiss listener in onEmailCodeSent reads it to hand the
     * email to the second reset page.
     */
    private var resetFragment: ResetPasswordFragment? = null
    /**
     * Read from the "autologin" extra with a default of true; tryAutoLogin skips every automatic
     * path when it is false.
     */
    private var autoLoginEnabled = true

    /**
     * Assigned only in showAutoLogin, so it stays null when no auto-login dialog was created;
     * handleLoginSuccess uses that to choose between the dialog's autoLogin() and the guest bind
     * check.
     */
    private var autoLoginFragment: AutoLoginDialog? = null

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    /**
     * The result is first forwarded to the page currently in the container, then request code 507
     * with RESULT_OK is also treated as a finished login and reported with state 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = getCurrentFragment()
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
        if ((507 == requestCode) && (RESULT_OK == resultCode)) {
            notifyGameAndFinish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoadingDialog.initState()
        // Registered before any page is shown so that subscriber methods can receive events posted
        // during the flow; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(R.layout.qg_activity_main)
        applyLoginBackground()
        // For example, start(activity, false) stores false here, so tryAutoLogin goes straight to
        // the login page even when the config allows auto login.
        this.autoLoginEnabled = intent.getBooleanExtra("autologin", true)
        val action = intent.getStringExtra("action")

        // With action "loading" only the loading view is shown and the method returns, so no page
        // is placed and no auto login is tried.
        if (!TextUtils.isEmpty(action) && action == "loading") {
            Log.d("GSHWLoginActivity", "loading view ")
            showLoading("")
            return
        }

        Log.d("GSHWLoginActivity", "start Login")
        tryAutoLogin()
    }

    /**
     * Type 10 selects the SMS page and any other value selects the router's default UI. Both are
     * attached to this activity so they can call back, and both use the TAG_Login tag that
     * getLoginFragment later looks up.
     */
    override fun showLoginPage(type: Int) {
        if (type == 10) {
            val smsFragment: BaseLoginFragment = SmsLoginFragment()
            smsFragment.attach(this)
            switchFragment(smsFragment, "TAG_Login")
        } else {
            val uiFragment: BaseLoginFragment = DefaultLoginRouter.createDefaultUi()!!
            uiFragment.attach(this)
            switchFragment(uiFragment, "TAG_Login")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        // Always throws for this event type.
        throw NullPointerException()
    }

    /** The back key goes to the current page; the login pages end the login (state 2). */
    override fun onBackPressedHandled(): Boolean = (getCurrentFragment() as? BaseFragment2)?.onBackPressed() == true

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no event is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onStop() {
        // The auto-login dialog is dismissed with state loss allowed because onStop can run after
        // the state is saved, when a normal dismiss would throw IllegalStateException.
        if (autoLoginFragment != null && (autoLoginFragment!!.dialog != null) && (autoLoginFragment!!.dialog!!.isShowing())) {
            if (autoLoginFragment != null) {
                autoLoginFragment!!.dismissAllowingStateLoss()
            }
        }
        dismissLoading()
        super.onStop()
    }


    /**
     * Guest login shows loading with an empty message and lets the presenter register a visitor
     * account.
     */
    override fun loginAsGuest() {
        showLoading("")
        presenter.registerVisitor()
    }

    override fun loginWithThird(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String?) {
        showLoading(getString(R.string.gs_common_msg_logging_in))
        // Null arguments become empty strings before they reach the presenter; userName is the
        // only one passed through unchanged.
        presenter.loginByOtherSdk(openType ?: "", uid ?: "", userName, accessToken ?: "", appToken ?: "")
    }

    override fun loginWithToken(token: String?, openType: String?) {
        // Unlike startTokenLogin, this path shows no loading view and has no finishing or
        // destroyed check.
        presenter.loginWithToken(token ?: "", openType ?: "")
    }

    override fun loginWithPassword(email: String, password: String) {
        showLoading(getString(R.string.gs_common_msg_logging_in))
        presenter.loginByName(email, password)
    }

    override fun register(email: String, password: String, inviteCode: String?, referrer: String?) {
        showLoading(getString(R.string.gs_common_msg_committing))
        presenter.register(email, password, inviteCode, referrer)
    }

    override fun sendVerifyCode(email: String, codeType: Int) {
        showLoading()
        presenter.sendEmailCode(email, codeType)
    }

    override fun checkVerifyCode(email: String, code: String) {
        showLoading()
        presenter.verifyCode(email, code)
    }

    override fun resetPassword(email: String, code: String, password: String) {
        showLoading(getString(R.string.gs_common_msg_committing))
        presenter.resetPasswordByEmail(email, code, password)
    }

    /**
     * Loading is dismissed with a delay, the message is shown, and an InviteCodeEvent is posted so
     * subscribed pages can react to the failure. When pendingRedirect is non-empty the user is
     * redirected; the value is not cleared here, so it applies again on the next error.
     */
    override fun onError(msg: String?) {
        dismissLoadingDelayed()
        Log.w("GSHWLoginActivity", "account login fail " + msg)
        ToastHelper.show(this, msg)
        EventBus.getDefault().post(InviteCodeEvent("action.login_failed"))

        if (!TextUtils.isEmpty(pendingRedirect)) {
            RedirectHelper.redirect(this, pendingRedirect)
        }
    }

    /**
     * Loading is hidden right away, then showLoginFailure closes any auto-login dialog and returns
     * to the login page.
     */
    override fun onAutoLoginFailed(msg: String) {
        dismissLoading()
        showLoginFailure(msg)
    }

    override fun onAccountLoginSuccess() {
        Log.d("GSHWLoginActivity", "account login success")
        // User data is saved first, then the shared success path decides the next screen.
        presenter.saveUserData()
        handleLoginSuccess()
    }

    override fun onEmailCodeFailed(email: String?, codeType: Int, errMsg: String?) {
        dismissLoadingDelayed()
        // The error text travels with the event, so subscribed pages get the same message as the
        // toast.
        EventBus.getDefault().post(InviteCodeEvent("send_code.failed", errMsg))
        ToastHelper.show(this, errMsg)
    }

    override fun onEmailCodeSent(email: String?, codeType: Int) {
        dismissLoadingDelayed()
        // The success event is posted for every code type; only code type 4 also shows the
        // confirmation dialog.
        EventBus.getDefault().post(InviteCodeEvent("send_code.success"))
        if (codeType == 4) {
            try {
                // If the reset page is already current, only the dialog is shown. Otherwise,
                // closing the dialog moves to the second reset page with the email filled in.
                if (getCurrentFragment() is ResetPasswordFragment) {
                    CommittingSuccessDialog.newInstance().show(supportFragmentManager, getString(R.string.gs_common_msg_send_code_successful))
                } else {
                    dismissLoading()
                    CommittingSuccessDialog.newInstance().showWithListener(supportFragmentManager, getString(R.string.gs_common_msg_send_code_successful), object : CommittingSuccessDialog.DismissListener {
                        override fun onDismissed() {
                            // obtainResetFragment reuses a TAG_Reset_TWO instance when one exists,
                            // so the email is set on the same instance that is then shown.
                            resetFragment = obtainResetFragment()
                            resetFragment?.setEmail(email)
                            val fragment = resetFragment
                            if (fragment != null) {
                                switchFragment(fragment, "TAG_Reset_TWO")
                            }
                        }
                    })
                }
            } catch (e: Exception) {
                // Failures while showing the dialog, such as fragment manager state errors, are
                // caught and shown as a toast instead of crashing the flow.
                e.printStackTrace()
                ToastHelper.show(this, e.message)
            }
        }
    }

    override fun submitInviteCode(inviteCode: String) {
        presenter.submitInviteCode(inviteCode)
    }

    override fun exitLogin() {
        // One back-stack entry is popped only when more than one exists; the activity then
        // finishes and reports state 2, which differs from the state 1 of notifyGameAndFinish.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        }
        finish()
        val userHolder: QGUserHolder = QGUserHolder()
        userHolder.stateCode = 2
        SDKImpl.getInstance().notifyState(userHolder)
    }

    override fun goToLogin() {
        switchFragment(getLoginFragment(), "TAG_Login")
    }

    override fun goToRegister() {
        switchFragment(getRegisterFragment(), "TAG_Register")
    }

    override fun goBack() {
        // Each switchFragment call adds a back-stack entry, so this returns to the previously
        // shown page.
        supportFragmentManager.popBackStack()
    }

    override fun goToResetPassword() {
        switchFragment(getResetOneFragment(), "TAG_Reset_ONE")
    }

    override fun onLoginCancel() {
        ToastHelper.show(this, R.string.gs_login_msg_login_cancel)
    }

    override fun onLoginSuccess() {
        handleLoginSuccess()
    }

    override fun showMessage(message: String?) {
        ToastHelper.show(this, message)
    }

    private fun startTokenLogin(token: String, openType: String) {
        // This runs from tryAutoLogin during onCreate and is skipped when the activity is already
        // finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            showLoading("")
            this.presenter.loginWithToken(token, openType)
        }
    }

    private fun applyLoginBackground() {
        // getIdentifier returns 0 when the app package has no drawable named sdk_login_bg, and the
        // layout's own background then stays.
        val rid = resources.getIdentifier("sdk_login_bg", "drawable", getPackageName())
        if (rid != 0) {
            findViewById<View>(R.id.ll_bg).setBackgroundResource(rid)
        }
    }

    private fun showAutoLogin(userName: String, authToken: String, openType: String) {
        // The dialog gets this activity as its listener and is shown with an empty tag, so it can
        // be reached only through autoLoginFragment.
        if (!isFinishing() && !isDestroyed()) {
            QGLog.d("GSHWLoginActivity", "showAutoLogin " + userName)
            autoLoginFragment = AutoLoginDialog.newInstance(userName, authToken, openType, this)
            val transaction = supportFragmentManager.beginTransaction()
            if (autoLoginFragment != null) {
                autoLoginFragment!!.show(transaction, "")
            }
        }
    }

    private fun getCurrentFragment(): Fragment? {
        // The current page is whatever fragment occupies qg_main_content, so this returns null
        // before the first switchFragment commit runs.
        return supportFragmentManager.findFragmentById(R.id.qg_main_content)
    }

    /**
     * Decides the first screen. With auto login off in the config or the extra, or with no saved
     * token, it shows the login page. A saved token whose uid matches a history entry of open type
     * "43" goes to the router. Any other saved token leads to token login or the auto-login
     * dialog, depending on LoginUiConfig.
     */
    private fun tryAutoLogin() {
        val autoLoginAllowed = !SDKImpl.getInstance().loginConfig.noAutoLogin()
        QGLog.d("GSHWLoginActivity", "autoLogin " + autoLoginAllowed + " / " + autoLoginEnabled)

        LoadingDialog.resetState()
        if (!autoLoginAllowed || !autoLoginEnabled) {
            QGLog.d("GSHWLoginActivity", "showLoginView ")
            LoadingDialog.clearState()
            switchFragment(getLoginFragment(), "TAG_Login")
            return
        }

        val info: LastLoginInfo = AccountStore.getLastLoginInfo()
        val lastUserName = info.lastUserName
        val lastAuthToken = info.lastAuthToken
        QGLog.d("GSHWLoginActivity", "loginInfo " + info)

        if (TextUtils.isEmpty(lastAuthToken)) {
            QGLog.d("GSHWLoginActivity", "showLoginView ")
            LoadingDialog.clearState()
            switchFragment(getLoginFragment(), "TAG_Login")
            return
        }

        // Only the first matching history entry is used, because the loop returns as soon as one
        // matches.
        val loginInfoList: List<HistoryLoginInfo>? = LoginInfoManager.getLoginInfoList()
        if (loginInfoList != null && !loginInfoList.isEmpty()) {
            for (curInfo in loginInfoList) {
                if ((curInfo.openType == "43") && (curInfo.uid == info.lastUid)) {
                    // The router gets this activity and a callback: success continues through
                    // loginWithThird, while cancel or error falls back to the login page.
                    val pairs = mapOf<String, Any>(
                        "passkey_login" to "1",
                        "activity" to this,
                        "listener" to object : LoginCallback {
                            override fun onCancel(openType: String) {
                                switchFragment(getLoginFragment(), "TAG_Login")
                            }

                            override fun onSuccess(
                                uid: String,
                                userName: String,
                                accessToken: String,
                                appToken: String,
                                openType: String
                            ) {
                                this@HWLoginActivity.loginWithThird(uid, userName, accessToken, appToken, openType)
                            }

                            override fun onError(openType: String, message: String) {
                                switchFragment(getLoginFragment(), "TAG_Login")
                            }
                        }
                    )

                    DefaultLoginRouter.onInitParams(pairs)
                    return
                }
            }
        }

        // useTokenLogin logs in silently with the saved token; otherwise the dialog shows the last
        // user name before it logs in.
        if (LoginUiConfig.get().useTokenLogin) {
            startTokenLogin(lastAuthToken, info.lastOpenType)
        } else {
            showAutoLogin(lastUserName, lastAuthToken, info.lastOpenType)
        }
    }

    /**
     * 游客绑定提示
     */
    private fun checkGuestBindSuggest() {
        Log.d("GSHWLoginActivity", "check show Guest Bind Suggest")

        // When showCDKeyLogin is set, a logged-in guest finishes at once and the bind prompt below
        // is never considered.
        if (InitData.showCDKeyLogin && UserSession.isLoggedIn() && UserSession.getUserData() != null && UserSession.getUserData()!!.isGuest) {
            notifyGameAndFinish()
            return
        }

        // The bind prompt appears only for a logged-in guest when guestShowBind is set and
        // TipsFragment.isGuestTipsShown allows it. Otherwise success is reported.
        if (UserSession.isLoggedIn() && UserSession.getUserData() != null && UserSession.getUserData()!!.isGuest && UserSession.getInitData()!!.productConfig.guestShowBind) {
            // The auto-login dialog is closed first so it does not cover the tips page.
            if (autoLoginFragment != null && (autoLoginFragment!!.dialog != null) && (autoLoginFragment!!.dialog!!.isShowing())) {
                if (autoLoginFragment != null) {
                    autoLoginFragment!!.dismissAllowingStateLoss()
                }
            }
            val guestFragment: TipsFragment = this.getGuestFragment()
            if (TipsFragment.isGuestTipsShown(this)) {
                Log.d("GSHWLoginActivity", "go to binding fragment")
                switchFragment(guestFragment, "TAG_Guest")
                return
            }
        }

        notifyGameAndFinish()
    }

    /**
     * Called by both success callbacks. A user marked needActive goes to the invite page first.
     * Open type "1" goes to the guest bind check. An authLogin with a live dialog lets the dialog
     * finish, and one without a dialog also goes to the guest bind check. Any other login shows a
     * confirmation dialog whose dismissal reports success.
     */
    private fun handleLoginSuccess() {
        Log.d("GSHWLoginActivity", "request login success")
        dismissLoadingDelayed()

        val user = UserSession.getUserData()
        if (user != null && user.needActive) {
            switchFragment(getInviteFragment(), "TAG_Invite")
            // The flag is cleared after the switch, so a later success call skips the invite page.
            user.needActive = false
            return
        }

        // Account info
        val info = AccountStore.getLastLoginInfo()
        // A null user gives an empty name, and a guest is shown with the localized guest label
        // instead of the account name.
        var userName = user?.username ?: ""
        if (user?.isGuest == true) {
            userName = getString(R.string.gs_login_msg_guest_username)
        }

        if ("1" == info.lastOpenType) {
            checkGuestBindSuggest()
        } else if (info.authLogin) {
            // 自动登录
            if (autoLoginFragment != null) {
                autoLoginFragment!!.autoLogin()
            } else {
                checkGuestBindSuggest()
            }
        } else {
            dismissLoading()
            // The user name also serves as the dialog's fragment tag, and the game is notified
            // only when the dialog is dismissed.
            val confirm = ConfirmLoginDialog.newInstance(userName)
            confirm.setOnDismissListener { notifyGameAndFinish() }
            confirm.show(supportFragmentManager, userName)
        }
    }

    private fun showLoginFailure(message: String) {
        if (autoLoginFragment != null && (autoLoginFragment!!.dialog != null) && (autoLoginFragment!!.dialog!!.isShowing())) {
            if (autoLoginFragment != null) {
                autoLoginFragment!!.dismissAllowingStateLoss()
            }
        }
        switchFragment(getLoginFragment(), "TAG_Login")
        ToastHelper.show(this, message)
    }

    fun getInviteFragment(): BaseFragment2 {
        // A tagged instance already in the manager is reused; otherwise a fresh page is created on
        // each call.
        return supportFragmentManager.findFragmentByTag("TAG_Invite") as? InviteCodeFragment ?: InviteCodeFragment()
    }

    fun getGuestFragment(): TipsFragment {
        // The listener is set only on a newly created page, so a reused TAG_Guest instance keeps
        // its earlier listener.
        var guestFragment = supportFragmentManager.findFragmentByTag("TAG_Guest") as? TipsFragment
        if (guestFragment == null) {
            guestFragment = TipsFragment.newInstance()
            guestFragment.setListener(object : TipsFragment.TipsListener {
                override fun onRegister() {
                    // If email login is off, or the config hides the ignore box or email binding,
                    // success is reported and the user center opens; otherwise email binding
                    // starts.
                    if (!InitData.showEmailLogin || LoginUiConfig.get().hideIgnoreBox || LoginUiConfig.get().hideEmailBind) {
                        notifyGameAndFinish()
                        QuickGameManager.getInstance().enterUserCenter(this@HWLoginActivity)
                    } else {
                        BindEmailActivity.start(this@HWLoginActivity)
                    }
                }

                override fun onContinue() {
                    notifyGameAndFinish()
                }

                override fun onRegisterTomato() {
                    notifyGameAndFinish()
                    QuickGameManager.getInstance().enterUserCenter(this@HWLoginActivity)
                }

            })
        }
        // hideIgnoreBox is only ever set to true here, never reset, so a reused page keeps it.
        if (LoginUiConfig.get().hideIgnoreBox) {
            guestFragment.hideIgnoreBox = true
        }
        return guestFragment
    }

    fun obtainResetFragment(): ResetPasswordFragment {
        // The result is stored in resetFragment as well as returned, so the field and the shown
        // page stay the same instance.
        resetFragment = supportFragmentManager.findFragmentByTag("TAG_Reset_TWO") as? ResetPasswordFragment
        if (resetFragment == null) {
            resetFragment = ResetPasswordFragment()
        }
        return resetFragment!!
    }
    fun getResetOneFragment(): BaseFragment2 {
        return supportFragmentManager.findFragmentByTag("TAG_Reset_ONE") as? ResetOneFragment ?: ResetOneFragment()
    }

    /**
     * 登录界面
     */
    fun getLoginFragment(): BaseFragment2 {
        val existing = supportFragmentManager.findFragmentByTag("TAG_Login") as? BaseLoginFragment
        // An existing login page is returned without being attached again; only a newly created
        // start page is attached to this activity.
        return existing ?: DefaultLoginRouter.createStartPage()!!.apply { attach(this@HWLoginActivity) }
    }

    fun getRegisterFragment(): BaseFragment2 {
        // 如果已经存在 RegisterFragment 实例，则直接返回
        val existing = supportFragmentManager.findFragmentByTag("TAG_Register") as? RegisterFragment
        if (existing != null) {
            return existing
        }

        // 否则创建新的 RegisterFragment
        return RegisterFragment.newInstance()
    }

    /**
     * Each call replaces the container's page and adds a back-stack entry. commitAllowingStateLoss
     * lets async callbacks switch pages after the state is saved, with the change possibly lost on
     * restore, and any exception is only logged.
     */
    fun switchFragment(newFragment: Fragment, tag: String) {
        Log.d("GSHWLoginActivity", "switchFragment " + tag)

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.qg_main_content, newFragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.addToBackStack(null)
        try {
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e("GSHWLoginActivity", "commit fragment ex " + e.message)
        }
    }

    fun notifyGameAndFinish() {
        Log.d("GSHWLoginActivity", "notify game")
        val userHolder: QGUserHolder = QGUserHolder()
        // State 1 is reported before finish; every success path ends here.
        userHolder.stateCode = 1
        SDKImpl.getInstance().notifyState(userHolder)
        finish()
    }

    override fun requestGuestBindCheck() {
        // Posting to the main looper runs the check on the UI thread after the current message,
        // whatever thread the caller is on.
        Handler(Looper.getMainLooper()).post {
            checkGuestBindSuggest()
        }
    }

    companion object {
        @JvmField
        var pendingRedirect: String = ""

        fun start(activity: Activity, autoLogin: Boolean) {
            val intent = Intent(activity, HWLoginActivity::class.java).apply {
                putExtra("autologin", autoLogin)
            }

            // Loading state is marked before the activity starts, and onCreate reads the autoLogin
            // choice back from the "autologin" extra.
            LoadingDialog.markStarted()
            activity.startActivity(intent)
        }
    }
}
