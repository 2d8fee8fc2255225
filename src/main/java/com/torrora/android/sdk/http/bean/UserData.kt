package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.torrora.android.sdk.innerbean.BindItem

/**
 * The user of a login reply (LoginData.userData) and of /v1/auth/getUserInfo. openType is the
 * login type the session was saved with; binds are the account's third-party binds.
 */
data class UserData(
    @SerializedName("uid") val uid: String = "",
    @SerializedName("userName") val username: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("isGuest") @JsonAdapter(BooleanTypeAdapter::class) val isGuest: Boolean = false,
    @SerializedName("needActive") @JsonAdapter(BooleanTypeAdapter::class) var needActive: Boolean = false,
    @SerializedName("openType") var openType: String = "",
    @SerializedName("binds") val binds: List<BindItem> = emptyList(),
) {
    /** True when this account has bound the open type. */
    fun isBound(openType: String) = binds.any { it.isBind && it.bid.toString() == openType }
}
