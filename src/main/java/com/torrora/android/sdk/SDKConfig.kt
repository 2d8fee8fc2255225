package com.torrora.android.sdk

/** Settings the game hands the SDK at start; moreAppsFlyerPurchaseEvent is manifest AF_Purchase_MORE. */
class SDKConfig private constructor(val moreAppsFlyerPurchaseEvent: String?) {
    class Builder {
        private var moreAppsFlyerPurchaseEvent: String? = null

        fun setMoreAppsFlyerPurchaseEvent(event: String?) = apply { moreAppsFlyerPurchaseEvent = event }

        fun build() = SDKConfig(moreAppsFlyerPurchaseEvent)
    }
}
