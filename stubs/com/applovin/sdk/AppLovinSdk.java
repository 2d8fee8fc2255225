// Stand-in for AppLovin's AppLovinSdk: only its configuration (country code) is read.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }
}
