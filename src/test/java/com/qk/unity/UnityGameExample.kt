package com.qk.unity

import com.torrora.android.sdk.R
import com.torrora.android.sdk.login.HWLoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: plays a Unity game against the SDK. Run it with
 * `mvn -q test -Dtest=UnityGameExample -Dsurefire.failIfNoSpecifiedTests=false`; every message the
 * bridge sends to the game is printed as `UnitySendMessage GameObject.method(message)`.
 */
@RunWith(RobolectricTestRunner::class)
class UnityGameExample {
    @Test
    fun play() {
        GameHarness().use { game -> play(game) }
    }

    private fun play(game: GameHarness) {
        println("backend stand-in at ${game.server.url}")
        game.server.setLoginTypes("1", "13", "6")
        game.bridge.doInit()
        game.await("onInitSuccess")

        game.bridge.requestFreeLogin()
        game.await("onLoginSuccess")
        game.bridge.requestUpdateRole("Server 1", "s1", "Hero", "r1", "0", "10")
        game.bridge.requestLogout()
        game.await("onLogoutSuccess")

        // The player logs in by e-mail and password on the login page.
        game.server.addUser("player@example.com", "secret1")
        game.bridge.requestLogin()
        val login = game.started(HWLoginActivity::class.java)
        game.click(game.fragment(login, "TAG_Login")!!.requireView(), R.id.tv_sub_title_2)
        val page = game.tab(login, "child_b")
        game.type(page, R.id.et_email, "player@example.com")
        game.type(page, R.id.et_password, "secret1")
        game.click(page, R.id.btn_login)
        game.confirm(login)
        game.await("onLoginSuccess")

        game.bridge.requestLogout()
        game.await("onLogoutSuccess")
    }
}
