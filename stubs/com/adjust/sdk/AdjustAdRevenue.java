// Stand-in for the Adjust SDK's AdjustAdRevenue: holds what the SDK set, for a test to read.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustAdRevenue {
    public final String source;
    public Double revenue;
    public String currency;
    public Integer adImpressionsCount;
    public String adRevenueNetwork;
    public String adRevenueUnit;
    public String adRevenuePlacement;
    public final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdImpressionsCount(Integer count) {
        adImpressionsCount = count;
    }

    public void setAdRevenueNetwork(String network) {
        adRevenueNetwork = network;
    }

    public void setAdRevenueUnit(String unit) {
        adRevenueUnit = unit;
    }

    public void setAdRevenuePlacement(String placement) {
        adRevenuePlacement = placement;
    }

    /**
     * Stores any key or value, including null or empty ones, whereas the Adjust SDK drops such a
     * parameter and logs an error.
     */
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    @Override
    public String toString() {
        return "AdjustAdRevenue{" + source + ", revenue=" + revenue + " " + currency + ", impressions=" + adImpressionsCount
                + ", network=" + adRevenueNetwork + ", unit=" + adRevenueUnit + ", placement=" + adRevenuePlacement
                + ", params=" + callbackParameters + "}";
    }
}
