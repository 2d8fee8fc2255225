package com.qk.unity

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.account.presenter.AppMetaUtils
import org.json.JSONObject

/**
 * The bridge's helpers: manifest meta-data, and the game's JSON strings as Bundle / Map. Empty or
 * malformed JSON gives an empty result (logged).
 */
object SDKUtils {
    private const val TAG = "QuickUnityImp"

    /** The value as text ("" when absent). */
    @JvmStatic
    fun getMetaData(context: Context, key: String): String = AppMetaUtils.getMetaString(context, key)

    @JvmStatic
    fun getBooleanMetaData(context: Context, key: String): Boolean = AppMetaUtils.getMetaBoolean(context, key)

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
