// Stand-in for the Xiaomi (GetApps) billing client's consume listener.
package com.xiaomi.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
