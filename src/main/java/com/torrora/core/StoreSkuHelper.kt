/*
 * Answers a store product query in the StoreSku form the game expects. The answer is always
 * delivered on the activity's UI thread, whether it is built from the queried details or is the
 * empty list after a failed connection.
 */
package com.torrora.core

import android.app.Activity
import com.torrelia.npqo.XiaomiPayHelper
import com.torrora.android.sdk.bean.StoreSku
import com.torrora.android.sdk.listener.QueryStoreSkuListener
import com.xiaomi.billingclient.api.SkuDetails

/** Store sku query for the game: connects billing, then answers each sku's id, price and currency. */
object StoreSkuHelper {
    fun querySkuDetails(activity: Activity, skuList: List<String>, listener: QueryStoreSkuListener) {
        XiaomiPayHelper.connect(object : XiaomiPayHelper.PayInitCallback {
            override fun onConnected() {
                XiaomiPayHelper.queryAllSkuDetails(skuList) { _, result, _ ->
                    val skus = (result as? List<*>).orEmpty().filterIsInstance<SkuDetails>()
                    activity.runOnUiThread { listener.onResult(skus.map { StoreSku(it.sku, it.price, it.priceCurrencyCode) }) }
                }
            }

            override fun onConnectFailed(msg: String) {
                // A failed connection answers with an empty list, not null.
                activity.runOnUiThread { listener.onResult(emptyList()) }
            }
        })
    }
}
