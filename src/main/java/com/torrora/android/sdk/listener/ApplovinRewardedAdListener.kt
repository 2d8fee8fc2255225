package com.torrora.android.sdk.listener

import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

/** MAX rewarded-ad events, plus the loaded ad itself so the caller can keep it for showing. */
interface ApplovinRewardedAdListener : MaxRewardedAdListener {
    fun onRewardedAdLoaded(ad: MaxRewardedAd)
}
