package com.account.presenter

import android.content.Context

/**
 * Small SharedPreferences store (SpUtils joins here), and whether the user accepted the agreement.
 */
object AgreementPreferences {
    private const val KEY_ACCEPTED = "agreement_accepted"

    /** The stored value of key, or defaultValue when it is missing. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> get(context: Context, name: String, key: String, defaultValue: T): T =
        (context.getSharedPreferences(name, Context.MODE_PRIVATE).all[key] as? T) ?: defaultValue

    /** Booleans are stored as booleans, anything else as its text. */
    @JvmStatic
    fun put(context: Context, name: String, key: String, value: Any) {
        val editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
        editor.apply()
    }

    @JvmStatic
    fun isAccepted(context: Context): Boolean = get(context, "gs_common_prefs", KEY_ACCEPTED, false)

    @JvmStatic
    fun setAccepted(context: Context, accepted: Boolean) = put(context, "gs_common_prefs", KEY_ACCEPTED, accepted)
}
