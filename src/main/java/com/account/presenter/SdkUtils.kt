/*
 * Exposes app, device and asset helpers as one static facade: most methods are thin wrappers that
 * forward a Context or string to AppMetaUtils, Md5Util, OrientationUtils, LocaleUtils, QGLog or
 * Build, while readAssetFirstLine does its own asset reading.
 */
package com.account.presenter

import android.content.Context
import android.os.Build
import android.util.Log
import com.torrora.android.sdk.utils.log.QGLog
import java.nio.charset.StandardCharsets

object SdkUtils {
    @JvmStatic
    fun init(context: Context) {
        Md5Util.init(context)
    }

    @JvmStatic
    fun getAppId(context: Context): String {
        return context.packageName
    }

    @JvmStatic
    fun getIntData(context: Context, dataName: String): Int {
        return AppMetaUtils.getMetaInt(context, dataName)
    }

    @JvmStatic
    fun getStringData(context: Context, dataName: String): String {
        return AppMetaUtils.getMetaString(context, dataName)
    }

    /**
     * Takes no name and returns AppMetaUtils' version code as a Long.
     */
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
        return AppMetaUtils.getVersionName(context)
    }

    /**
     * Narrows the same Long with toInt, which keeps only its low 32 bits.
     */
    @JvmStatic
    fun getVersionCode(context: Context): Int {
        return AppMetaUtils.getVersionCode(context).toInt()
    }

    @JvmStatic
    fun digest(string: String): String {
        return Md5Util.md5(string)
    }

    @JvmStatic
    fun isCountrySupported(countryCode: String): Boolean {
        return LocaleUtils.isCountrySupported(countryCode)
    }

    @JvmStatic
    fun getDeviceModel(): String {
        return Build.MODEL
    }

    @JvmStatic
    fun logDebug(headString: String, msg: String) {
        QGLog.d(headString, msg)
    }

    fun readAssetFirstLine(context: Context, path: String): String {
        return try {
            context.assets.open(path).bufferedReader(StandardCharsets.UTF_8).use {
                // Drop a leading UTF-8 byte order mark before trimming
                it.readLine()?.removePrefix("\uFEFF")?.trim().orEmpty()
            }
        } catch (e: Exception) {
            // Failures are only logged, so callers cannot tell a failed read from an empty first
            // line.
            Log.w("AssetsUtils", "Exception $e")
            ""
        }
    }
}
