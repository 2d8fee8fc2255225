package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.SerializedName

/** One entry of /v1/pay/getPayTypes: the name shown on the pay page and the type sent with the order. */
data class PayType(
    @SerializedName("name") val showName: String,
    @SerializedName("type") val payType: String,
)
