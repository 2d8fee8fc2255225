package com.account.presenter

import android.content.Context

/** Whether the game runs as a pre-registration build (meta-data PreRegister). */
object PreRegisterUtils {
    @JvmStatic
    fun isPreRegister(context: Context): Boolean = SdkUtils.getBoolData(context, "PreRegister")
}
