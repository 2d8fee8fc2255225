/*
 * Collects app, OS, screen, SIM and hardware identifiers into a lazily created singleton built
 * from the application context. Most values are fixed when the singleton is constructed. deviceId
 * is read from the qk_sdk preferences; if it is missing, it is derived on first read as an
 * uppercase MD5 of the build fingerprint, Android ID and system serial, then stored for later
 * runs. The Android ID and serial are cached in companion fields. advertisingId stays empty until
 * fetchAdvertisingId succeeds off the main thread.
 */
package com.account.presenter

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.torrora.android.sdk.SDKImpl
import java.util.Locale

/**
 * 设备信息单例
 */
class DeviceInfo private constructor(private val appContext: Context) {
    val sdkVersion = AppMetaUtils.sdkVersionCode
    val gameVersion = AppMetaUtils.getVersionCode(appContext)
    private val appVersion = AppMetaUtils.getVersionName(appContext)
    val platform = 1
    private val model = Build.MODEL ?: ""

    // deviceShortId = BOARD + BRAND + CPU_ABI + DEVICE + DISPLAY + ID + MANUFACTURER
    val deviceShortId: String = buildFingerprint()
    val serialNum: String
    private val simCountry: String = resolveSimCountry()
    val osVersion = Build.VERSION.SDK_INT.toString()
    private val osName = "Android"
    private val localeTag = LocaleUtils.getLocaleTag()
    private val screenWidth: Int
    private val screenHeight: Int
    private val screenDensity: Float
    /**
     * Construction only loads the stored value. An empty value is replaced on first read by the
     * getter, so a fresh install generates and saves the id lazily, not at construction.
     */
    var deviceId: String = readStoredDeviceId()
        private set
        get() {
            if (field.isEmpty()) {
                field = loadOrCreateDeviceId()
            }
            return field
        }
    val androidId: String = resolveAndroidId(appContext)
    var advertisingId: String = ""

    /**
     * Screen metrics are read once from the default display into vals, so they do not follow later
     * rotation or display changes.
     */
    init {
        val dm = DisplayMetrics()
        (appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        screenDensity = dm.density
        serialNum = readSystemSerial()
        Log.d("DeviceInfo", "serialNum=$serialNum")
        Log.d("DeviceInfo", "deviceShortId=$deviceShortId")
    }

    override fun toString(): String {
        return "DeviceInfo(sdkVersion=$sdkVersion, gameVersion=$gameVersion, deviceId='$deviceId', serialNum=$serialNum, deviceShortId=$deviceShortId, platform=$platform)"
    }

    private fun readStoredDeviceId(): String {
        val prefs = appContext.getSharedPreferences("qk_sdk", Context.MODE_PRIVATE)
        return prefs.getString("qk_sdk_device_id", "") ?: ""
    }

    private fun buildFingerprint(): String {
        return Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.ID + Build.MANUFACTURER
    }

    /**
     * Preferences are read again before generating an id, and a new id is saved under the same key
     * that readStoredDeviceId reads, using apply().
     */
    private fun loadOrCreateDeviceId(): String {
        val prefs = appContext.getSharedPreferences("qk_sdk", Context.MODE_PRIVATE)
        var storedId = prefs.getString("qk_sdk_device_id", "") ?: ""
        if (storedId.isEmpty()) {
            storedId = buildDeviceId(appContext, deviceShortId)
            prefs.edit().putString("qk_sdk_device_id", storedId).apply()
        }
        return storedId
    }

    /**
     * An empty SIM country or an exception from TelephonyManager both fall back to LocaleUtils.
     */
    private fun resolveSimCountry(): String {
        return try {
            val telephony = appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simCountryIso = telephony.simCountryIso ?: ""
            if (simCountryIso.isEmpty()) {
                LocaleUtils.getSimCountry(appContext)
            } else {
                simCountryIso
            }
        } catch (e: Exception) {
            LocaleUtils.getSimCountry(appContext)
        }
    }

    companion object {
        @Volatile
        private var instance: DeviceInfo? = null
        @Volatile
        private var cachedSerialNo: String? = null
        @Volatile
        private var cachedAndroidId: String? = null

        @JvmStatic
        fun getInstance(context: Context?): DeviceInfo {
            // The context is resolved on every call and can throw even when the instance already
            // exists. Only the first successful call uses it to build the singleton.
            val appContext = context?.applicationContext
                ?: SDKImpl.getInstance().getContext()?.applicationContext
                ?: throw IllegalStateException("DeviceInfo context is null")
            // Double-checked locking on a volatile field keeps concurrent first calls to a single
            // instance.
            return instance ?: synchronized(this) {
                instance ?: DeviceInfo(appContext).also { instance = it }
            }
        }

        /**
         * A non-null result, including an empty string, is cached. An exception returns empty
         * without caching, so a later call tries again.
         */
        fun resolveAndroidId(context: Context): String {
            cachedAndroidId?.let { return it }
            return try {
                (Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "").also {
                    cachedAndroidId = it
                }
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Reads the ro.serialno property through reflection with the default unknown. Success is
         * cached, and failure returns empty without caching.
         */
        private fun readSystemSerial(): String {
            cachedSerialNo?.let { return it }
            return try {
                val systemPropertiesClass = Class.forName("android.os.SystemProperties")
                val getMethod = systemPropertiesClass.getMethod("get", String::class.java, String::class.java)
                (getMethod.invoke(systemPropertiesClass, "ro.serialno", "unknown") as? String ?: "").also {
                    cachedSerialNo = it
                }
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * The main thread is judged by its name alone, ignoring case.
         */
        private fun isOnMainThread(): Boolean {
            return Thread.currentThread().name.equals("main", ignoreCase = true)
        }

        /**
         * Returns empty when the config disables it, and throws on the main thread. A failed
         * lookup is logged and treated as empty. The result is also written into the singleton's
         * advertisingId, which may create the singleton.
         */
        fun fetchAdvertisingId(context: Context): String {
            if (LoginUiConfig.getInstance().disableAdvertisingId) {
                return ""
            }
            if (isOnMainThread()) {
                throw IllegalStateException("cannot get adid in UIthread")
            }
            var adId = ""
            try {
                adId = AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
            } catch (e: Exception) {
                Log.d("DeviceInfo", "getAdID Exception: " + e.message)
            }
            getInstance(context).advertisingId = adId
            return adId
        }

        /**
         * Empty IDs become the text null, and a fixed null sits between the fingerprint and the
         * Android ID. For example, fingerprint F, an empty Android ID and serial S give
         * FnullnullS, whose MD5 is uppercased with Locale.ROOT.
         */
        private fun buildDeviceId(context: Context, deviceShortId: String): String {
            val androidId = resolveAndroidId(context).ifEmpty { "null" }
            val serial = readSystemSerial().ifEmpty { "null" }
            val source = "${deviceShortId}null$androidId$serial"
            Log.d("DeviceInfo", "DeviceShortId:$deviceShortId")
            Log.d("DeviceInfo", "AndroidId:$androidId")
            Log.d("DeviceInfo", "serialNum:$serial")
            return Md5Util.md5(source).uppercase(Locale.ROOT)
        }
    }
}
