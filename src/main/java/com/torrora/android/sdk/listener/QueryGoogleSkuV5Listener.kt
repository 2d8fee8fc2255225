package com.torrora.android.sdk.listener

/** Parameter type of PayManager's sku queries; no member is called. */
interface QueryGoogleSkuV5Listener
