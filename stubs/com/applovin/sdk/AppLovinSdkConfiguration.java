// Stand-in for AppLovin's AppLovinSdkConfiguration. The country code is "" until a test's own
// AppLovinSdkConfiguration.setCountryCode(...) sets one.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private static String countryCode = "";

    public static void setCountryCode(String code) {
        countryCode = code;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
