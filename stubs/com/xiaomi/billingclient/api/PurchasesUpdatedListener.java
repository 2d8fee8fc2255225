// Stand-in for the Xiaomi (GetApps) billing client's purchase-flow result listener.
package com.xiaomi.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
