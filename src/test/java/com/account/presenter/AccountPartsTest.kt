/*
 * Robolectric tests that drive the SDK as a game would through GameHarness. start() sets login
 * types, applies the test's backend setup, inits through the bridge and waits for onInitSuccess.
 * Fake presenter views append what they were told to got, and next() waits for and takes the
 * oldest entry, so asserts read callbacks in order. Global settings and the session are reset
 * after each test.
 */
package com.account.presenter

import android.Manifest
import android.adservices.adselection.AdSelectionConfig
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.preference.ApiModelFactory as F
import com.qk.unity.GameHarness
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.NoticeActivity
import com.torrora.android.sdk.firebase.NotificationRequestActivity
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.user.BindEmailActivity
import com.torrora.server.BackendServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class AccountPartsTest {
    /**
     * Each fake view appends here and next() consumes in arrival order, so each assert matches
     * exactly one callback.
     */
    private val got = mutableListOf<String>()

    @After
    fun reset() {
        // LoginUiConfig and UserSession outlive a test, so both are put back after each one.
        LoginUiConfig.getInstance().skipNotificationRequest = false
        UserSession.clear()
    }

    /** The game starts and inits the SDK through the bridge. */
    private fun start(backend: BackendServer.() -> Unit = {}) = GameHarness().apply {
        // The login types are set before the test's own backend block, so that block can still
        // change them.
        server.setLoginTypes("1", "13", "6")
        server.backend()
        // start() returns only after the game has heard onInitSuccess.
        bridge.doInit()
        await("onInitSuccess")
    }

    /**
     * Opens a private field for reflection; used here to clear DeviceInfo's statics.
     */
    private fun Class<*>.field(name: String) = getDeclaredField(name).apply { isAccessible = true }

    /** The next thing a view was told. */
    private fun GameHarness.next(): String {
        // Waits through the harness until some callback has arrived, then takes the oldest.
        until { got.isNotEmpty() }
        return got.removeAt(0)
    }

    @Test
    fun noticesFromInitGetATabEachAndTheCheckedOneLoads() = start { addNotice("News", "<p>one</p>"); addNotice("Event", "<p>two</p>") }.use { game ->
        val notice = game.started(NoticeActivity::class.java)
        // One radio button per notice, in the order the backend added them.
        val tabs = notice.findViewById<RadioGroup>(R.id.ll_type)
        assertEquals(listOf("News", "Event"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as RadioButton).text.toString() })
        val web = shadowOf(notice.findViewById<WebView>(R.id.noticeWebview))
        // The first tab starts checked, so its HTML is what the WebView loaded.
        assertEquals("<p>one</p>", web.lastLoadDataWithBaseURL.data)
        // Checking the second tab reloads the WebView with that notice's HTML.
        tabs.getChildAt(1).performClick()
        assertEquals("<p>two</p>", web.lastLoadDataWithBaseURL.data)
        notice.findViewById<View>(R.id.flBlack).performClick()
        assertTrue(notice.isFinishing)
    }

    @Test
    fun initAsksForNotificationsAndTheScreenClosesOnTheAnswer() = start().use { game ->
        val intent = shadowOf(game.bridge).nextStartedActivity
        assertEquals(NotificationRequestActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(NotificationRequestActivity::class.java, intent).setup()
        val act = screen.get()
        val asked = shadowOf(act).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions)
        // A denied answer still closes the screen.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(act.isFinishing)
        screen.pause().stop().destroy()
        // After the screen is destroyed, had_show in the qg_notification preferences is true.
        assertTrue(AgreementPreferences.get(act, "qg_notification", "had_show", false))
    }

    @Test
    fun skipNotificationRequestKeepsTheScreenAway() {
        LoginUiConfig.getInstance().skipNotificationRequest = true
        start().use { game ->
            val opened = generateSequence { shadowOf(game.bridge).nextStartedActivity }.map { it.component?.className }.toList()
            assertFalse(opened.contains(NotificationRequestActivity::class.java.name))
        }
    }

    @Test
    fun accountPresentersLogInByCodeAndTokenAndChangeThePassword() = start().use { with(it) {
        val mail = "ann@example.com"
        // The backend holds a user with this mail and password and returns its uid.
        val uid = server.addUser(mail, "secret1")
        val presenter = AccountPresenter(object : AccountPresenter.AccountView {
            override fun onCodeLoginFailed(message: String?) { got += "code failed: $message" }
            override fun onLoginSuccess() { got += "login ${UserSession.userId}" }
            override fun onLoginFailed(message: String?) { got += "$message" }
            override fun onCodeSent(email: String, type: Int) { got += "sent $type" }
            override fun onCodeFailed(email: String, type: Int, message: String?) { got += "$message" }
        })
        // MAIL_LOGIN comes back as code type 6 in onCodeSent.
        presenter.sendEmailCode(mail, BackendServer.MAIL_LOGIN)
        assertEquals("sent 6", next())
        presenter.loginWithCode(mail, "wrong")
        assertEquals("code failed: verification code invalid", next())
        presenter.loginWithCode(mail, server.lastMailCode(mail))
        assertEquals("login $uid", next())
        // The code login's token is kept, the session cleared, and the same token logs in again
        // with type 13, reaching the same uid.
        val token = UserSession.token!!
        UserSession.clear()
        presenter.loginWithAuthToken(token, "13")
        assertEquals("login $uid", next())
        val change = ChangePasswordPresenter(object : ChangePasswordPresenter.ChangePasswordView {
            override fun onPasswordChanged() { got += "changed" }
            override fun onPasswordChangeFailed(msg: String) { got += "failed: $msg" }
        })
        // A change with the old password works once; afterwards the old password fails and the new
        // one works.
        change.changePassword("secret1", "new222")
        assertEquals("changed", next())
        change.changePassword("secret1", "new333")
        assertEquals("failed: wrong password", next())
        change.changePassword("new222", "new333")
        assertEquals("changed", next())
    } }

    @Test
    fun emailCodeVerifyPresenterTellsARightCodeFromAWrongOne() = start().use { with(it) {
        val mail = "cy@example.com"
        val presenter = EmailCodeVerifyPresenter(object : EmailCodeVerifyPresenter.EmailCodeVerifyView {
            override fun onCodeSent(email: String, codeType: Int) { got += "sent $codeType" }
            override fun onCodeError(email: String, codeType: Int, error: String) { got += error }
            override fun onVerifySuccess() { got += "verified" }
            override fun onVerifyFailed(msg: String) { got += "failed: $msg" }
        })
        // MAIL_BIND comes back as code type 3, the type BindEmailActivity also sends.
        presenter.sendEmailCode(mail, BackendServer.MAIL_BIND)
        assertEquals("sent 3", next())
        presenter.verifyEmailCode(mail, "wrong")
        assertEquals("failed: verification code invalid", next())
        presenter.verifyEmailCode(mail, server.lastMailCode(mail))
        assertEquals("verified", next())
    } }

    @Test
    fun userInfoAndAuthPresenterServeTheUserAndNotLoginWithoutOne() = start().use { with(it) {
        bridge.requestFreeLogin()
        await("onLoginSuccess")
        val uid = UserSession.userId
        val info = UserInfoPresenter(object : UserInfoPresenter.UserInfoView {
            override fun onUserInfoValid() { got += "valid ${UserSession.userId}" }
            override fun onUserInfoError(error: String) { got += "error: $error" }
        })
        val auth = AuthPresenter(object : AuthPresenter.AuthView {
            override fun onAccountLoaded() { got += "loaded ${UserSession.userId}" }
            override fun onLoginSuccess() { got += "login ${UserSession.userId}" }
            override fun onAccountError(message: String?) { got += "account error: $message" }
            override fun onLoginError(message: String?) { got += "login error: $message" }
        })
        info.fetchUserInfo()
        assertEquals("valid $uid", next())
        auth.fetchAccount()
        assertEquals("loaded $uid", next())
        auth.loginWithToken(UserSession.token!!, "1")
        assertEquals("login $uid", next())
        // After logout the info presenter reports not login, as it has no user to check.
        bridge.requestLogout()
        await("onLogoutSuccess")
        info.fetchUserInfo()
        assertEquals("error: not login", next())
    } }

    @Test
    fun heartbeatEachMinuteWhileLoggedInOnly() = start().use { with(it) {
        bridge.requestFreeLogin()
        await("onLoginSuccess")
        val uid = UserSession.userId!!
        // Counts heartbeat requests the backend saw, for any user.
        fun beats() = server.requests().count { it.path() == "/v1/auth/asyUonline" }
        // Advances the clock, waits 300 ms of real time for background requests, then runs what is
        // queued, so a missing beat is truly missing and not just late.
        fun quiet(ms: Long) { idle(ms); Thread.sleep(300); idle() }
        // Each 60 seconds of looper time must bring one heartbeat for this user.
        idle(60_000)
        until { server.heartbeats(uid) == 1 }
        idle(60_000)
        until { server.heartbeats(uid) == 2 }
        // While paused, two minutes pass with no new beat.
        controller.pause()
        quiet(120_000)
        assertEquals(2, beats())
        controller.resume()
        idle(60_000)
        until { server.heartbeats(uid) == 3 }
        // After logout, two more minutes pass and the count stays at three.
        bridge.requestLogout()
        await("onLogoutSuccess")
        quiet(120_000)
        assertEquals(3, beats())
    } }

    @Test
    fun deviceIdFromTheDeviceFieldsKeptAcrossRestarts() {
        ShadowSystemProperties.override("ro.serialno", "SER42")
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "aid7")
        // The expected id is the uppercase hex MD5 of the Build fields, the literal null, the
        // ANDROID_ID and the serial, joined in that order.
        val source = Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.ID + Build.MANUFACTURER + "null" + "aid7" + "SER42"
        val expected = MessageDigest.getInstance("MD5").digest(source.toByteArray()).joinToString("") { "%02X".format(it) }
        // In the second round Build.ID has changed, yet the first request must carry the same id,
        // so the id kept in preferences wins over the device fields.
        repeat(2) {
            // A restart: statics gone, preferences kept, the device changed.
            listOf("instance", "cachedSerialNo", "cachedAndroidId").forEach { DeviceInfo::class.java.field(it).set(null, null) }
            // The device id is read from the first request the backend got after init.
            start().use { game -> assertEquals(expected, game.server.requests().first().params()["deviceId"]) }
            ShadowBuild.setId("OTHER")
        }
    }

    @Test
    fun guestBindsAnEmailFromTheTipsAndThenLogsInWithIt() = start { setProductConfig("guestShowBind", true) }.use { with(it) {
        bridge.requestLogin()
        val login = started(HWLoginActivity::class.java)
        val page = fragment(login, "TAG_Login")!!.requireView()
        // Whichever guest login button is shown gets the click.
        listOf(R.id.ll_guest_login_new, R.id.bottom_login_guest).map { page.findViewById<View>(it) }.first { it.isShown }.performClick()
        until { fragment(login, "TAG_Guest")?.view != null }
        // The guest login has made a session, and its uid must survive the bind.
        val uid = UserSession.userId!!
        val mail = "guest@example.com"
        // tv_register on the guest page starts BindEmailActivity for a result.
        click(fragment(login, "TAG_Guest")!!.requireView(), R.id.tv_register)
        val asked = shadowOf(login).nextStartedActivityForResult
        assertEquals(BindEmailActivity::class.java.name, asked.intent.component?.className)
        // The bind screen is built from the requested intent and driven through its own views.
        val bind = Robolectric.buildActivity(BindEmailActivity::class.java, asked.intent).setup().get()
        val form = bind.window.decorView
        type(form, R.id.et_email, mail)
        click(form, R.id.btn_send_code)
        until { server.lastMailCode(mail) != null }
        type(form, R.id.et_code, server.lastMailCode(mail))
        type(form, R.id.et_password, "secret9")
        click(form, R.id.btn_submit)
        until { bind.isFinishing }
        // The bind's result code goes back to the login screen, which then reports login success
        // to the game.
        shadowOf(login).receiveResult(asked.intent, shadowOf(bind).resultCode, null)
        val message = JSONObject(await("onLoginSuccess"))
        // The same uid comes back, now as a non-guest.
        assertEquals(uid, message.getString("userId"))
        assertFalse(message.getBoolean("isGuest"))
        bridge.requestLogout()
        await("onLogoutSuccess")
        bridge.requestLogin()
        val again = started(HWLoginActivity::class.java)
        // This opens the login tab tagged child_b, where the bound mail and password log in.
        click(fragment(again, "TAG_Login")!!.requireView(), R.id.tv_sub_title_2)
        val tab = tab(again, "child_b")
        type(tab, R.id.et_email, mail)
        type(tab, R.id.et_password, "secret9")
        click(tab, R.id.btn_login)
        confirm(again)
        await("onLoginSuccess")
        // Logging in with the mail reaches the guest's original uid.
        assertEquals(uid, UserSession.userId)
    } }

    @Test
    fun apiModelFactoryMakesNewPlatformObjects() {
        val makers = listOf<() -> Any>(
            F::newAdSelectionConfigBuilder, F::newAdDataBuilder,
            F::newCustomAudienceBuilder, F::newJoinCustomAudienceRequestBuilder,
            F::newLeaveCustomAudienceRequestBuilder, F::newTrustedBiddingDataBuilder,
            F::newDeletionRequestBuilder, F::newTransaction,
            { F.newReportImpressionRequest(7L, AdSelectionConfig.EMPTY) },
            { F.newWebSourceParamsBuilder(Uri.parse("https://example.com/r")) },
            { F.newSurfaceSyncGroup("sync") },
        )
        makers.forEach { make -> assertNotSame(make(), make()) }
    }
}
