package com.account.presenter

import android.content.Context
import android.util.Log
import java.nio.charset.StandardCharsets

object SdkUtils {
    @JvmStatic
    fun init(context: Context) {
        Md5Util.init(context)
    }

    @JvmStatic
    fun getAppId(context: Context): String {
        return AppMetaUtils.getVersionName(context)
    }

    @JvmStatic
    fun getIntData(context: Context, dataName: String): Int {
        return AppMetaUtils.getMetaInt(context, dataName)
    }

    @JvmStatic
    fun getStringData(context: Context, dataName: String): String {
        return AppMetaUtils.getMetaString(context, dataName)
    }

    @JvmStatic
    fun getLongData(context: Context): Long {
        return AppMetaUtils.getVersionCode(context)
    }

    @JvmStatic
    fun getScreenSize(context: Context): IntArray {
        return OrientationUtils.getScreenSize(context)
    }

    @JvmStatic
    fun getBoolData(context: Context?, dataName: String): Boolean {
        return AppMetaUtils.getMetaBoolean(context, dataName)
    }

    @JvmStatic
    fun getVersionName(context: Context): String {
        return DeviceInfo2.getVersionName(context)
    }

    @JvmStatic
    fun getVersionCode(context: Context): Int {
        return AppInfo.getVersionCode(context)
    }

    @JvmStatic
    fun digest(string: String): String {
        return Md5Util.md5(string)
    }

    @JvmStatic
    fun isCountrySupported(countryCode: String): Boolean {
        return DeviceInfo2.isCountrySupported(countryCode)
    }

    @JvmStatic
    fun getDeviceModel(): String {
        return DeviceInfo2.getDeviceModel()
    }

    @JvmStatic
    fun logDebug(headString: String, msg: String) {
        Logger2.logDebug(headString, msg)
    }

    fun readAssetFirstLine(context: Context, path: String): String {
        return try {
            context.assets.open(path).bufferedReader(StandardCharsets.UTF_8).use {
                // Drop a leading UTF-8 byte order mark before trimming
                it.readLine()?.removePrefix("\uFEFF")?.trim().orEmpty()
            }
        } catch (e: Exception) {
            Log.w("AssetsUtils", "Exception $e")
            ""
        }
    }
}
