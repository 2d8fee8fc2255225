package com.torrora.android.sdk.innerbean

/** A third-party login kept by ThirdInfoManager: whose it is and the token to log in with. */
data class ThirdLoginInfo(
    val uid: String,
    val openType: String,
    val otherAccountName: String,
    val authToken: String
)
