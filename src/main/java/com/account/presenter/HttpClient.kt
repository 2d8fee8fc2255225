package com.account.presenter

import android.util.Log
import com.torrora.android.sdk.SDKImpl
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * Posts forms to the SDK backend. The base URL is the meta-data SERVER_URL. Every request also
 * carries productCode, deviceId, sdkVersion and, while a user is logged in, uid and token.
 *
 * Reply envelope of every path (HTTP 200 both ways):
 * success `{"success":true,"data":<object or null>}`,
 * failure `{"success":false,"error":{"code":<int>,"message":"<text>"}}`.
 * onSuccess gets the whole envelope (read `data` with optJSONObject/optString); a failure becomes
 * ApiError(code, message), a network or parse failure ApiError(-1, exception text).
 * Requests run off the main thread; callbacks run on the main thread.
 */
object HttpClient {
    /** Set by the SDK's init from the game's product code. */
    @JvmStatic
    var productCode: String = ""

    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "GSHttp").apply { isDaemon = true } }

    @JvmStatic
    fun post(path: String, params: Map<String, Any?>?, callback: ApiCallback<JSONObject>) {
        val context = SDKImpl.getInstance().context
        val form = LinkedHashMap<String, Any?>()
        form["productCode"] = productCode
        form["deviceId"] = DeviceInfo.getInstance(context).deviceId
        form["sdkVersion"] = AppMetaUtils.sdkVersionCode
        if (UserSession.isLoggedIn()) {
            form["uid"] = UserSession.userId
            form["token"] = UserSession.token
        }
        if (params != null) form.putAll(params)
        val url = SdkUtils.getStringData(context, "SERVER_URL").trimEnd('/') + path
        executor.execute {
            val reply: JSONObject? = try {
                JSONObject(request(url, form))
            } catch (e: Exception) {
                Log.w("GSHttpClient", "$path failed: $e")
                MainThreadRunner.post { callback.onFailed(ApiError(-1, e.message ?: e.toString())) }
                null
            }
            if (reply != null) MainThreadRunner.post {
                val err = reply.optJSONObject("error")
                if (reply.optBoolean("success")) callback.onSuccess(reply)
                else callback.onFailed(ApiError(err?.optInt("code", -1) ?: -1, err?.optString("message") ?: ""))
            }
        }
    }

    private fun request(url: String, form: Map<String, Any?>): String {
        val body = form.filterValues { it != null }
            .map { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8") }
            .joinToString("&")
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            return conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }
}

/** Same as HttpClient.post. */
fun post(path: String, params: Map<String, Any?>?, callback: ApiCallback<JSONObject>) =
    HttpClient.post(path, params, callback)
