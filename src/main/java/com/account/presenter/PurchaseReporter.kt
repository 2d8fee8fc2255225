package com.account.presenter

import android.util.Log
import org.json.JSONObject

/** Reports a paid order: analytics gets a purchase event. */
object PurchaseReporter {
    fun report(
        amount: Double, productOrderId: String?, orderNo: String?, goodsId: String?,
        orderSubject: String?, currency: String?, purchaseToken: String?, extra: Map<String, Any?>
    ) {
        Log.d("GSPurchaseReporter", "report $productOrderId $orderNo $goodsId $amount $currency")
        val props = JSONObject(extra).put("amount", amount).put("currency", currency)
            .put("productOrderId", productOrderId).put("orderNo", orderNo).put("goodsId", goodsId)
            .put("orderSubject", orderSubject)
        ThinkingAnalytics.track("purchase", props)
    }
}
