/*
 * Reads this app's own package data through PackageManager: the version name and code from
 * PackageInfo, and typed values from the application's meta-data Bundle. Each lookup catches its
 * own exceptions and falls back to a fixed value instead of throwing. The meta-data readers share
 * one pattern: fetch ApplicationInfo with GET_META_DATA, check that the key exists, read it, log
 * it through QGLog, and otherwise return the default.
 */
package com.account.presenter

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.torrora.android.sdk.utils.log.QGLog

object AppMetaUtils {
    @JvmStatic
    fun getVersionName(context: Context): String {
        // Stays "0" when the package lookup fails or the manifest sets no version name.
        var versionName = "0"
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (packageInfo != null) {
                versionName = packageInfo.versionName ?: versionName
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    @JvmStatic
    fun getMetaString(context: Context, dataName: String): String {
        var result: String? = null
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            val metaData = appInfo.metaData
            if (metaData != null && metaData.containsKey(dataName)) {
                // Any stored type becomes text through toString, so an integer value 5 returns
                // "5".
                result = metaData[dataName].toString()
                QGLog.d("GSAppMetaUtils", "meta $dataName:$result")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("GSAppMetaUtils", "readMetaData Exception " + e.message)
        }
        // A missing key, missing meta-data or any exception gives an empty string.
        return result ?: ""
    }

    @JvmStatic
    fun getVersionCode(context: Context): Long {
        var versionCode: Long = 0
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // A null PackageInfo returns -1, while a NameNotFoundException leaves the result at 0.
            if (packageInfo == null) {
                return -1
            }
            // From API 28 longVersionCode is read, which also carries versionCodeMajor in its
            // upper 32 bits; older releases only have the int versionCode, widened to Long.
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    @JvmStatic
    fun getMetaInt(context: Context, dataName: String): Int {
        return getMetaIntOrDefault(context, dataName, -1)
    }

    @JvmStatic
    fun getMetaIntOrDefault(context: Context, dataName: String, defaultValue: Int): Int {
        var value: Int? = null
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            val metaData = appInfo.metaData
            if (metaData != null && metaData.containsKey(dataName)) {
                // containsKey has already passed, so a key holding a non-int value such as a
                // string makes Bundle.getInt return 0, not defaultValue.
                value = metaData.getInt(dataName)
                QGLog.d("GSAppMetaUtils", "meta $dataName:$value")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("GSAppMetaUtils", "readMetaData Exception " + e.message)
        }
        return value ?: defaultValue
    }

    @JvmStatic
    fun getMetaBoolean(context: Context?, dataName: String): Boolean {
        var defaultValue = false
        // A null context returns false before PackageManager is touched.
        if (context == null) {
            return defaultValue
        }
        var value: Boolean? = null
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            val metaData = appInfo.metaData
            if (metaData != null && metaData.containsKey(dataName)) {
                // As with getInt, a key holding a non-boolean value reads as false here.
                value = metaData.getBoolean(dataName)
                QGLog.d("GSAppMetaUtils", "meta $dataName:$value")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("GSAppMetaUtils", "readMetaData Exception " + e.message)
        }
        return value ?: defaultValue
    }

    @JvmStatic
    val sdkVersionCode: Int
        get() = 26071815
}
