package com.qk.unity

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import org.json.JSONObject

/**
 * The bridge's helpers: manifest meta-data, and the game's JSON strings as Bundle / Map. Empty or
 * malformed JSON gives an empty result (logged).
 */
object SDKUtils {
    private const val TAG = "QuickUnityImp"

    private fun metaData(context: Context): Bundle? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

    /** The value as text ("" when absent). */
    @JvmStatic
    fun getMetaData(context: Context, key: String): String = metaData(context)?.get(key)?.toString() ?: ""

    @JvmStatic
    fun getBooleanMetaData(context: Context, key: String): Boolean = metaData(context)?.getBoolean(key) ?: false

    private fun parse(json: String?): JSONObject = try {
        if (json.isNullOrEmpty()) JSONObject() else JSONObject(json)
    } catch (e: Exception) {
        Log.w(TAG, "bad JSON $json: ${e.message}")
        JSONObject()
    }

    /** Numbers stay numbers (Int, Long or Double), booleans stay booleans, anything else is text. */
    @JvmStatic
    fun jsonStr2Bundle(json: String?): Bundle {
        val obj = parse(json)
        val bundle = Bundle()
        for (key in obj.keys()) {
            when (val v = obj.get(key)) {
                is Int -> bundle.putInt(key, v)
                is Long -> bundle.putLong(key, v)
                is Number -> bundle.putDouble(key, v.toDouble())
                is Boolean -> bundle.putBoolean(key, v)
                else -> bundle.putString(key, v.toString())
            }
        }
        return bundle
    }

    @JvmStatic
    fun jsonStr2Map(json: String?): Map<String, Any> {
        val obj = parse(json)
        return obj.keys().asSequence().associateWith { obj.get(it) }
    }

    @JvmStatic
    fun jsonStr2StringMap(json: String?): Map<String, String> {
        val obj = parse(json)
        return obj.keys().asSequence().associateWith { obj.get(it).toString() }
    }
}
