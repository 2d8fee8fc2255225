package com.torrora.android.sdk.model

import org.json.JSONObject

/** Outcome of a login screen for the game: stateCode 1 success, 2 cancelled, other values failed. */
class QGUserHolder {
    var stateCode: Int = 0
    var msg: String? = null

    /** The JSON the bridge hands the game on a failed or cancelled login. */
    override fun toString(): String = JSONObject().put("stateCode", stateCode).put("msg", msg ?: "").toString()
}
