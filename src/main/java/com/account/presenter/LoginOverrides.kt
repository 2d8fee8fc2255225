package com.account.presenter

import com.torrora.android.sdk.SDKImpl

/**
 * Game-side switches of login types (meta-data "true"/"false"); a missing key gives null, and
 * InitData then follows the server's list.
 */
object LoginOverrides {
    private fun read(key: String): Boolean? =
        SdkUtils.getStringData(SDKImpl.getInstance().context, key).takeIf { it.isNotEmpty() }?.toBoolean()

    @JvmStatic
    fun emailLoginOverride(): Boolean? = read("EmailLogin")

    @JvmStatic
    fun googleLoginOverride(): Boolean? = read("GoogleLogin")

    @JvmStatic
    fun facebookLoginOverride(): Boolean? = read("FacebookLogin")

    @JvmStatic
    fun twitterLoginOverride(): Boolean? = read("TwitterLogin")

    @JvmStatic
    fun lineLoginOverride(): Boolean? = read("LineLogin")

    @JvmStatic
    fun guestLoginOverride(): Boolean? = read("GuestLogin")
}
