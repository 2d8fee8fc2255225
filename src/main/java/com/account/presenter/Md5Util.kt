package com.account.presenter

import android.content.Context
import java.security.MessageDigest

/** MD5 as lower-case hex (password digests, device id). */
object Md5Util {
    /** MD5 needs no setup; kept for SdkUtils.init. */
    @JvmStatic
    fun init(context: Context) {
    }

    @JvmStatic
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
