/*
 * Receives EventBus events on the main thread and hands them to the game SDK, so it must be
 * registered with EventBus before anything arrives. Login results go straight to SDKImpl. A
 * pay-success action looks up the stored order and reports the purchase. It then notifies the
 * SDK's event handler and finally removes the order. A pay-cancel action reports a cancel, and
 * every other action is ignored.
 */
package com.account.presenter

import android.util.Log
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.pay.PayManager

object GameSdkEventHandler {
    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread, so SDKImpl runs this callback
     * there whatever thread posted the holder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginFinish(holder: QGUserHolder) {
        Log.d("GSSDKEventHandler", "login finish " + holder.stateCode)
        SDKImpl.getInstance().onLoginFinished(holder)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InviteCodeEvent) {
        Log.d("GSSDKEventHandler", "onEvent " + event)
        // Matches on the raw action string, so an action with a different spelling falls into the
        // empty else branch.
        when (event.action) {
            "action.check_pay_success" -> {
                val orderInfo = PayManager.getInstance().findOrderInfo(event.orderId)
                // An order id with no stored order only logs; no purchase report or success
                // callback is made.
                if (orderInfo == null) {
                    Log.d("GSSDKEventHandler", event.action + " orderInfo is null")
                } else {
                    PurchaseReporter.report(
                        orderInfo.doubleAmount,
                        orderInfo.productOrderId,
                        orderInfo.qkOrderNo,
                        orderInfo.goodsId,
                        orderInfo.orderSubject,
                        orderInfo.suggestCurrency,
                        null,
                        HashMap()
                    )
                    SDKImpl.getInstance().eventHandler.onPaySuccess(
                        orderInfo.productOrderId,
                        orderInfo.qkOrderNo,
                        orderInfo.goodsId,
                        orderInfo.extrasParams
                    )
                    // The order is dropped last, after both the report and the callback have read
                    // its fields.
                    PayManager.getInstance().removeOrderNo(event.orderId)
                }
            }
            "action.check_pay_cancel" -> {
                // The product order id comes from the current order, not from the order named by
                // event.orderId, which is passed separately.
                SDKImpl.getInstance().eventHandler.onPayCancel(
                    PayManager.getInstance().orderInfo.productOrderId,
                    event.orderId,
                    "cancel"
                )
            }
            "action.init_first_failed" -> {}
            else -> {}
        }
    }
}
