/*
 * Forwards the game's custom analytics events to Firebase Analytics through one shared instance,
 * looking up the analytics instance from the SDK's context on every call.
 */
package com.torrora.android.sdk.firebase

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.torrora.android.sdk.SDKImpl

/** Sends the game's custom events to Firebase Analytics. */
class HWFirebaseManager private constructor() {
    fun logCustomEvent(event: String, params: Bundle?) {
        // The params bundle is passed on as given, null included.
        FirebaseAnalytics.getInstance(SDKImpl.getInstance().context).logEvent(event, params)
    }

    companion object {
        private val instance = HWFirebaseManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
