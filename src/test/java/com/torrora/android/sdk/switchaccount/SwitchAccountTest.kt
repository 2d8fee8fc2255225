/*
 * Drives the switch-account screens end to end through a GameHarness: tests seed users on the
 * harness's server, run the bridge's init and usually an e-mail login, then open
 * SwitchAccountActivity or SwitchAccountWithThirdInfoActivity and work their views. Results are
 * read from UserSession.userId and from events, which the @Before listener fills with one string
 * per switch callback. @After clears the listener and the session so that no test starts with
 * another test's state. Order matters: init must finish before any login, and a login must exist
 * before the switch screen has a user to switch from.
 */
package com.torrora.android.sdk.switchaccount

import android.content.Intent
import android.view.View
import com.account.presenter.ListenerHolder
import com.account.presenter.UserSession
import com.qk.unity.GameHarness
import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.bean.UserData
import com.torrora.android.sdk.login.HWLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The switch-account screens, started over a game that logged in through the Unity bridge. */
@RunWith(RobolectricTestRunner::class)
class SwitchAccountTest {
    /**
     * Switch callbacks in arrival order, such as "success <uid>" or "failure -2"; tests compare
     * the whole list, so any extra callback makes them fail.
     */
    private val events = ArrayList<String>()

    @Before
    fun listen() {
        // Installed before each test so that callbacks from either switch activity are recorded in
        // events.
        ListenerHolder.switchListener = object : ListenerHolder.SwitchListener {
            override fun onSwitchSuccess(user: UserData?) { events.add("success ${user?.uid}") }
            override fun onSwitchFailure(code: Int, message: String?) { events.add("failure $code") }
            override fun onSwitchCancelled() { events.add("cancel") }
        }
    }

    @After
    fun reset() {
        // ListenerHolder and UserSession are static, so both are cleared here; otherwise a later
        // test would start logged in or report into an old test's list.
        ListenerHolder.switchListener = null
        UserSession.clear()
    }

    private fun init(game: GameHarness) {
        // Every test runs this first: the server offers login types "1", "13" and "6", and the
        // test waits for the bridge's init callback.
        game.server.setLoginTypes("1", "13", "6")
        game.bridge.doInit()
        game.await("onInitSuccess")
    }

    /** The player logs in on the bridge's login page by e-mail and password. */
    private fun loginByMail(game: GameHarness, email: String, password: String) {
        game.bridge.requestLogin()
        val login = game.started(HWLoginActivity::class.java)
        // Clicking the second sub-title shows the e-mail tab, which is the child fragment
        // "child_b" of the "TAG_Login" fragment.
        game.click(game.fragment(login, "TAG_Login")!!.requireView(), R.id.tv_sub_title_2)
        submit(game, game.tab(login, "child_b"), email, password)
        game.confirm(login)
        game.await("onLoginSuccess")
    }

    private fun openSwitch(game: GameHarness): SwitchAccountActivity {
        // The switch screen is started from the bridge activity, and the harness then returns the
        // activity that was started.
        SwitchAccountActivity.start(game.bridge)
        return game.started(SwitchAccountActivity::class.java)
    }

    /** The e-mail + password tab of the switch screen's login page. */
    private fun passwordTab(game: GameHarness, act: SwitchAccountActivity): View {
        // This is the same tab switch as in loginByMail, but it goes through the switch screen's
        // own fragment manager.
        val hub = act.supportFragmentManager.findFragmentByTag("TAG_Login")!!
        game.click(hub.requireView(), R.id.tv_sub_title_2)
        return hub.childFragmentManager.findFragmentByTag("child_b")!!.requireView()
    }

    private fun submit(game: GameHarness, tab: View, email: String, password: String) {
        game.type(tab, R.id.et_email, email)
        game.type(tab, R.id.et_password, password)
        game.click(tab, R.id.btn_login)
    }

    @Test
    fun switchesToAnotherUserByPasswordAndRefusesTheSameUser() = GameHarness().use { game ->
        val a = game.server.addUser("a@example.com", "secret1")
        val b = game.server.addUser("b@example.com", "secret2")
        init(game)
        loginByMail(game, "a@example.com", "secret1")
        val act = openSwitch(game)
        val tab = passwordTab(game, act)
        val sameUser = act.getString(R.string.gs_login_msg_user_has_logged)

        // Entering the current user's own credentials only shows the toast: the screen stays open,
        // the session keeps a, and no callback is added, as the single-entry list at the end
        // confirms.
        submit(game, tab, "a@example.com", "secret1")
        game.until { ShadowToast.getTextOfLatestToast() == sameUser }
        assertFalse(act.isFinishing)
        assertEquals(a, UserSession.userId)

        // Logging in as a different user closes the screen, switches the session to b and reports
        // exactly one success.
        submit(game, tab, "b@example.com", "secret2")
        game.until { act.isFinishing }
        assertEquals(b, UserSession.userId)
        assertEquals(listOf("success $b"), events)
    }

    @Test
    fun showsNothingWhenNotLoggedIn() = GameHarness().use { game ->
        init(game)
        val act = openSwitch(game)
        // With no user logged in, the screen adds no fragment to its content container and logs
        // the reason under its own tag.
        assertNull(act.supportFragmentManager.findFragmentById(R.id.qg_main_content))
        assertTrue(ShadowLog.getLogsForTag("GSSwitchAccountAct").any { it.msg == "now is not logged in" })
    }

    @Test
    fun resetsThePasswordOfAnotherUserAndSwitchesToIt() = GameHarness().use { game ->
        game.server.addUser("a@example.com", "secret1")
        val b = game.server.addUser("b@example.com", "secret2")
        init(game)
        loginByMail(game, "a@example.com", "secret1")
        val act = openSwitch(game)
        // The forgot link opens a two-step reset: step one mails a code, and step two takes that
        // code with a new password.
        game.click(passwordTab(game, act), R.id.tv_forgot)

        val one = act.supportFragmentManager.findFragmentByTag("TAG_Reset_ONE")!!.requireView()
        game.type(one, R.id.et_email, "b@example.com")
        game.click(one, R.id.btn_send_code)
        game.until { act.supportFragmentManager.findFragmentByTag("CommittingSuccessFragment") != null }
        // The check matches both the mail-code path and its type parameter, not just any request
        // to the server.
        assertTrue(game.server.requests().any { it.path() == "/v1/user/sendMailCode" && it.params()["type"] == "4" })
        game.idle(2000) // the dialog closes itself, then step two opens
        // This also waits for the view, because the fragment can be added before its view exists;
        // requireView below would throw otherwise.
        game.until { act.supportFragmentManager.findFragmentByTag("TAG_Reset_TWO")?.view != null }

        val two = act.supportFragmentManager.findFragmentByTag("TAG_Reset_TWO")!!.requireView()
        // The code is the one the server last mailed to b.
        game.type(two, R.id.et_code, game.server.lastMailCode("b@example.com"))
        game.type(two, R.id.et_password, "newpass1")
        game.click(two, R.id.btn_submit)
        game.until { act.isFinishing }
        // Resetting b's password also logs in as b, so the session switches and exactly one
        // success is reported.
        assertEquals(b, UserSession.userId)
        assertTrue(game.server.requests().any { it.path() == "/v1/user/findPassByEmail" && it.params()["email"] == "b@example.com" })
        assertEquals(listOf("success $b"), events)
    }

    @Test
    fun switchesToAStoredUserAndFailsWithoutOneOrForTheSameUser() = GameHarness().use { game ->
        val a = game.server.addUser("a@example.com", "secret1")
        init(game)
        // User b comes from a free login and is then logged out, which leaves a as the current
        // user; the test switches back to b at the end.
        game.bridge.requestFreeLogin()
        game.await("onLoginSuccess")
        val b = UserSession.userId!!
        game.bridge.requestLogout()
        game.await("onLogoutSuccess")
        loginByMail(game, "a@example.com", "secret1")

        // Starts the third-info switch activity, with a uid extra only when one is given, and
        // waits until the activity finishes; in this test each call adds one entry to events.
        fun third(uid: String?): SwitchAccountWithThirdInfoActivity {
            val intent = Intent(game.bridge, SwitchAccountWithThirdInfoActivity::class.java)
            game.bridge.startActivity(if (uid == null) intent else intent.putExtra("uid", uid))
            return game.started(SwitchAccountWithThirdInfoActivity::class.java).also { act -> game.until { act.isFinishing } }
        }
        // A missing uid, an unknown uid and the current user's uid fail with -1, -2 and -3 in that
        // order, and a stays logged in.
        third(null)
        third("10999999")
        third(a)
        assertEquals(listOf("failure -1", "failure -2", "failure -3"), events)
        assertEquals(a, UserSession.userId)

        // The list is cleared so that the check below sees only the switch to b.
        events.clear()
        third(b)
        assertEquals(b, UserSession.userId)
        assertEquals(listOf("success $b"), events)
    }
}
