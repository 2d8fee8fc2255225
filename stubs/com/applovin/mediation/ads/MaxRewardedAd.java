// Stand-in for AppLovin MAX's MaxRewardedAd. There is no ad network here: by default every load
// fails with "no fill". Only a test's own MaxRewardedAd.setFill(true) makes loads succeed; showing
// a loaded ad then plays display, revenue, reward and hide at once. Load answers arrive on the main
// looper, as the real SDK's do.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private static boolean fill;

    private final MaxAd ad;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    public static void setFill(boolean value) {
        fill = value;
    }

    private MaxRewardedAd(String adUnitId) {
        ad = new MaxAd(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                ready = true;
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(ad.getAdUnitId(), new MaxError(204, "No Fill"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(String placement) {
        ready = false;
        System.out.println("MaxRewardedAd show " + ad.getAdUnitId() + " placement=" + placement);
        listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        listener.onUserRewarded(ad, new MaxReward());
        listener.onAdHidden(ad);
    }
}
