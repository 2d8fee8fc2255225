/*
 * Gson model of three nullable strings (appkey, domain and appid), each read from the JSON key of
 * the same name.
 */
package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.SerializedName

data class AIHelpConfig(@SerializedName("appkey") val appkey: String?,
                        @SerializedName("domain") val domain: String?,
                        @SerializedName("appid") val appid: String?
)
