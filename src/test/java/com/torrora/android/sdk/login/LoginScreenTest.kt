package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.account.presenter.AccountStore
import com.account.presenter.AutoLoginDialog
import com.account.presenter.LoginUiConfig
import com.account.presenter.UserSession
import com.qk.unity.GameHarness
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.manager.LoginInfoManager
import com.torrora.android.sdk.user.BindEmailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each job starts at the bridge's requestLogin and ends in the game's onLoginSuccess/onLoginFailed. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    /**
     * Runs before the harness below is built, because property initializers and init blocks run in
     * source order; otherwise a login saved by an earlier test would already be present when this
     * test's bridge starts.
     */
    init {
        clearSavedLogin()
    }

    private val game = GameHarness()
    private val server = game.server

    init {
        server.setLoginTypes("1", "13", "6")
    }

    @After
    fun tearDown() {
        game.close()
        UserSession.clear()
        clearSavedLogin()
        // Tests change these flags on the shared LoginUiConfig: noAutoLogin in the reset test,
        // useTokenLogin in the saved-token test and showLoginServicesAndPrivacyPolicy in the
        // agreement test. Setting them back keeps one test's choice from reaching the next.
        LoginUiConfig.get().apply { noAutoLogin = false; useTokenLogin = true; showLoginServicesAndPrivacyPolicy = false }
    }

    /** The SDK keeps the first test's app context, so the saved login outlives a test unless cleared. */
    private fun clearSavedLogin() {
        // Before any test has set the context up it is null, and the safe calls skip the clear;
        // commit writes synchronously, so the next read sees the emptied preferences.
        SDKImpl.getInstance().appContext?.getSharedPreferences("gs_common_prefs", Context.MODE_PRIVATE)?.edit()?.clear()?.commit()
    }

    private fun init() {
        game.bridge.doInit()
        game.await("onInitSuccess")
    }

    private fun login(): HWLoginActivity {
        game.bridge.requestLogin()
        return game.started(HWLoginActivity::class.java)
    }

    private fun page(a: HWLoginActivity, tag: String) = game.fragment(a, tag)!!.requireView()

    /**
     * The layout holds two guest buttons and shows one of them; first picks the visible one and
     * throws if neither is shown.
     */
    private fun guestButton(a: HWLoginActivity): View = page(a, "TAG_Login").let { root ->
        listOf(R.id.ll_guest_login_new, R.id.bottom_login_guest).map { root.findViewById<View>(it) }.first { it.isShown }
    }

    /** The e-mail + password tab with both fields filled, then the login button. */
    private fun passwordLogin(a: HWLoginActivity, email: String, password: String): View {
        // The second sub-title switches the page to the "child_b" tab; the tab is returned so a
        // test can retype the password and press login again.
        game.click(page(a, "TAG_Login"), R.id.tv_sub_title_2)
        val p = game.tab(a, "child_b")
        game.type(p, R.id.et_email, email)
        game.type(p, R.id.et_password, password)
        game.click(p, R.id.btn_login)
        return p
    }

    private fun sendCode(view: View, button: Int, email: String): String {
        val before = server.lastMailCode(email)
        game.click(view, button)
        game.until { server.lastMailCode(email) != null && server.lastMailCode(email) != before }
        return server.lastMailCode(email)
    }

    @Test
    fun guestLoginThenBindTipsContinueOrRegister() {
        server.setProductConfig("guestShowBind", true)
        init()
        val a = login()
        guestButton(a).performClick()
        game.until { game.fragment(a, "TAG_Guest")?.view != null }
        assertTrue(UserSession.getUserData()!!.isGuest)
        game.click(page(a, "TAG_Guest"), R.id.tv_continue)
        assertTrue(game.await("onLoginSuccess").contains("\"isGuest\":true"))
        assertTrue(a.isFinishing)
        // Next start: the guest's token logs in again and the tips offer to register (bind e-mail).
        val b = login()
        game.until { game.fragment(b, "TAG_Guest")?.view != null }
        game.click(page(b, "TAG_Guest"), R.id.tv_register)
        // Register on the guest tips page starts BindEmailActivity, and feeding back RESULT_OK
        // ends the flow with onLoginSuccess, still flagged as a guest.
        val bind = shadowOf(b).nextStartedActivity
        assertEquals(BindEmailActivity::class.java.name, bind.component!!.className)
        shadowOf(b).receiveResult(bind, Activity.RESULT_OK, null)
        assertTrue(game.await("onLoginSuccess").contains("\"isGuest\":true"))
    }

    @Test
    fun passwordLoginAfterWrongPasswordStaysOnPage() {
        server.addUser("p@x.io", "secret1")
        init()
        val a = login()
        val p = passwordLogin(a, "p@x.io", "wrong12")
        game.until { game.toast() == "wrong password" }
        assertFalse(a.isFinishing)
        game.type(p, R.id.et_password, "secret1")
        game.click(p, R.id.btn_login)
        game.confirm(a)
        assertTrue(game.await("onLoginSuccess").contains(server.uidOf("p@x.io")))
        // What the next start reads is kept.
        val info = AccountStore.getLastLoginInfo()
        // A password login is saved with open type "13", one of the types the second init enables,
        // and its address heads the account history.
        assertEquals(listOf("13", server.uidOf("p@x.io"), "p@x.io"), listOf(info.lastOpenType, info.lastUid, info.historyAccount[0]))
        assertTrue(info.lastAuthToken.isNotEmpty())
        assertEquals(info.lastAuthToken, LoginInfoManager.getLoginInfo(info.lastUid, "13")!!.authToken)
    }

    @Test
    fun emailCodeLoginAndEmptyCode() {
        server.addUser("c@x.io", "secret1")
        init()
        val a = login()
        val c = game.tab(a, "child_a")
        game.type(c, R.id.et_email, "c@x.io")
        // The request count is taken so the check below proves that an empty code stops the login
        // on the device, with only a toast.
        val n = server.requests().size
        game.click(c, R.id.btn_login)
        assertEquals(a.getString(R.string.gs_common_error_code_empty), game.toast())
        assertEquals(n, server.requests().size)
        val code = sendCode(c, R.id.btn_code_send, "c@x.io")
        game.until { !c.findViewById<View>(R.id.btn_code_send).isEnabled }
        game.type(c, R.id.et_code, code)
        game.click(c, R.id.btn_login)
        game.confirm(a)
        assertTrue(game.await("onLoginSuccess").contains(server.uidOf("c@x.io")))
    }

    @Test
    fun registerWithEmailPasswordAndCode() {
        init()
        val a = login()
        game.click(game.tab(a, "child_a"), R.id.tv_register)
        val r = page(a, "TAG_Register")
        game.type(r, R.id.et_email, "new@x.io")
        game.type(r, R.id.et_password, "secret1")
        game.type(r, R.id.et_code, sendCode(r, R.id.btn_send_code, "new@x.io"))
        game.until { !r.findViewById<View>(R.id.btn_send_code).isEnabled }
        game.click(r, R.id.btn_submit)
        game.confirm(a)
        val uid = server.uidOf("new@x.io")
        assertTrue(uid != null && game.await("onLoginSuccess").contains(uid))
    }

    @Test
    fun resetPasswordThenNewPasswordLogsIn() {
        server.addUser("r@x.io", "oldpass1")
        init()
        val a = login()
        game.click(game.tab(a, "child_a"), R.id.tv_forgot)
        val one = page(a, "TAG_Reset_ONE")
        game.type(one, R.id.et_email, "r@x.io")
        val code = sendCode(one, R.id.btn_send_code, "r@x.io")
        assertTrue(server.requests().any { it.path() == "/v1/user/sendMailCode" && it.params()["type"] == "4" })
        game.until { game.fragment(a, "CommittingSuccessFragment") != null }
        // The success dialog appears first; 3000 ms of looper time pass before the second reset
        // page is expected.
        game.idle(3000)
        game.until { game.fragment(a, "TAG_Reset_TWO")?.view != null }
        val two = page(a, "TAG_Reset_TWO")
        game.type(two, R.id.et_code, code)
        game.type(two, R.id.et_password, "new中pass文1") // the form drops CJK characters
        assertEquals("newpass1", two.findViewById<EditText>(R.id.et_password).text.toString())
        game.click(two, R.id.btn_submit)
        game.confirm(a)
        game.await("onLoginSuccess")
        // The old password no longer logs in; the new one does.
        UserSession.clear()
        LoginUiConfig.get().noAutoLogin = true
        val b = login()
        val p = passwordLogin(b, "r@x.io", "oldpass1")
        game.until { game.toast() == "wrong password" }
        game.type(p, R.id.et_password, "newpass1")
        game.click(p, R.id.btn_login)
        game.confirm(b)
        game.await("onLoginSuccess")
    }

    @Test
    fun sendCodeDialogTurnedWithTheScreenKeepsItsTextAndClosesItself() {
        server.addUser("r@x.io", "oldpass1")
        init()
        game.bridge.requestLogin()
        // The controller is kept, not only the activity, so the screen can be recreated as on a
        // rotation; screen.get() then returns the new instance.
        val screen = game.startedController(HWLoginActivity::class.java)
        game.click(game.tab(screen.get(), "child_a"), R.id.tv_forgot)
        val one = page(screen.get(), "TAG_Reset_ONE")
        game.type(one, R.id.et_email, "r@x.io")
        sendCode(one, R.id.btn_send_code, "r@x.io")
        game.until { game.fragment(screen.get(), "CommittingSuccessFragment") != null }
        screen.recreate()
        game.idle(1000)
        val dialog = game.fragment(screen.get(), "CommittingSuccessFragment") as DialogFragment
        // The expected text is the first 20 characters of the success message followed by "...",
        // as the dialog shows it after the recreate.
        assertEquals(screen.get().getString(R.string.gs_common_msg_send_code_successful).take(20) + "...",
            dialog.dialog!!.findViewById<TextView>(R.id.qg_txt_dialog_commit).text.toString())
        // After a further 2000 ms of looper time, 3000 ms after the recreate, the dialog has
        // dismissed itself.
        game.idle(2000)
        assertNull(game.fragment(screen.get(), "CommittingSuccessFragment"))
    }

    @Test
    fun savedTokenLogsInWithoutThePageOrThroughTheDialog() {
        server.addUser("t@x.io", "secret1")
        init()
        val a = login()
        passwordLogin(a, "t@x.io", "secret1")
        game.confirm(a)
        game.await("onLoginSuccess")
        // The second start finds the token saved by the first login and reports success without
        // ever adding the "TAG_Login" fragment.
        val b = login()
        assertTrue(game.await("onLoginSuccess").contains(server.uidOf("t@x.io")))
        assertNull(game.fragment(b, "TAG_Login"))
        // With token login off, the same saved account is offered through AutoLoginDialog, which
        // completes after 3000 ms of looper time without any click.
        LoginUiConfig.get().useTokenLogin = false
        val c = login()
        game.until { c.supportFragmentManager.fragments.any { it is AutoLoginDialog } }
        game.idle(3000)
        assertTrue(game.await("onLoginSuccess").contains(server.uidOf("t@x.io")))
        assertNull(game.fragment(c, "TAG_Login"))
    }

    @Test
    fun inviteCodePageActivatesAfterAWrongCode() {
        server.addUser("i@x.io", "secret1")
        // setNeedActive makes the account need an invite code, so the password login lands on
        // "TAG_Invite" before the confirm dialog.
        server.setNeedActive("i@x.io", true)
        server.addInviteCode("GOOD1")
        init()
        val a = login()
        passwordLogin(a, "i@x.io", "secret1")
        game.until { game.fragment(a, "TAG_Invite")?.view != null }
        val inv = page(a, "TAG_Invite")
        game.type(inv, R.id.et_code, "BAD99")
        game.click(inv, R.id.tv_submit)
        // A rejected code only shows the toast and keeps the screen open; the good code then goes
        // on to the usual confirm dialog.
        game.until { game.toast() == "invite code invalid" }
        assertFalse(a.isFinishing)
        game.type(inv, R.id.et_code, "GOOD1")
        game.click(inv, R.id.tv_submit)
        game.confirm(a)
        assertTrue(game.await("onLoginSuccess").contains(server.uidOf("i@x.io")))
    }

    @Test
    fun uncheckedAgreementBlocksLogin() {
        LoginUiConfig.get().showLoginServicesAndPrivacyPolicy = true
        init()
        val a = login()
        val n = server.requests().size
        guestButton(a).performClick()
        game.idle(500)
        assertEquals(a.getString(R.string.sdk_agreement_content3), game.toast())
        Thread.sleep(300)
        game.idle()
        assertEquals(n, server.requests().size)
        assertFalse(a.isFinishing)
    }

    @Test
    fun exitButtonOrBackKeyOnTheLoginPageTellsTheGameFailed() {
        init()
        val a = login()
        game.click(page(a, "TAG_Login"), R.id.ib_exit)
        assertTrue(game.await("onLoginFailed").contains("\"stateCode\":2"))
        assertTrue(a.isFinishing)
        val b = login()
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { b.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        game.idle()
        assertTrue(game.await("onLoginFailed").contains("\"stateCode\":2"))
        assertTrue(b.isFinishing)
    }
}
