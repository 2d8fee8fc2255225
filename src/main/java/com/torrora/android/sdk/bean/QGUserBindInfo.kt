package com.torrora.android.sdk.bean

import org.json.JSONObject

/** A bind or unbind outcome: the open type, whether it is bound now, and the third-party account. */
class QGUserBindInfo(val openType: String, val isBind: Boolean, val uid: String, val name: String) {
    /** The JSON the bridge hands the game. */
    override fun toString(): String =
        JSONObject().put("openType", openType).put("isBind", isBind).put("uid", uid).put("name", name).toString()
}
