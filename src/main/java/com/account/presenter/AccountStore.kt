package com.account.presenter

import com.google.gson.Gson
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.innerbean.LastLoginInfo

/**
 * The last login (open type, uid, token, user name, e-mail history), kept in preferences for the
 * next start.
 */
object AccountStore {
    private const val PREFS = "gs_common_prefs"
    private const val KEY = "lastLoginInfo"

    @JvmStatic
    fun getLastLoginInfo(): LastLoginInfo {
        val json = AgreementPreferences.get(SDKImpl.getInstance().context, PREFS, KEY, "")
        return if (json.isEmpty()) LastLoginInfo() else Gson().fromJson(json, LastLoginInfo::class.java) ?: LastLoginInfo()
    }

    @JvmStatic
    fun save(info: LastLoginInfo) {
        AgreementPreferences.put(SDKImpl.getInstance().context, PREFS, KEY, info.toString())
    }
}
