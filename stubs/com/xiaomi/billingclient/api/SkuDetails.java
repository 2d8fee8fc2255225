// Stand-in for the Xiaomi (GetApps) billing client's SkuDetails: one product of the store catalogue.
package com.xiaomi.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;

    public SkuDetails(String sku, String price, String priceCurrencyCode) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() { return sku; }

    public String getPrice() { return price; }

    public String getPriceCurrencyCode() { return priceCurrencyCode; }
}
