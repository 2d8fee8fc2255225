/*
 * Checks doInit against the harness server. The game gets onInitSuccess, the server's login types
 * are kept filtered and reordered, and the init request carries productCode 10086. With the server
 * stopped, the game gets onInitFailed with a message.
 */
package com.qk.unity

import com.account.presenter.UserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BridgeInitTest {
    @Test
    fun initReachesTheGameWithTheServersLoginTypesFiltered() = GameHarness().use { game ->
        game.server.setLoginTypes("13", "1", "9", "6")
        game.bridge.doInit()
        game.await("onInitSuccess")
        // Naver's SDK is not in this build, so "9" goes; "13" moves to the end.
        assertEquals(listOf("1", "6", "13"), UserSession.getInitData()!!.loginTypes)
        assertTrue(game.server.requests().any { it.path() == "/v1/system/init" && it.params()["productCode"] == "10086" })
    }

    @Test
    fun initFailureReachesTheGameWithTheReason() = GameHarness().use { game ->
        game.server.stop()
        game.bridge.doInit()
        assertTrue(game.await("onInitFailed").contains("msg"))
    }
}
