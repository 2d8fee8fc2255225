package com.torrora.android.sdk.bean

/** One account of the login history as shown to the user (LoginInfoManager.getHistoryUserInfoList). */
class HistoryUserInfo {
    var uid: String = ""
    var userName: String = ""
    var openType: String = ""
    /** The login day, "yyyy.MM.dd". */
    var loginTime: String = ""
    /** True for the newest login. */
    var isRecent: Boolean = false
}
