/*
 * Builds the createOrder request from the order info, the pay extra and the role PayManager holds,
 * and reports the server's order number or its error to the view. It also decides, after a
 * payment, whether a guest is sent to the bind prompt.
 */
package com.sdk.internal

import android.app.Activity
import com.account.presenter.ApiCallback
import com.account.presenter.ApiError
import com.account.presenter.BasePresenter
import com.account.presenter.TipsFragment
import com.account.presenter.UserSession
import com.account.presenter.post
import com.torrora.android.sdk.activity.GuestTipsAfterPayActivity
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.pay.PayManager
import org.json.JSONObject

/** Creates the order on the backend (/v1/pay/createOrder) for the pay screens. */
class OrderPresenter(view: View) : BasePresenter<OrderPresenter.View>(view) {

    /**
     * Each callback is reached through view?, so when the view is null the outcome is dropped.
     */
    interface View {
        fun onCreateOrderSuccess(goodsId: String, quickOrderId: String)
        fun onCreateOrderFailed(error: String)
    }

    /**
     * Every value is sent as text or null. The role fields are null when PayManager has no
     * roleInfo. The amount goes as its toString form.
     */
    fun createOrder(orderInfo: QGOrderInfo, payExtra: String?) {
        val role = PayManager.getInstance().roleInfo
        val params = mapOf(
            "goodsId" to orderInfo.goodsId, "amount" to orderInfo.amount.toString(),
            "currency" to orderInfo.suggestCurrency, "productOrderId" to orderInfo.productOrderId,
            "orderSubject" to orderInfo.orderSubject, "extrasParams" to orderInfo.extrasParams,
            "callbackURL" to orderInfo.callbackURL, "skuType" to orderInfo.skuType,
            "payType" to orderInfo.payType, "payExtra" to payExtra,
            "roleId" to role?.roleId, "roleName" to role?.roleName, "roleLevel" to role?.roleLevel,
            "serverName" to role?.serverName, "vipLevel" to role?.vipLevel,
        )
        post("/v1/pay/createOrder", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // A reply without data or orderNo gives "" as the order id, and the success
                // callback still fires, so the view receives "" rather than a failure.
                val orderNo = result.optJSONObject("data")?.optString("orderNo") ?: ""
                // A null goodsId reaches the view as "".
                view?.onCreateOrderSuccess(orderInfo.goodsId ?: "", orderNo)
            }

            override fun onFailed(error: ApiError) {
                view?.onCreateOrderFailed(error.message)
            }
        })
    }

    /** A guest who has paid is asked to bind an account, when the product config wants it. */
    fun showGuestTipsAfterPay(activity: Activity) {
        // With no logged-in user nothing is shown.
        val user = UserSession.getUserData() ?: return
        // All three must hold. The user is a guest. guestShowBind is true, and null init data or a
        // null productConfig counts as false. TipsFragment.isGuestTipsShown returns true for this
        // activity.
        if (user.isGuest && UserSession.getInitData()?.productConfig?.guestShowBind == true &&
            TipsFragment.isGuestTipsShown(activity)
        ) {
            GuestTipsAfterPayActivity.start(activity)
        }
    }
}
