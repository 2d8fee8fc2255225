/*
 * Keeps a login history as one JSON array under a single key in the "gs_common_prefs" store,
 * parsed and rewritten whole by Gson on every read and write. saveLoginInfo drops any entry with
 * the same uid and openType and appends the new one at the end, so stored order runs from oldest
 * to newest. getHistoryUserInfoList relies on that order to mark the last entry as recent. The
 * remove methods and saveLoginInfo each read the list, edit a mutable copy and pass the full list
 * to saveLoginInfoList. Third-party bind data is kept apart as one JSON object that each save
 * replaces.
 */
package com.torrora.android.sdk.manager

import android.util.Log
import com.account.presenter.AgreementPreferences
import com.account.presenter.DefaultLoginRouter
import com.google.gson.reflect.TypeToken
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.bean.HistoryUserInfo
import com.torrora.android.sdk.innerbean.HistoryLoginInfo
import org.json.JSONObject

object LoginInfoManager {
    /**
     * Key of the JSON array of HistoryLoginInfo entries shared by every list read and write below.
     */
    private const val KEY_LOGIN_INFO_LIST_V2 = "thirdLoginInfoV2"
    /**
     * Key of a single JSON object that holds only the latest bind data, not a list.
     */
    private const val KEY_BIND_THIRD_INFO = "bindThirdInfo"

    /**
     * Converts stored entries into display records in stored order; with nothing saved, the "[]"
     * default parses to an empty list.
     */
    fun getHistoryUserInfoList(): List<HistoryUserInfo> {
        val jsonString = AgreementPreferences.get(
            SDKImpl.getInstance().appContext,
            "gs_common_prefs",
            KEY_LOGIN_INFO_LIST_V2,
            "[]"
        )
        val list = com.google.gson.Gson().fromJson<List<HistoryLoginInfo>>(jsonString, object : TypeToken<List<HistoryLoginInfo>>() {}.type)
        // Gson returns null for empty input, which is treated here as having no history.
        if (list == null) return emptyList()
        
        val result = ArrayList<HistoryUserInfo>(list.size)
        list.forEachIndexed { index, info ->
            val historyInfo = HistoryUserInfo().apply {
                this.uid = info.uid
                this.userName = info.userName ?: ""
                this.openType = info.openType
                this.loginTime = info.loginTime?.let {
                    // loginTime holds epoch milliseconds and is shown as a day only, using the
                    // default locale and time zone; a null time gives "".
                    java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.getDefault()).format(java.util.Date(it))
                } ?: ""
                // Since saveLoginInfo appends the newest entry last, only the final element is
                // marked recent; for three entries, only index 2 is.
                this.isRecent = (index == list.lastIndex)
            }
            result.add(historyInfo)
        }
        return result
    }

    /**
     * Unlike getHistoryUserInfoList, this can return null, and callers treat null as an empty
     * list.
     */
    fun getLoginInfoList(): List<HistoryLoginInfo>? {
        val jsonString = AgreementPreferences.get(
            SDKImpl.getInstance().appContext,
            "gs_common_prefs",
            KEY_LOGIN_INFO_LIST_V2,
            "[]"
        )
        val list = com.google.gson.Gson().fromJson<List<HistoryLoginInfo>>(jsonString, object : TypeToken<List<HistoryLoginInfo>>() {}.type)
        com.torrora.android.sdk.utils.log.QGLog.d("GSLoginInfoManager", "get: ${list?.joinToString(prefix = "[", postfix = "]") { """{uid=${it.uid}, openType=${it.openType}, thirdUserName=${it.thirdUserName}}""" } ?: "[]"}")
        return list
    }

    /**
     * Replaces the whole stored array, so callers must pass the complete edited list and not just
     * the changed entries.
     */
    private fun saveLoginInfoList(list: List<HistoryLoginInfo>) {
        val jsonString = com.google.gson.Gson().toJson(list)
        com.torrora.android.sdk.utils.log.QGLog.d("GSLoginInfoManager", "save: ${list.joinToString(prefix = "[", postfix = "]") { """{uid=${it.uid}, openType=${it.openType}, thirdUserName=${it.thirdUserName}}""" }}")
        AgreementPreferences.put(
            SDKImpl.getInstance().appContext,
            "gs_common_prefs",
            KEY_LOGIN_INFO_LIST_V2,
            jsonString
        )
    }


    /**
     * Matches on uid alone and removes only the first hit, so other entries for the same uid with
     * other openTypes stay. Nothing is written when there is no match.
     */
    fun removeLoginInfo(uid: String) {
        com.torrora.android.sdk.utils.log.QGLog.d("GSLoginInfoManager", "removeLoginInfo: $uid")
        val infoList = getLoginInfoList()
        val latestInfoList = infoList?.toMutableList() ?: mutableListOf()
        val index = latestInfoList.indexOfFirst { it.uid == uid }
        if (index != -1) {
            latestInfoList.removeAt(index)
            saveLoginInfoList(latestInfoList)
        } else {
            Log.d("GSLoginInfoManager", "not found login info for $uid")
        }
    }

    /**
     * 移除登录信息
     */
    fun removeLoginInfo(uid: String, openType: String) {
        com.torrora.android.sdk.utils.log.QGLog.d("GSLoginInfoManager", "removeLoginInfo: uid=$uid, openType=$openType")
        val infoList = getLoginInfoList()
        val latestInfoList = infoList?.toMutableList() ?: mutableListOf()
        val index = latestInfoList.indexOfFirst { it.uid == uid && it.openType == openType }
        if (index != -1) {
            val removedInfo = latestInfoList.removeAt(index)
            saveLoginInfoList(latestInfoList)
            
            // openType 为 43 时回调解绑结果
            if ("43" == openType && removedInfo.thirdUserName != null) {
                val params = LinkedHashMap<String, Any>()
                params["unbindSuccess"] = true
                params["openType"] = "43"
                params["credentialId"] = removedInfo.thirdUserName
                // The router is told only after the shorter list is saved, and credentialId
                // carries the removed entry's thirdUserName.
                DefaultLoginRouter.onInitParams(params)
            }
        } else {
            Log.d("GSLoginInfoManager", "not found login info for uid=$uid, openType=$openType")
        }
    }

    /**
     * 保存登录信息
     */
    fun saveLoginInfo(
        uid: String,
        userName: String,
        openType: String,
        thirdUserName: String?,
        clientId: String?,
        userToken: String?,
        authToken: String,
    ) {
        // The current time becomes loginTime, which getHistoryUserInfoList later formats.
        val updatedInfo = HistoryLoginInfo(
            uid,
            userName,
            authToken,
            openType,
            System.currentTimeMillis(),
            thirdUserName,
            clientId,
            userToken
        )

        // 获取当前列表
        val infoList = getLoginInfoList()
        val latestInfoList = infoList?.toMutableList() ?: mutableListOf()

        // 移除已有的相同用户信息
        val existingIndex = latestInfoList.indexOfFirst {
            // Entries are unique by uid plus openType. For example, saving uid "u1" with "43"
            // twice leaves one entry, now moved to the end, while "u1" with another openType is
            // kept.
            it.uid == updatedInfo.uid && it.openType == updatedInfo.openType
        }

        if (existingIndex != -1) {
            latestInfoList.removeAt(existingIndex)
        }

        // 添加新的登录信息
        latestInfoList.add(updatedInfo)
        
        // 保存更新后的列表
        saveLoginInfoList(latestInfoList)
    }

    /**
     * Returns the oldest matching entry, because the list runs from oldest to newest.
     */
    fun getLoginInfo(uid: String): HistoryLoginInfo? {
        return getLoginInfoList()?.firstOrNull { it.uid == uid }
    }

    fun getLoginInfo(uid: String, openType: String): HistoryLoginInfo? {
        return getLoginInfoList()?.firstOrNull { it.uid == uid && it.openType == openType }
    }

    /**
     * 保存第三方绑定信息
     */
    fun saveThirdBindInfo(
        userOpenId: String?,
        otherAccountName: String?,
        openType: String,
        accessToken: String?,
        appToken: String?
    ) {
        // 构建绑定信息JSON对象
        val jsonObject = JSONObject().apply {
            // With org.json, putting a null value removes the key, so null arguments are left out
            // of the saved JSON.
            put("openType", openType)
            put("userOpenId", userOpenId)
            put("otherAccountName", otherAccountName)
            put("accessToken", accessToken)
            put("appToken", appToken)
        }

        // 保存到本地
        com.torrora.android.sdk.utils.log.QGLog.d("GSLoginInfoManager", "saveThirdBindInfo: openType=$openType, userOpenId=$userOpenId")
        // Replaces any earlier bind data, so only the most recent call is kept.
        AgreementPreferences.put(
            SDKImpl.getInstance().appContext,
            "gs_common_prefs",
            KEY_BIND_THIRD_INFO,
            jsonObject.toString()
        )
    }
}
