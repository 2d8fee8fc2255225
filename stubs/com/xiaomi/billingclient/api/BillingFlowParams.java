// Stand-in for the Xiaomi (GetApps) billing client's purchase-flow parameters.
package com.xiaomi.billingclient.api;

public class BillingFlowParams {
    final SkuDetails skuDetails;
    final String obfuscatedProfileId;

    private BillingFlowParams(SkuDetails skuDetails, String obfuscatedProfileId) {
        this.skuDetails = skuDetails;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private SkuDetails skuDetails;
        private String obfuscatedProfileId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) { return this; }

        public Builder setObfuscatedProfileId(String profileId) {
            this.obfuscatedProfileId = profileId;
            return this;
        }

        public BillingFlowParams build() { return new BillingFlowParams(skuDetails, obfuscatedProfileId); }
    }
}
