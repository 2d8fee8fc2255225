package com.account.presenter

import android.util.Log
import org.json.JSONObject

/**
 * Reports a paid order: a store purchase (one with a purchase token) is told to the backend
 * (/v1/pay/notifyPurchase marks the order paid), and analytics gets a purchase event.
 */
object PurchaseReporter {
    fun report(
        amount: Double, productOrderId: String?, orderNo: String?, goodsId: String?,
        orderSubject: String?, currency: String?, purchaseToken: String?, extra: Map<String, Any?>
    ) {
        Log.d("GSPurchaseReporter", "report $productOrderId $orderNo $goodsId $amount $currency")
        if (purchaseToken != null) {
            post("/v1/pay/notifyPurchase", mapOf("orderNo" to orderNo, "purchaseToken" to purchaseToken, "sku" to goodsId),
                object : ApiCallback<JSONObject> {
                    override fun onSuccess(result: JSONObject) {}
                    override fun onFailed(error: ApiError) {
                        Log.w("GSPurchaseReporter", "notifyPurchase $orderNo ${error.message}")
                    }
                })
        }
        val props = JSONObject(extra).put("amount", amount).put("currency", currency)
            .put("productOrderId", productOrderId).put("orderNo", orderNo).put("goodsId", goodsId)
            .put("orderSubject", orderSubject)
        ThinkingAnalytics.track("purchase", props)
    }
}
