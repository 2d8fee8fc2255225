package com.torrora.android.sdk.bean;

/**
 * The game's order as the bridge fills it, plus what the SDK learns while paying: the pay type
 * and the backend's order number (qkOrderNo). Java because the bridge may set nulls that Kotlin
 * callers then pass on as non-null strings.
 */
public class QGOrderInfo {
    private String orderSubject;
    private String productOrderId;
    private double amount;
    private String suggestCurrency;
    private String goodsId;
    private String extrasParams;
    private String callbackURL;
    private String skuType;
    private String payType;
    private String qkOrderNo;

    public String getOrderSubject() { return orderSubject; }
    public void setOrderSubject(String orderSubject) { this.orderSubject = orderSubject; }
    public String getProductOrderId() { return productOrderId; }
    public void setProductOrderId(String productOrderId) { this.productOrderId = productOrderId; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public double getDoubleAmount() { return amount; }
    public String getSuggestCurrency() { return suggestCurrency; }
    public void setSuggestCurrency(String suggestCurrency) { this.suggestCurrency = suggestCurrency; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getExtrasParams() { return extrasParams; }
    public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }
    public String getCallbackURL() { return callbackURL; }
    public void setCallbackURL(String callbackURL) { this.callbackURL = callbackURL; }
    public String getSkuType() { return skuType; }
    public void setSkuType(String skuType) { this.skuType = skuType; }
    public String getPayType() { return payType; }
    public void setPayType(String payType) { this.payType = payType; }
    public String getQkOrderNo() { return qkOrderNo; }
    public void setQkOrderNo(String qkOrderNo) { this.qkOrderNo = qkOrderNo; }

    /** Sets the pay type sent with the order when it is created. */
    public void changeType(int type) { payType = String.valueOf(type); }

    @Override
    public String toString() {
        return "QGOrderInfo{productOrderId=" + productOrderId + ", goodsId=" + goodsId + ", amount=" + amount
                + ", payType=" + payType + ", qkOrderNo=" + qkOrderNo + "}";
    }
}
