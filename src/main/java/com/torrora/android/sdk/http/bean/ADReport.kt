/*
 * Gson model of three flags read from the keys report1.99, report9.99 and report100, each parsed
 * by BooleanTypeAdapter instead of Gson's default boolean handling.
 */
package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class ADReport(@SerializedName("report1.99") @JsonAdapter(BooleanTypeAdapter::class) val reportSR: Boolean,
                    @SerializedName("report9.99") @JsonAdapter(BooleanTypeAdapter::class) val reportMR: Boolean,
                    @SerializedName("report100") @JsonAdapter(BooleanTypeAdapter::class) val reportLR: Boolean
)
