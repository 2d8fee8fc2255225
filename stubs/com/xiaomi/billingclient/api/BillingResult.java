// Stand-in for the Xiaomi (GetApps) billing client's BillingResult: a response code and a message.
package com.xiaomi.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() { return responseCode; }

    public String getDebugMessage() { return debugMessage; }

    @Override
    public String toString() { return "BillingResult{" + responseCode + ", " + debugMessage + "}"; }
}
