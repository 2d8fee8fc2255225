/*
 * Runs one purchase for the order held in PayManager through the XiaomiPayHelper billing client.
 * The steps go connect, query past purchases, then either consume a leftover purchase of the same
 * goods or fetch SKU details, create the server order through OrderPresenter and launch billing.
 * The result comes back through ActivityBillingListener to handlePurchase, finishWithError or
 * cancelPay. All of these read and write PayManager's current order info, and each exit passes
 * through finishActivity.
 */
package com.torrora.android.sdk.pay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.pay.PayManager
import com.account.presenter.UserSession
import com.sdk.internal.ErrorReporter
import com.account.presenter.LoadingDialog
import com.sdk.internal.OrderPresenter
import com.account.presenter.LoginUiConfig
import com.account.presenter.PurchaseReporter
import com.torrelia.npqo.XiaomiPayHelper
import com.xiaomi.billingclient.api.Purchase
import java.lang.ref.WeakReference

/**
 * GetApps 支付 Activity
 */
class GetAppsPayActivity : MvpBaseActivity<OrderPresenter>(), OrderPresenter.View, LoadingDialog.CancelListener {

    companion object {
        private const val TAG = "GSGetAppsPayAct"

        /**
         * The order must already be set in PayManager, because no extras are passed.
         */
        fun launch(activity: Activity) {
            Intent(activity, GetAppsPayActivity::class.java).also {
                activity.startActivity(it)
            }
        }
    }

    /**
     * Stays true until billing is launched; after that, a cancel comes from the billing listener
     * instead of the loading dialog.
     */
    private var isPaying = true

    override fun createPresenter(): OrderPresenter = OrderPresenter(this)

    override fun onCancel() {
        if (isPaying) cancelPay()
    }

    override fun onCreateOrderFailed(error: String) {
        showLongToast(error)
        ErrorReporter.report("create order failed", error)
        finishWithError(error)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        showLoading("")

        PayManager.getInstance().getOrderInfo().changeType(584)

        // 上报测试开关开启——直接上报并回调支付成功
        if (UserSession.getInitData()!!.productConfig.adZhifuSwt) {
            // When this switch is set, the purchase is reported with an empty order number and
            // success is called back without billing. getInitData must not be null here, or the !!
            // throws.
            val payBean = PayManager.getInstance().getOrderInfo()
            Log.d(TAG, "pay report test $payBean")
            PurchaseReporter.report(
                payBean.doubleAmount, payBean.productOrderId, "",
                payBean.goodsId, payBean.orderSubject, payBean.suggestCurrency, null, emptyMap()
            )
            SDKImpl.getInstance().getPayCallback()?.onPaySuccess(
                payBean.productOrderId, "", payBean.goodsId, payBean.extrasParams
            )
            finishActivity()
        }

        // 连接 GetApps SDK
        XiaomiPayHelper.connect(object : XiaomiPayHelper.PayInitCallback {
            // A failed connection reports a pay failure and closes the activity.
            override fun onConnectFailed(error: String) {
                finishWithError(error)
            }

            override fun onConnected() {
                queryHistoryPurchases()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // ===== 连接成功后——查询历史订单，存在同商品订单则先消耗 =====
    private fun queryHistoryPurchases() {
        // If any past purchase's first SKU equals the current goodsId, it is consumed and the
        // activity fails whatever the consume result, so the user has to start paying again. For
        // example, with goodsId "g1" and purchases with skus ["g2"] and ["g1"], the second is
        // consumed and SKU details are skipped. A failed or empty query goes on to querySkuDetail.
        XiaomiPayHelper.queryPurchases(WeakReference<(Boolean, List<Purchase>, String) -> Unit> { success, purchases, _ ->
            if (success && purchases.isNotEmpty()) {
                for (purchase in purchases) {
                    // Only the first SKU is compared, and an empty skus list would throw here.
                    if (purchase.skus[0] == PayManager.getInstance().getOrderInfo().goodsId) {
                        Log.d(TAG, "hava history order " + purchase.skus)
                        XiaomiPayHelper.consumePurchase(purchase, WeakReference<(Boolean, String) -> Unit> { _, msg ->
                            finishWithError("consume history order ${purchase.obfuscatedProfileId} $msg")
                        })
                        // Leaves the lambda so querySkuDetail is not called after a consume.
                        return@WeakReference
                    }
                }
            }
            querySkuDetail()
        })
    }

    // ===== 查询商品详情——成功后创建订单 =====
    private fun querySkuDetail() {
        Log.d(TAG, "querySkuDetail")
        // Only the failure branch is wrapped in runOnUiThread, so the toast and the finish run on
        // the main thread.
        XiaomiPayHelper.querySkuDetails(PayManager.getInstance().getOrderInfo().goodsId) { success, _, errorMsg ->
            if (success) {
                presenter.createOrder(PayManager.getInstance().getOrderInfo(),
                    PayManager.getInstance().payExtra)
            } else {
                runOnUiThread {
                    showLongToast(errorMsg)
                    finishWithError(errorMsg)
                }
            }
        }
    }

    // ===== 创建订单后——通过 SDK launchBilling 拉起支付 =====
    override fun onCreateOrderSuccess(goodsId: String, quickOrderId: String) {
        // The server order number is stored first, so any later cancel or fail callback carries
        // it. saveOrderNo keeps it pending until uploadPayInfo removes it.
        PayManager.getInstance().getOrderInfo().qkOrderNo = quickOrderId
        dismissLoading()
        PayManager.getInstance().saveOrderNo(quickOrderId)
        val playerId = UserSession.getUserData()?.uid ?: ""
        try {
            XiaomiPayHelper.launchPay(this, goodsId, playerId, quickOrderId, ActivityBillingListener(this))
        } catch (e: Throwable) {
            // A launch error is only logged, and the activity stays open with the loading dialog
            // dismissed.
            Log.w(TAG, "launchBilling " + e.message)
        }
        // From here on, cancelling the loading dialog no longer reports a cancel.
        isPaying = false
    }

    // ===== 支付成功——上报并回调游戏 =====
    private fun handlePurchase(purchase: Purchase) {
        val cpOrderId = purchase.obfuscatedProfileId
        if (cpOrderId != null) {
            PayManager.getInstance().saveOrderNo(cpOrderId)
            uploadPayInfo(purchase, false)
            Log.d(TAG, "callback app")
            val payBean = PayManager.getInstance().getOrderInfo()
            // Unlike the test-switch path, the pay callback is called here without a null check.
            SDKImpl.getInstance().getPayCallback().onPaySuccess(
                payBean.productOrderId, payBean.qkOrderNo,
                payBean.goodsId, payBean.extrasParams
            )
            presenter.showGuestTipsAfterPay(this)
            finishActivity()
        } else {
            finishWithError("purchase obfuscatedProfileId is null")
        }
    }

    private fun uploadPayInfo(purchase: Purchase, isSandBox: Boolean) {
        Log.d(TAG, "uploadPayInfo " + purchase.skus[0])
        // With no order id, nothing is reported and the saved order number is kept.
        if (TextUtils.isEmpty(purchase.obfuscatedProfileId)) {
            return
        }
        val orderId = purchase.obfuscatedProfileId
        try {
            if (isSandBox && LoginUiConfig.getInstance().skipSandboxOrder) {
                Log.d(TAG, "uploadPayInfo skip sandbox order")
                PayManager.getInstance().removeOrderNo(orderId)
                return
            }
            val purchaseInfo = PayManager.getInstance().getOrderInfo()
            val savedOrderInfo = PayManager.getInstance()
                .findOrderInfo(orderId)
            // Prefers the productOrderId from the record saved under this order number and falls
            // back to the current order. If both are null, the !! throws, and the catch below logs
            // it while leaving the order number saved.
            val productOrderId =
                savedOrderInfo?.productOrderId ?: purchaseInfo.productOrderId
            PurchaseReporter.report(
                purchaseInfo.doubleAmount, productOrderId!!, orderId!!, purchaseInfo.goodsId,
                purchaseInfo.orderSubject, purchaseInfo.suggestCurrency, null, emptyMap()
            )
            // The order number is removed only after the report call returns, so a failed report
            // leaves it saved.
            PayManager.getInstance().removeOrderNo(orderId)
        } catch (ex: Exception) {
            Log.e(TAG, "uploadPayInfo exception: " + ex.message)
        }
    }

    private fun cancelPay() {
        SDKImpl.getInstance().getPayCallback().onPayCancel(
            PayManager.getInstance().getOrderInfo().productOrderId,
            PayManager.getInstance().getOrderInfo().qkOrderNo,
            "cancel"
        )
        finishActivity()
    }

    private fun finishActivity() {
        // A dismiss failure is swallowed so that finish() always runs.
        try {
            dismissLoading()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        this.finish()
    }

    private fun finishWithError(errMsg: String) {
        Log.d(TAG, "finishActivityForError: $errMsg")
        SDKImpl.getInstance().getPayCallback().onPayFailed(
            PayManager.getInstance().getOrderInfo().productOrderId,
            PayManager.getInstance().getOrderInfo().qkOrderNo,
            errMsg
        )
        finishActivity()
    }

    /**
     * 支付结果回调，弱引用持有 Activity。
     */
    class ActivityBillingListener(activity: GetAppsPayActivity) : XiaomiPayHelper.PayCallback {

        /**
         * Callbacks that arrive after the activity has been collected are dropped silently.
         */
        private val activityRef = WeakReference(activity)

        override fun onPaySuccess(purchase: Purchase) {
            // Shows loading while handlePurchase reports the purchase; finishActivity dismisses
            // it.
            activityRef.get()?.showLoading("")
            activityRef.get()?.handlePurchase(purchase)
        }

        override fun onPayFail(message: String) {
            activityRef.get()?.finishWithError(message)
        }

        override fun onCancelled() {
            activityRef.get()?.cancelPay()
        }
    }
}
