/*
 * Models the init response that Gson fills from the JSON keys named in @SerializedName, and turns
 * its server-sent list of login type codes into the shared show flags kept in the companion
 * object. checkLoginTypes is the one path through the logic. It reads optional overrides from
 * LoginOverrides, checks LoginUiConfig, Google Play services availability and whether optional
 * login SDK classes are present, then sets each matching flag and removes codes that cannot be
 * offered. The pruned list is then handed to DefaultLoginRouter, so that call has to stay last.
 */
package com.torrora.android.sdk.http.bean

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.torrora.android.sdk.SDKImpl
import com.account.presenter.DefaultLoginRouter
import com.account.presenter.LoginOverrides
import com.account.presenter.LoginUiConfig

/**
 * showShare, showDiscount and first_install are read through BooleanTypeAdapter, and clientOSSType
 * through SafeIntAdapter, rather than Gson's default parsing.
 */
data class InitData(
    @SerializedName("version") val version: Version?,
    @SerializedName("productConfig") val productConfig: ProductConfig,
    @SerializedName("isNotGift") val isNotGift: Int?,
    @SerializedName("showShare") @JsonAdapter(BooleanTypeAdapter::class) val showShare: Boolean,
    @SerializedName("requestIp") val requestIp: String?,
    @SerializedName("showDiscount") @JsonAdapter(BooleanTypeAdapter::class) val showDiscount: Boolean,
    @SerializedName("nodes") val nodes: Nodes?,
    @SerializedName("loginTypes") val loginTypes: MutableList<String>,
    @SerializedName("countryCode") val countryCode: String,
    @SerializedName("first_install") @JsonAdapter(BooleanTypeAdapter::class) val first_install: Boolean,
    @SerializedName("clientOSSType") @JsonAdapter(SafeIntAdapter::class) val clientOSSType: Int,
) {

    /**
     * These flags belong to the companion, so every InitData instance shares them, and
     * checkLoginTypes writes them in place.
     */
    companion object {
        var showEmailLogin: Boolean = false          //显示邮箱登录
        var showCDKeyLogin: Boolean = false          //显示CDKey登录
        var showFBLogin: Boolean = false             //显示FB登录
        var showGuestLogin: Boolean = false          //显示游客登录
        var showGoogleLogin: Boolean = false         //显示谷歌登录
        var showTwitterLogin: Boolean = false        //显示推特登录
        var showLineLogin: Boolean = false           //显示Line登录
        var showKaKaoLogin: Boolean = false          //显示KaKao登录
        var showNaverLogin: Boolean = false          //显示Naver登录
        var showTelegramLogin: Boolean = false       //显示Telegram登录
        var showVKLogin: Boolean = false             //显示VK登录
        var showEpicLogin: Boolean = false           //显示Epic登录
        var showSteamLogin: Boolean = false          //显示Steam登录
        var showAppleLogin: Boolean = false          //显示Apple登录
        var showTapTapLogin: Boolean = false         //显示TapTap登录
        var showPlayGameLogin: Boolean = false       //显示PlayGame登录
        var showQooLogin: Boolean = false            //显示qoo登录
        var showTiktok: Boolean = false              //显示tiktok登录
    }

    /**
     * Fills every property with a default: the nested objects from their own no-arg constructors,
     * empty strings and an empty list, false, and 0.
     */
    constructor() : this(
        Version(),
        ProductConfig(),
        0,
        false,
        "",
        false,
        Nodes(),
        mutableListOf<String>(),
        "",
        false,
        0
    )

    /**
     * An empty list only sets showEmailLogin and returns without notifying DefaultLoginRouter. Any
     * flag this call does not assign keeps its earlier value.
     */
    fun checkLoginTypes() {
        if (loginTypes.isEmpty()) {
            showEmailLogin = true
        } else {
            val emailLoginOverride = LoginOverrides.emailLoginOverride()
            // A non-null override wins. Otherwise email is shown unless nodes.removeEmail is
            // exactly true, so a null nodes or a null removeEmail both give true.
            showEmailLogin = emailLoginOverride ?: (nodes?.removeEmail != true)
            if (showEmailLogin) {
                // Removing and then re-adding moves the email code to the end of the list, for
                // example ["13","8"] becomes ["8","13"], without adding a second copy.
                loginTypes.remove("13")
                loginTypes.add("13")
            }

            val googleLoginOverride = LoginOverrides.googleLoginOverride()
            // The override can force this check even when "8" is absent. Google is shown only if
            // the UI config enables it and Play services report SUCCESS.
            if (googleLoginOverride ?: loginTypes.contains("8")) {
                showGoogleLogin =
                    LoginUiConfig.current().googleLoginEnabled &&
                        GoogleApiAvailability.getInstance()
                            .isGooglePlayServicesAvailable(SDKImpl.getInstance().context) == ConnectionResult.SUCCESS
                if (!showGoogleLogin) {
                    loginTypes.remove("8")
                }
            }
            val facebookLoginOverride = LoginOverrides.facebookLoginOverride()
            // A true override or a listed "6" is still gated by facebookLoginEnabled, and a hidden
            // Facebook login always drops "6" from the list.
            showFBLogin = (facebookLoginOverride ?: loginTypes.contains("6")) &&
                LoginUiConfig.current().facebookLoginEnabled
            if (!showFBLogin) {
                loginTypes.remove("6")
            }
            showCDKeyLogin = loginTypes.contains("12")

            // Class.forName probes for the optional SDK class. If it is missing,
            // ClassNotFoundException hides the option and removes its code, so the list sent to
            // the router matches the flags.
            if (loginTypes.contains("9")) {
                try {
                    Class.forName("com.nhn.android.naverlogin.OAuthLogin")
                    showNaverLogin = true
                } catch (e: ClassNotFoundException) {
                    showNaverLogin = false
                    loginTypes.remove("9")
                }
            }

            if (loginTypes.contains("32")) {
                showTelegramLogin = true
            }
            if (loginTypes.contains("39")) {
                showSteamLogin = true
            }

            if (loginTypes.contains("33")) {
                try {
                    Class.forName("com.epicgames.mobile.eossdk.EOSSDK")
                    showEpicLogin = true
                } catch (e: ClassNotFoundException) {
                    showEpicLogin = false
                    loginTypes.remove("33")
                }
            }
            if (loginTypes.contains("16")) {
                try {
                    showAppleLogin = true
                } catch (e: ClassNotFoundException) {
                    showAppleLogin = false
                    loginTypes.remove("16")
                }
            }
            if (loginTypes.contains("21")) {
                try {
                    Class.forName("com.taptap.sdk.login.TapTapLogin")
                    showTapTapLogin = true
                } catch (e: ClassNotFoundException) {
                    showTapTapLogin = false
                    loginTypes.remove("21")
                }
            }
            if (loginTypes.contains("24")) {
                try {
                    Class.forName("com.qooapp.opensdk.QooAppOpenSDK")
                    showQooLogin = true
                } catch (e: ClassNotFoundException) {
                    showQooLogin = false
                    loginTypes.remove("24")
                }
            }
            if (loginTypes.contains("27")) {
                try {
                    Class.forName("com.tiktok.open.sdk.auth.AuthApi")
                    showTiktok = true
                } catch (e: ClassNotFoundException) {
                    showTiktok = false
                    loginTypes.remove("27")
                }
            }
            if (loginTypes.contains("31")) {
                try {
                    Class.forName("com.kakao.sdk.user.UserApiClient")
                    showKaKaoLogin = true
                } catch (e: ClassNotFoundException) {
                    showKaKaoLogin = false
                    loginTypes.remove("31")
                }
            }
            if (loginTypes.contains("17")) {
                try {
                    Class.forName("com.google.android.gms.games.PlayGames")
                    // Play Games needs both its SDK class and available Play services. Failing
                    // either check drops "17".
                    showPlayGameLogin =
                        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SDKImpl.getInstance().context) == ConnectionResult.SUCCESS
                    if (!showPlayGameLogin) {
                        loginTypes.remove("17")
                    }
                } catch (e: ClassNotFoundException) {
                    showPlayGameLogin = false
                    loginTypes.remove("17")
                }
            }

            val twitterLoginOverride = LoginOverrides.twitterLoginOverride()
            // The override replaces the list check here too. If the SDK class is missing, only
            // "10" is removed and the flag is not assigned.
            if (twitterLoginOverride ?: loginTypes.contains("10")) {
                try {
                    Class.forName("com.twitter.sdk.android.core.Twitter")
                    showTwitterLogin = true
                } catch (e: ClassNotFoundException) {
                    loginTypes.remove("10")
                }
            }
            val lineLoginOverride = LoginOverrides.lineLoginOverride()
            if (lineLoginOverride ?: loginTypes.contains("11")) {
                try {
                    Class.forName("com.linecorp.linesdk.auth.LineLoginApi")
                    showLineLogin = true
                } catch (e: ClassNotFoundException) {
                    loginTypes.remove("11")
                }
            }

            if (loginTypes.contains("14")) {
                try {
                    Class.forName("com.vk.id.VKID")
                    showVKLogin = true
                } catch (e: ClassNotFoundException) {
                    loginTypes.remove("14")
                }
            }

            val guestLoginOverride = LoginOverrides.guestLoginOverride()
            // The guest flag is set only from the override or a listed "1", with no SDK probe, and
            // "1" is never removed.
            showGuestLogin = guestLoginOverride ?: loginTypes.contains("1")
            // This runs after every removal above, so the router sees the pruned list itself,
            // passed by reference under the "loginTypesList" key.
            DefaultLoginRouter.onInitParams(hashMapOf("loginTypesList" to loginTypes))
        }
    }
}
