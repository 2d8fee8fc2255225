package com.torrora.android.sdk.bean

/** The logged-in user as the game sees it. */
data class QGUserData(
    val uid: String,
    val userName: String,
    val token: String?,
    val openType: String,
    val isGuest: Boolean,
)
