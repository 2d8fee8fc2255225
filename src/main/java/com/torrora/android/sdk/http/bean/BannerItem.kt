/*
 * Gson model of one banner: bannerImg maps to imageUrl, bannerUrl maps to linkUrl, and title keeps
 * its key.
 */
package com.torrora.android.sdk.http.bean

import com.google.gson.annotations.SerializedName

data class BannerItem(@SerializedName("bannerImg") val imageUrl: String?,
                      @SerializedName("bannerUrl") val linkUrl: String?,
                      @SerializedName("title") val title: String?
)
