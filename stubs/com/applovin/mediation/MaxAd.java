// Stand-in for AppLovin MAX's MaxAd (a loaded ad).
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "stand-in";
    }

    public double getRevenue() {
        return 0.0;
    }
}
