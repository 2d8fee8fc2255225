/*
 * Gson model pairing a nullable appToken with a production flag that BooleanTypeAdapter parses
 * from the environment key.
 */
package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class AdjustConfig(@SerializedName("appToken") val appToken: String?,
                        @SerializedName("environment") @JsonAdapter(BooleanTypeAdapter::class) val production: Boolean,
)
