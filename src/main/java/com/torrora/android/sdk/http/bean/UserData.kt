package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * The user of a login reply (LoginData.userData) and of /v1/auth/getUserInfo. openType is the
 * login type the session was saved with.
 */
data class UserData(
    @SerializedName("uid") val uid: String = "",
    @SerializedName("userName") val username: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("isGuest") @JsonAdapter(BooleanTypeAdapter::class) val isGuest: Boolean = false,
    @SerializedName("needActive") @JsonAdapter(BooleanTypeAdapter::class) var needActive: Boolean = false,
    @SerializedName("openType") var openType: String = "",
)
