package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Product switches of the init reply: the guest bind prompt, skipping the mail check when
 * binding, and the pay report test switch.
 */
data class ProductConfig(
    @SerializedName("guestShowBind") @JsonAdapter(BooleanTypeAdapter::class) val guestShowBind: Boolean = false,
    @SerializedName("closeBdMailVerify") @JsonAdapter(BooleanTypeAdapter::class) val closeBdMailVerify: Boolean = false,
    @SerializedName("adZhifuSwt") @JsonAdapter(BooleanTypeAdapter::class) val adZhifuSwt: Boolean = false,
)
