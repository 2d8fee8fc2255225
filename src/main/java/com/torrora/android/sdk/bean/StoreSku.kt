package com.torrora.android.sdk.bean

/** A store product as the game sees it: id, display price and currency code. */
data class StoreSku(val productId: String, val price: String, val currency: String)
