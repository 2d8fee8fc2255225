package com.account.presenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.http.bean.LoginData
import com.torrora.android.sdk.http.bean.UserData
import com.torrora.android.sdk.manager.LoginInfoManager
import org.json.JSONObject

/**
 * The SDK's one session (UserManager, SdkSession, DataManager and the gamecore UserSession join
 * here): the init data and the logged-in user.
 */
object UserSession {
    /** One notice of the init data ("notices" list), shown by NoticeActivity. */
    class Notice(val title: String = "", val content: String = "")

    private val gson = Gson()
    private var initData: InitData? = null
    private var notices: List<Notice> = emptyList()
    private var loginData: LoginData? = null

    @JvmStatic
    fun getInitData(): InitData? = initData

    @JvmStatic
    fun getUserData(): UserData? = loginData?.userData

    @JvmStatic
    val userId: String?
        get() = loginData?.userData?.uid

    @JvmStatic
    val token: String?
        get() = loginData?.authToken

    @JvmStatic
    fun isLoggedIn(): Boolean = loginData != null

    @JvmStatic
    fun isInitSuccess(): Boolean = initData != null

    @JvmStatic
    fun getNoticeList(): List<Notice> = notices

    /**
     * Keeps the `data` of the /v1/system/init reply: the InitData, filtered by checkLoginTypes,
     * and its "notices" list of {title, content}.
     */
    @JvmStatic
    fun setInitData(data: String) {
        val init = gson.fromJson(data, InitData::class.java)
        init.checkLoginTypes()
        notices = gson.fromJson(JSONObject(data).optString("notices", "[]"), object : TypeToken<List<Notice>>() {}.type)
        initData = init
    }

    /**
     * Keeps the `data` of a login reply (LoginData) as the logged-in user, stores what the next
     * start reads (AccountStore's LastLoginInfo, LoginInfoManager's history) and starts the
     * heartbeat. authLogin marks a login with the saved token.
     */
    @JvmStatic
    fun save(data: String, openType: String, authLogin: Boolean) {
        val login = gson.fromJson(data, LoginData::class.java) ?: return
        val user = login.userData
        user.openType = openType
        loginData = login
        val info = AccountStore.getLastLoginInfo()
        info.authLogin = authLogin
        info.lastOpenType = openType
        info.lastUid = user.uid
        info.lastAuthToken = login.authToken
        info.lastUserName = user.username
        val mail = user.email.ifEmpty { if (openType == "13") user.username else "" }
        if (mail.isNotEmpty()) {
            info.historyAccount.remove(mail)
            info.historyAccount.add(0, mail)
        }
        AccountStore.save(info)
        LoginInfoManager.saveLoginInfo(user.uid, user.username, openType, null, null, null, login.authToken)
        HeartBeatHelper.stop()
        HeartBeatHelper.start()
    }

    /** Forgets the logged-in user (the stored last login stays) and stops the heartbeat. */
    @JvmStatic
    fun clear() {
        loginData = null
        HeartBeatHelper.stop()
    }

    /**
     * True when `data` (a UserData JSON from /v1/auth/getUserInfo) is the logged-in user; the
     * session then takes the fresh user data.
     */
    @JvmStatic
    fun checkUserInfo(data: String): Boolean {
        val login = loginData ?: return false
        val user = try {
            gson.fromJson(data, UserData::class.java)
        } catch (e: Exception) {
            null
        }
        if (user == null || user.uid != login.userData.uid) return false
        user.openType = login.userData.openType
        loginData = login.copy(userData = user)
        return true
    }
}
