package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Init reply nodes; removeEmail hides e-mail login.
 */
data class Nodes(
    @SerializedName("removeEmail") @JsonAdapter(BooleanTypeAdapter::class) val removeEmail: Boolean = false,
)
