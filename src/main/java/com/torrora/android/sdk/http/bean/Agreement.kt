/*
 * Gson model of agreement-related strings: agreement and privacy are declared non-null, and the
 * other five are nullable.
 */
package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.SerializedName

/**
 * The keys tsNotAgree and unRegAgree map to thirdAgreement and unRegAgreement, so renaming
 * properties leaves the JSON keys unchanged.
 */
data class Agreement(
                    @SerializedName("agreement") val agreement: String,
                    @SerializedName("privacy") val privacy: String,
                    @SerializedName("tsNotAgree") val thirdAgreement: String?,
                    @SerializedName("unRegAgree") val unRegAgreement: String?,
                    @SerializedName("prototalSBCM") val prototalSBCM: String?,
                    @SerializedName("prototalFDML") val prototalFDML: String?,
                    @SerializedName("opPolicy") val opPolicy: String?)
