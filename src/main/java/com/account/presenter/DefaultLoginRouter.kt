/*
 * Supplies the default login routing. It ignores init params and the activity lifecycle hooks, and
 * picks the first login page from LoginUiConfig. It hands float menu, user center and third-party
 * bind work to LoginRouterHelper, passing itself as the router.
 */
package com.account.presenter

import android.app.Activity
import android.content.Intent
import com.account.presenter.LoginRouter.LoginRouterHelper
import com.torrora.android.sdk.base.BaseActivity

/**
 * DefaultLoginRouter — LoginRouter 的默认实现。
 */
object DefaultLoginRouter : LoginRouter {
    override fun onInitParams(params: Map<*, *>) {
    }

    override fun createDefaultUi(): BaseLoginFragment {
        return DefaultLoginPage()
    }

    /**
     * The flags are checked in a fixed order: phone, then Facebook, then email. For example, with
     * phone and email both enabled the SMS page wins, and with none enabled the default page is
     * returned.
     */
    override fun createStartPage(): BaseLoginFragment {
        val cfg = LoginUiConfig.getInstance()
        return when {
            cfg.isPhoneLoginEnabled -> SmsLoginFragment()
            cfg.isFacebookLoginEnabled -> LoginFragment()
            cfg.isEmailLoginEnabled -> EmailLoginPage()
            else -> DefaultLoginPage()
        }
    }

    override fun onBaseActivityCreated(activity: BaseActivity) {}
    override fun onBaseActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun bindUserCenterMenu(activity: Activity) = LoginRouterHelper.bindUserCenterMenu(this, activity)
    override fun openThirdBind(activity: Activity, isBind: Boolean, loginOpenType: String) = LoginRouterHelper.openThirdBind(this, activity, isBind, loginOpenType)
    override fun postUserCenterEvent(context: Activity?) = LoginRouterHelper.postUserCenterEvent(this, context)
    override fun openUserCenter(context: Activity?) = LoginRouterHelper.openUserCenter(this, context)
}
