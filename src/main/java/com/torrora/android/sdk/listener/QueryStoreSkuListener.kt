package com.torrora.android.sdk.listener

import com.torrora.android.sdk.bean.StoreSku

/** Answer of a store product query; null or empty when nothing was found. */
interface QueryStoreSkuListener {
    fun onResult(skusList: List<StoreSku>?)
}
