/*
 * Wraps the Xiaomi BillingClient for one-off in-app products and keeps the client, the current pay
 * callback and cached SkuDetails as shared state. connect builds the client and reports readiness,
 * and the query methods fetch SkuDetails into skuCache. launchPay needs a cached entry for its
 * goodsId, so a product must be queried before it can be bought. Purchase outcomes arrive
 * asynchronously in onPurchasesUpdated and go to the callback stored by the latest launchPay.
 * queryPurchases and consumePurchase read and consume owned purchases through weakly held
 * callbacks, and every public operation first checks isBillingReady.
 */
package com.torrelia.npqo

import android.app.Activity
import android.util.Log
import com.torrora.android.sdk.SDKImpl
import com.xiaomi.billingclient.api.BillingClient
import com.xiaomi.billingclient.api.BillingClientStateListener
import com.xiaomi.billingclient.api.BillingFlowParams
import com.xiaomi.billingclient.api.BillingResult
import com.xiaomi.billingclient.api.Purchase
import com.xiaomi.billingclient.api.PurchasesUpdatedListener
import com.xiaomi.billingclient.api.SkuDetails
import com.xiaomi.billingclient.api.SkuDetailsParams
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object XiaomiPayHelper : PurchasesUpdatedListener {
    /**
     * Null until connect builds it and again after a disconnect; isBillingReady treats null as not
     * ready.
     */
    private var billingClient: BillingClient? = null
    /**
     * Replaced by each launchPay that passes the readiness check, so only the latest caller hears
     * about purchase updates.
     */
    private var payCallback: PayCallback? = null

    private val TAG = "GSGetAppsPayHelper"

    /**
     * Keyed by each SkuDetails' own sku string, filled by both query methods and read by
     * launchPay; entries are only added or replaced, never removed.
     */
    private val skuCache = ConcurrentHashMap<String, SkuDetails>()

    private fun isBillingReady(): Boolean {
        return billingClient?.isReady == true
    }

    /**
     * Called by the billing client built in connect. Response code 0 reports each purchase in the
     * list separately: state 1 goes to onPaySuccess and any other state to onPayFail, so two
     * purchases in one update give two callbacks. Code 1 maps to onCancelled, code 10 is only
     * logged, and every other code goes to onPayFail with the debug message.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>) {
        val code = billingResult.responseCode
        Log.d(TAG, "currentThread.name = " + Thread.currentThread().name)
        Log.d(TAG, "onPurchasesUpdated.code = $code")
        if (code == 0) {
            for (purchase in list) {
                if (purchase.purchaseState == 1) {
                    Log.d(TAG, "onPaySuccess")
                    payCallback?.onPaySuccess(purchase)
                } else {
                    Log.d(TAG, "onPayFail purchase is pending")
                    payCallback?.onPayFail("purchase is pending")
                }
            }
        } else if (code == 1) {
            payCallback?.onCancelled()
        } else if (code == 10) {
            Log.d(TAG, "show pay view")
        } else {
            payCallback?.onPayFail(billingResult.debugMessage)
        }
    }

    fun setBillingClient(billingClient: BillingClient?) {
        this.billingClient = billingClient
    }

    private class BillingSetupListener(private val callback: PayInitCallback?) :
        BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            Log.d(TAG, "onBillingServiceDisconnected")
            // Dropping the client makes isBillingReady false, so the next connect builds and
            // connects a new client.
            XiaomiPayHelper.setBillingClient(null)
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            Log.d(
                TAG,
                "Service.code : " + billingResult.responseCode + " msg : " + billingResult.debugMessage
            )
            // Only code 0 counts as connected; any other code reaches onConnectFailed with the
            // debug message.
            if (billingResult.responseCode == 0) {
                callback?.onConnected()
            } else {
                callback?.onConnectFailed(billingResult.debugMessage)
            }
        }
    }

    fun connect(callback: PayInitCallback?) {
        // A client that is already ready answers at once, without building a new one.
        if (isBillingReady()) {
            callback?.onConnected()
        } else {
            val activity = SDKImpl.getInstance().getActivity()
            if (activity == null) {
                callback?.onConnectFailed("activity is null")
                return
            }
            // This helper is itself the purchase listener, which is how onPurchasesUpdated
            // receives results for launchPay.
            billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .build()
            billingClient?.startConnection(BillingSetupListener(callback))
        }
    }

    fun querySkuDetails(goodsId: String, callBack: (Boolean, Any?, String) -> Unit) {
        if (isBillingReady()) {
            // A cache hit answers synchronously with no query; a miss answers later from the async
            // query result.
            if (skuCache[goodsId] != null && goodsId == skuCache[goodsId]?.sku) {
                Log.d(TAG, "sku already exist")
                callBack.invoke(true, skuCache[goodsId], "success")
            } else {
                val skuList = ArrayList<String>()
                skuList.add(goodsId)
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType("inapp")

                billingClient?.querySkuDetailsAsync(
                    params.build()
                ) { billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>? ->
                    onSingleSkuDetails(
                        callBack,
                        goodsId,
                        billingResult,
                        skuDetailsList
                    )
                }
            }
        } else {
            Log.d(TAG, "billing not ready")
            callBack.invoke(false, null, "billing not ready")
        }
    }

    /**
     * The callback's second argument is the single SkuDetails on success and null on every
     * failure.
     */
    private fun onSingleSkuDetails(
        callBack: (Boolean, Any?, String) -> Unit,
        goodsId: String,
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        Log.d(TAG, "querySkuDetail " + billingResult.responseCode)
        if (billingResult.responseCode == 0) {
            if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                // Only the first returned entry is cached and passed on, stored under its own sku
                // rather than goodsId.
                skuCache[skuDetailsList[0].sku] = skuDetailsList[0]
                callBack.invoke(true, skuDetailsList[0], "success")
            } else {
                callBack.invoke(
                    false,
                    null,
                    "please check the sku(" + goodsId + ") has been added in xiaomi backend"
                )
            }
        } else {
            callBack.invoke(
                false,
                null,
                billingResult.responseCode.toString() + " " + billingResult.debugMessage
            )
        }
    }

    /**
     * Unlike querySkuDetails, this does not check the cache before querying, and failures pass an
     * empty list as the second argument instead of null.
     */
    fun queryAllSkuDetails(goodsIds: List<String>, callBack: (Boolean, Any?, String) -> Unit) {
        if (isBillingReady()) {
            val skuList = ArrayList<String>()
            skuList.addAll(goodsIds)
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType("inapp")

            billingClient?.querySkuDetailsAsync(
                params.build()
            ) { billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>? ->
                onAllSkuDetails(
                    callBack,
                    billingResult,
                    skuDetailsList
                )
            }
        } else {
            Log.d(TAG, "billing not ready")
            callBack.invoke(false, emptyList<SkuDetails>(), "billing not ready")
        }
    }

    private fun onAllSkuDetails(
        callBack: (Boolean, Any?, String) -> Unit,
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        Log.d(
            TAG,
            "querySkuDetail " + billingResult.responseCode + " " + billingResult.debugMessage
        )
        if (billingResult.responseCode == 0) {
            if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                for (sku in skuDetailsList) {
                    // Every returned entry is cached, so later launchPay calls for any of these
                    // products find their SkuDetails.
                    skuCache[sku.sku] = sku
                }

                callBack.invoke(true, skuDetailsList, "success")
            } else {
                callBack.invoke(
                    false,
                    emptyList<SkuDetails>(),
                    "please check sku has been added in xiaomi backend"
                )
            }
        } else {
            callBack.invoke(
                false,
                emptyList<SkuDetails>(),
                billingResult.responseCode.toString() + " " + billingResult.debugMessage
            )
        }
    }

    fun launchPay(
        activity: Activity,
        goodsId: String,
        uid: String,
        qkOrderId: String,
        callback: PayCallback?
    ) {
        if (isBillingReady()) {
            Log.d(TAG, "launchPay goodsId:$goodsId")
            payCallback = callback
            // The lookup uses goodsId directly, so it matches only if an earlier query returned
            // that product.
            val skuDetails = skuCache[goodsId]
            if (skuDetails != null) {
                val payParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(uid)
                    .setObfuscatedProfileId(qkOrderId)
                    .build()

                val billingFlowResult = billingClient?.launchBillingFlow(activity, payParams)
                // The launch result is only logged; the outcome of the purchase arrives through
                // onPurchasesUpdated.
                Log.d(TAG, "launchBillingFlow result $billingFlowResult")
            } else {
                callback?.onPayFail("skuDetail is null")
            }
        } else {
            Log.d(TAG, "billing not ready")
        }
    }

    /**
     * The callback is held weakly; if nothing else references the lambda, it can be collected
     * before the query returns and the result is dropped.
     */
    fun queryPurchases(callBack: WeakReference<(Boolean, List<Purchase>, String) -> Unit>) {
        if (isBillingReady()) {
            billingClient?.queryPurchasesAsync(
                "inapp"
            ) { billingResult: BillingResult, list: List<Purchase> ->
                onPurchasesQueried(
                    callBack,
                    billingResult,
                    list
                )
            }
        }
    }

    private fun onPurchasesQueried(
        callBack: WeakReference<(Boolean, List<Purchase>, String) -> Unit>,
        billingResult: BillingResult,
        purchases: List<Purchase>
    ) {
        // Both outcomes pass the returned purchase list; only the flag and the message differ.
        if (billingResult.responseCode == 0) {
            callBack.get()?.invoke(true, purchases, "success")
        } else {
            callBack.get()
                ?.invoke(false, purchases, billingResult.debugMessage)
        }
    }

    fun consumePurchase(purchase: Purchase, callBack: WeakReference<(Boolean, String) -> Unit>) {
        if (isBillingReady()) {
            // Consumption is keyed by the purchase token.
            billingClient?.consumeAsync(
                purchase.purchaseToken
            ) { billingResult: BillingResult, msg: String ->
                onConsumeResult(
                    callBack,
                    billingResult,
                    msg
                )
            }
        } else {
            callBack.get()?.invoke(false, "Billing not ready")
        }
    }

    private fun onConsumeResult(
        callBack: WeakReference<(Boolean, String) -> Unit>,
        billingResult: BillingResult,
        msg: String
    ) {
        if (billingResult.responseCode == 0) {
            Log.d(TAG, "consumeAsync success")
            callBack.get()?.invoke(true, "success")
        } else {
            // A failed consume reports the message string passed to the consume listener rather
            // than the BillingResult's debug message.
            callBack.get()?.invoke(false, msg)
        }
    }

    interface PayInitCallback {
        fun onConnected()

        fun onConnectFailed(msg: String)
    }

    interface PayCallback {
        fun onCancelled()

        fun onPaySuccess(purchase: Purchase)

        fun onPayFail(msg: String)
    }
}
