/*
 * Holds the most recent login state, with each property mapped to a capitalized JSON key. The
 * history account list goes through HistoryAccountTypeAdapter, so it is stored as an array encoded
 * inside a string. All properties are var, so the object can be updated in place.
 */
package com.torrora.android.sdk.innerbean

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class LastLoginInfo(
    @SerializedName("AuthLogin")
    var authLogin:Boolean = false,
    @SerializedName("LastOpenType")
    var lastOpenType: String = "",
    @SerializedName("LastUid")
    var lastUid: String= "",
    @SerializedName("LastLoginToken")
    var lastAuthToken: String = "",
    @SerializedName("LastUserName")
    var lastUserName: String = "",
    @SerializedName("LastPhoneNum")
    var lastPhoneNum: String = "",
    @SerializedName("LastPhoneCountryCode")
    var lastPhoneCountryCode: String = "",
    @SerializedName("LastPhoneUid")
    var lastPhoneUid:String = "",

    @JsonAdapter(HistoryAccountTypeAdapter::class)
    @SerializedName("HistoryAccount")
    var historyAccount:java.util.ArrayList<String> = java.util.ArrayList()
) {
    /**
     * Gson writes every property under its serialized key, so historyAccount appears as a
     * string-encoded array.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
