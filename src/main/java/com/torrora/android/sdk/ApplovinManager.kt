package com.torrora.android.sdk

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.torrora.android.sdk.listener.ApplovinRewardedAdListener

/** Loads and shows AppLovin MAX rewarded ads. */
object ApplovinManager {
    /** Starts a load; the listener hears its events, and the ad itself once it has loaded. */
    @JvmStatic
    fun loadRewardedAd(activity: Activity, adUnitId: String, listener: ApplovinRewardedAdListener, revenueListener: MaxAdRevenueListener) {
        val rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)
        rewardedAd.setListener(object : MaxRewardedAdListener by listener {
            override fun onAdLoaded(ad: MaxAd) {
                listener.onAdLoaded(ad)
                listener.onRewardedAdLoaded(rewardedAd)
            }
        })
        rewardedAd.setRevenueListener(revenueListener)
        rewardedAd.loadAd()
    }

    /** Shows a loaded ad; an ad that is missing or not ready is left alone. */
    @JvmStatic
    fun showRewardedAd(activity: Activity, ad: MaxRewardedAd?, placement: String) {
        if (ad != null && ad.isReady) ad.showAd(placement)
    }
}
