// Stand-in for the Xiaomi (GetApps) billing client's sku query listener.
package com.xiaomi.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
