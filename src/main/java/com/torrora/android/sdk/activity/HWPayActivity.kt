/*
 * Builds and settles one payment for the order held in PayManager. onCreate applies the pay type
 * from the intent and asks OrderPresenter to create the order, with a loading view shown until the
 * presenter answers through onCreateOrderSuccess or onCreateOrderFailed. After that the page waits
 * for the user: confirm asks /v1/pay/checkOrder, and cancel or back reports a cancel. The order
 * number is saved in PayManager when created and removed once the order is confirmed paid or
 * cancelled.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.account.presenter.ApiCallback
import com.account.presenter.ApiError
import com.account.presenter.post
import com.gamecore.internal.BackPressHandler
import com.sdk.internal.OrderPresenter
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.pay.PayManager
import org.json.JSONObject

/**
 * Pay page for a chosen pay type: creates the order on the backend, then the user confirms having
 * paid (the backend's order state decides) or cancels. The outcome goes to the game's pay callback.
 */
class HWPayActivity : MvpBaseActivity<OrderPresenter>(), OrderPresenter.View,
    BackPressHandler.BackPressListener {

    companion object {
        fun start(activity: Activity, payType: String) {
            activity.startActivity(Intent(activity, HWPayActivity::class.java).putExtra("payType", payType))
        }
    }

    /**
     * A getter, not a copy: each use reads PayManager's current orderInfo, so the changes made
     * here land in that shared object.
     */
    private val order get() = PayManager.getInstance().orderInfo
    /**
     * Stays empty until onCreateOrderSuccess stores the backend's order number.
     */
    private var orderNo = ""

    override fun createPresenter(): OrderPresenter = OrderPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_pay)
        // A missing or empty extra keeps the pay type the order already has.
        intent.getStringExtra("payType")?.takeIf { it.isNotEmpty() }?.let { order.payType = it }
        findViewById<View>(R.id.btn_pay_confirm).setOnClickListener { checkPaid() }
        findViewById<View>(R.id.btn_pay_cancel).setOnClickListener { onBackPressedHandled() }
        showLoading("")
        presenter.createOrder(order, PayManager.getInstance().payExtra)
    }

    override fun onCreateOrderSuccess(goodsId: String, quickOrderId: String) {
        dismissLoading()
        orderNo = quickOrderId
        order.qkOrderNo = quickOrderId
        // Kept until checkPaid confirms payment or the user cancels, which both call
        // removeOrderNo.
        PayManager.getInstance().saveOrderNo(quickOrderId)
        findViewById<TextView>(R.id.tv_pay_order).text =
            getString(R.string.hw_pay_order, order.orderSubject, order.amount.toString(), order.suggestCurrency, orderNo)
    }

    override fun onCreateOrderFailed(error: String) {
        dismissLoading()
        // No order exists yet, so the order number slot is empty and the error text goes in the
        // extra-params slot.
        SDKImpl.getInstance().getPayCallback().onPayFailed(order.productOrderId, "", error)
        finish()
    }

    private fun checkPaid() {
        showLoading("")
        post("/v1/pay/checkOrder", mapOf("orderNo" to orderNo), object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                dismissLoading()
                // A missing data object or status counts as 0, so unpaid; the page stays open and
                // the user can confirm again. For example, {"data":{"status":1}} goes on to
                // success.
                if ((result.optJSONObject("data")?.optInt("status") ?: 0) == 0) {
                    showLongToast(getString(R.string.hw_pay_not_paid))
                    return
                }
                PayManager.getInstance().removeOrderNo(orderNo)
                SDKImpl.getInstance().getPayCallback()
                    .onPaySuccess(order.productOrderId, orderNo, order.goodsId, order.extrasParams)
                presenter.showGuestTipsAfterPay(this@HWPayActivity)
                finish()
            }

            override fun onFailed(error: ApiError) {
                dismissLoading()
                // A failed check leaves the order saved and the page open.
                showLongToast(error.message)
            }
        })
    }

    /**
     * The cancel button uses this path too, so both report onPayCancel with "cancel" as the extra
     * params.
     */
    override fun onBackPressedHandled(): Boolean {
        PayManager.getInstance().removeOrderNo(orderNo)
        SDKImpl.getInstance().getPayCallback().onPayCancel(order.productOrderId, orderNo, "cancel")
        finish()
        return true
    }
}
