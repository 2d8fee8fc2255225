// Stand-in for the Xiaomi (GetApps) billing client's Purchase. purchaseState 1 is purchased.
package com.xiaomi.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Carries one sku and four plain fields, without the real class's original JSON and signature.
 */
public class Purchase {
    private final String sku;
    private final String obfuscatedProfileId;
    private final String purchaseToken;
    private final int purchaseState;

    public Purchase(String sku, String obfuscatedProfileId, String purchaseToken, int purchaseState) {
        this.sku = sku;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public List<String> getSkus() { return Collections.singletonList(sku); }

    public String getObfuscatedProfileId() { return obfuscatedProfileId; }

    public String getPurchaseToken() { return purchaseToken; }

    public int getPurchaseState() { return purchaseState; }
}
