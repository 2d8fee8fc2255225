/*
 * Keeps third-party login records in the "gs_common_prefs" preferences as one Gson JSON array
 * under "thirdLoginInfoV2", with at most one record per uid. Every save or remove reads the whole
 * array, changes it in memory and writes it all back, so concurrent callers can overwrite each
 * other's changes. Bind info is stored apart from this array, as one org.json object under
 * "bindThirdInfo".
 */
package com.torrora.android.sdk.model

import android.util.Log
import com.account.presenter.AgreementPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.innerbean.ThirdLoginInfo
import com.torrora.android.sdk.utils.log.QGLog
import org.json.JSONObject

object ThirdInfoManager {

    private const val TAG = "GSThirdLoginInfoManager"

    /**
     * Overwrites the stored array with the given list, so callers must pass the complete list.
     */
    private fun saveThirdLoginInfoList(list: List<ThirdLoginInfo>) {
        val json = Gson().toJson(list)
        Log.d(TAG, "saveThirdLoginInfo: ${list.map { it.uid }}")
        AgreementPreferences.put(SDKImpl.getInstance().getContext(), "gs_common_prefs", "thirdLoginInfoV2", json)
    }

    fun removeThirdLoginInfo(uid: String) {
        Log.d(TAG, "removeThirdLoginInfo: $uid")
        val list = getThirdLoginInfoList()
        // A null result from the read falls back to an empty list, so an unknown uid only reaches
        // the log below.
        val listThirdInfo = list?.toMutableList() ?: mutableListOf()
        val thirdInfoIndex = listThirdInfo.indexOfFirst { it.uid == uid }
        if (thirdInfoIndex != -1) {
            listThirdInfo.removeAt(thirdInfoIndex)
            saveThirdLoginInfoList(listThirdInfo)
        } else {
            Log.d(TAG, "not found third login info for $uid")
        }
    }

    /**
     * The "[]" default gives an empty list when nothing is stored yet; the Gson result is returned
     * unchecked, hence the nullable type.
     */
    private fun getThirdLoginInfoList(): List<ThirdLoginInfo>? {
        val json = AgreementPreferences.get(SDKImpl.getInstance().getContext(), "gs_common_prefs", "thirdLoginInfoV2", "[]")
        QGLog.d(TAG, "getThirdLoginInfoList")
        return Gson().fromJson(json, object : TypeToken<List<ThirdLoginInfo>>() {}.type)
    }

    fun saveThirdLoginInfo(
        uid: String,
        openType: String,
        otherAccountName: String,
        authToken: String
    ) {
        val thirdLoginInfo = ThirdLoginInfo(uid, openType, otherAccountName, authToken)
        val list = getThirdLoginInfoList()
        val listThirdInfo = list?.toMutableList() ?: mutableListOf()
        // Removing the old entry and then appending keeps uids unique and puts the newest record
        // last; for example, saving "a" over [a, b] gives [b, a].
        val thirdInfoIndex = listThirdInfo.indexOfFirst { it.uid == thirdLoginInfo.uid }
        if (thirdInfoIndex != -1) {
            listThirdInfo.removeAt(thirdInfoIndex)
        }
        listThirdInfo.add(thirdLoginInfo)
        saveThirdLoginInfoList(listThirdInfo)
    }

    fun getThirdLoginInfo(uid: String): ThirdLoginInfo? {
        // Returns the first record whose uid matches, or null when there is none.
        return getThirdLoginInfoList()?.find { it.uid == uid }
    }

    fun saveThirdBindInfo(
        userOpenId: String?,
        otherAccountName: String?,
        openType: String,
        accessToken: String?,
        appToken: String?
    ) {
        // With org.json, putting a null value removes the key, so null arguments are left out of
        // the stored JSON rather than written as null.
        val json = JSONObject()
        json.put("openType", openType)
        json.put("userOpenId", userOpenId)
        json.put("otherAccountName", otherAccountName)
        json.put("accessToken", accessToken)
        json.put("appToken", appToken)
        Log.d(TAG, "saveThirdBindInfo: openType=$openType, userOpenId=$userOpenId")
        // Replaces any earlier bind info, so only the latest binding is kept.
        AgreementPreferences.put(
            SDKImpl.getInstance().getContext(), "gs_common_prefs", "bindThirdInfo", json.toString()
        )
    }
}
