// Stand-in for the Xiaomi (GetApps) billing client. Works in memory and answers at once:
// connecting succeeds, sku queries read the catalogue a test fills (addSku), owned purchases stay
// until consumed, and the purchase flow ends USER_CANCELED unless a test called payNext().
package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;

    private static final Map<String, SkuDetails> CATALOGUE = new LinkedHashMap<>();
    /** Purchases made and not yet consumed. */
    public static final List<Purchase> OWNED = new ArrayList<>();
    private static boolean payNext;
    private static int tokens;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    /** Test hook: puts a product into the store catalogue. */
    public static void addSku(String sku, String price, String currency) {
        CATALOGUE.put(sku, new SkuDetails(sku, price, currency));
    }

    /** Test hook: the next purchase flow pays instead of being cancelled. */
    public static void payNext() { payNext = true; }

    /** Test hook: empties the catalogue and owned purchases. */
    public static void reset() {
        CATALOGUE.clear();
        OWNED.clear();
        payNext = false;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(OK, "connected"));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (CATALOGUE.containsKey(sku)) found.add(CATALOGUE.get(sku));
        }
        if (found.isEmpty()) {
            responseListener.onSkuDetailsResponse(new BillingResult(ITEM_UNAVAILABLE, "item unavailable: " + params.skus), found);
        } else {
            responseListener.onSkuDetailsResponse(new BillingResult(OK, ""), found);
        }
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(OK, ""), new ArrayList<>(OWNED));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener responseListener) {
        OWNED.removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
        responseListener.onConsumeResponse(new BillingResult(OK, "consumed"), purchaseToken);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = new ArrayList<>();
        BillingResult result;
        if (payNext) {
            payNext = false;
            Purchase purchase = new Purchase(params.skuDetails.getSku(), params.obfuscatedProfileId, "token-" + (++tokens), 1);
            OWNED.add(purchase);
            purchases.add(purchase);
            result = new BillingResult(OK, "purchased");
        } else {
            result = new BillingResult(USER_CANCELED, "user canceled");
        }
        listener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() { return new BillingClient(listener); }
    }
}
