/*
 * One call per paid order sends an analytics event and, only when the config names an AppsFlyer
 * event, a second event. Nothing is returned and nothing is retried.
 */
package com.account.presenter

import android.util.Log
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.SDKImpl
import org.json.JSONObject

/**
 * Reports a paid order: analytics gets a purchase event, and AppsFlyer one under the SDKConfig's
 * moreAppsFlyerPurchaseEvent (manifest AF_Purchase_MORE) when that names an event.
 */
object PurchaseReporter {
    fun report(
        amount: Double, productOrderId: String?, orderNo: String?, goodsId: String?,
        orderSubject: String?, currency: String?, purchaseToken: String?, extra: Map<String, Any?>
    ) {
        Log.d("GSPurchaseReporter", "report $productOrderId $orderNo $goodsId $amount $currency")
        // The order's own fields are put after extra is copied, so an extra key such as "amount"
        // is replaced by the order's value. A null currency or id is left out, because
        // JSONObject.put removes the key when the value is null.
        val props = JSONObject(extra).put("amount", amount).put("currency", currency)
            .put("productOrderId", productOrderId).put("orderNo", orderNo).put("goodsId", goodsId)
            .put("orderSubject", orderSubject)
        ThinkingAnalytics.track("purchase", props)
        val afEvent = SDKImpl.getInstance().sdkConfig?.moreAppsFlyerPurchaseEvent
        // A null config, a null event name or "" each skip the AppsFlyer call.
        if (!afEvent.isNullOrEmpty()) {
            QuickGameManager.getInstance().appsFlyerEvent(afEvent,
                mapOf("af_revenue" to amount, "af_currency" to currency, "af_order_id" to orderNo))
        }
    }
}
