/*
 * Declares the login routing contract, and in LoginRouterHelper provides shared bodies that
 * routers can delegate to. The helpers read global state from LoginUiConfig, UserSession and
 * SDKImpl, and never use their router argument. Float menu ids 1 to 4 map to user center, web
 * menu, customer service and logout. Opening the user center and posting its event both need a
 * non-null activity and successful init; otherwise they only log a warning.
 */
package com.account.presenter

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.activity.ThirdBindV1Activity
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity

/**
 * LoginRouter — 登录流程路由接口。
 * 负责初始化参数、创建默认 UI Fragment、路由选择。
 */
interface LoginRouter {
    /** 处理初始化参数。 */
    fun onInitParams(params: Map<*, *>)

    /** 创建并返回默认登录页面 Fragment。 */
    fun createDefaultUi(): BaseLoginFragment

    /** Returns the first login page, chosen from the login config. */
    fun createStartPage(): BaseLoginFragment

    /** BaseActivity onCreate 时的钩子。 */
    fun onBaseActivityCreated(activity: BaseActivity)

    /** BaseActivity onActivityResult 时的钩子。 */
    fun onBaseActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?)

    /** Activity 销毁时的钩子。 */
    fun onActivityDestroyed(activity: Activity)

    /** 绑定用户中心悬浮菜单。 */
    fun bindUserCenterMenu(activity: Activity)

    /** 打开第三方绑定页。 */
    fun openThirdBind(activity: Activity, isBind: Boolean, loginOpenType: String)

    /** 发布用户中心事件。 */
    fun postUserCenterEvent(context: Activity?)

    /** 打开用户中心。 */
    fun openUserCenter(context: Activity?)

    object LoginRouterHelper {
        fun bindUserCenterMenu(router: LoginRouter, activity: Activity) {
            // With the float menu disabled, nothing is registered here.
            if (LoginUiConfig.getInstance().isFloatMenuEnabled) {
                FloatMenu.setOnItemClickListener(object : FloatMenuListener {
                    override fun onItemClick(view: View, itemId: Short) {
                        // Ids other than 1 to 4 do nothing. The actions target SDKImpl's current
                        // activity at click time, and only the logout dialog uses the activity
                        // that was passed in.
                        when (itemId.toInt()) {
                            1 -> QuickGameManager.getInstance().enterUserCenter(SDKImpl.getInstance().getCurrentActivity())
                            2 -> WebActivity.open(SDKImpl.getInstance().getCurrentActivity(), "", SDKImpl.menuWebUrl)
                            3 -> ListenerHolder.getCustomerServiceListener().onCustomerServiceClicked()
                            4 -> {
                                // A guest whose product config sets guestShowBind gets a confirm
                                // dialog instead of an immediate logout. Every other user, or a
                                // session with no user data, falls through to the direct logout.
                                if (UserSession.getUserData() != null) {
                                    val data = UserSession.getUserData()!!
                                    // Guests who may still bind an account get a warning before logging out
                                    if (data.isGuest && UserSession.getInitData()!!.productConfig.guestShowBind) {
                                        DialogHelper.showConfirmDialog(
                                            activity,
                                            activity.getString(R.string.gs_user_title_logout_dialog),
                                            activity.getString(R.string.gs_user_warning_logout),
                                            object : DialogHelper.ConfirmListener {
                                                override fun onConfirm() {
                                                    SDKImpl.getInstance().logout(SDKImpl.getInstance().getCurrentActivity())
                                                }

                                                // Cancel leaves the session logged in.
                                                override fun onCancel() {}
                                            }
                                        )
                                        // Leaving onItemClick here keeps the direct logout below
                                        // from running before the user confirms.
                                        return
                                    }
                                }
                                SDKImpl.getInstance().logout(SDKImpl.getInstance().getCurrentActivity())
                            }
                        }
                    }
                })
            }
        }

        fun openUserCenter(router: LoginRouter, context: Activity?) {
            // On success the activity is started and SDKImpl is notified. The return keeps the
            // warning on the failure path only.
            if (context != null && UserSession.isInitSuccess()) {
                UserCenterActivity.start(context)
                SDKImpl.getInstance().onUserCenterOpened(context)
                return
            }
            Log.w("GSILoginManager", "call userCenter fail: init not success")
        }

        fun openThirdBind(router: LoginRouter, activity: Activity, isBind: Boolean, loginOpenType: String) {
            // isBind false opens the bind screen and true opens the unbind screen, both for the
            // same loginOpenType.
            if (!isBind) {
                ThirdBindV1Activity.openForBind(activity, loginOpenType)
            } else {
                ThirdBindV1Activity.openForUnbind(activity, loginOpenType)
            }
        }

        fun postUserCenterEvent(router: LoginRouter, context: Activity?) {
            // The context is only checked, not passed; a new UserCenterEvent goes to the default
            // EventBus.
            if (context != null && UserSession.isInitSuccess()) {
                EventBus.getDefault().post(UserCenterActivity.UserCenterEvent())
                return
            }
            // The message is the same one openUserCenter logs, so the log does not show which call
            // failed.
            Log.w("GSILoginManager", "call userCenter fail: init not success")
        }
    }
}
