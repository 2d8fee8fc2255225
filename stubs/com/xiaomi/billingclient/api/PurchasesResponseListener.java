// Stand-in for the Xiaomi (GetApps) billing client's owned-purchases query listener.
package com.xiaomi.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
