package com.torrora.android.sdk.pay

import android.view.View
import android.view.ViewGroup
import com.account.presenter.TipsFragment
import com.account.presenter.UserSession
import com.appsflyer.AppsFlyerLib
import com.qk.unity.GameHarness
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.activity.GuestTipsAfterPayActivity
import com.torrora.android.sdk.activity.HWPayActivity
import com.torrora.android.sdk.pay.activity.GetAppsPayActivity
import com.torrora.android.sdk.pay.activity.PayStartActivity
import com.torrora.android.sdk.service.OrderCheckService
import com.torrora.server.BackendServer
import com.unity3d.player.UnityPlayer
import com.xiaomi.billingclient.api.BillingClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Paying from the bridge's requestPay, the order re-check, the store sku query, order finish. */
@RunWith(RobolectricTestRunner::class)
class PayTest {
    /**
     * Every harness a test builds is kept here, so reset closes it and stops its server even when
     * an assertion fails midway.
     */
    private val games = mutableListOf<GameHarness>()

    /**
     * Runs both before and after each test; the state it clears (sku list, recorded events,
     * session, SDK config) is static and shared between tests.
     */
    @Before
    @After
    fun reset() {
        games.forEach { it.close() }
        games.clear()
        BillingClient.reset()
        AppsFlyerLib.events.clear()
        UserSession.clear()
        SDKImpl.getInstance().setSdkConfig(null)
    }

    /** A game with a logged-in guest; [payTypes] is the backend's getPayTypes reply. */
    private fun game(payTypes: String, vararg config: Pair<String, Any>, settings: Map<String, Any> = emptyMap()): GameHarness {
        val game = GameHarness(settings).also { games += it }
        game.server.setPayTypes(payTypes)
        config.forEach { (k, v) -> game.server.setProductConfig(k, v) }
        game.bridge.doInit()
        game.await("onInitSuccess")
        game.bridge.requestFreeLogin()
        game.await("onLoginSuccess")
        // The "gem" sku is added after the guest login; since reset empties the store's list
        // first, each test starts with this sku alone.
        BillingClient.addSku("gem", "0.99", "USD")
        return game
    }

    /**
     * Only the game's order id and the sku vary; the game gets cpOrder back as "orderId" in its
     * pay callbacks, as the tests check.
     */
    private fun GameHarness.pay(cpOrder: String, sku: String = "gem") =
        bridge.requestPay("Gems", cpOrder, "extra", "0.99", sku, "", "USD", "", "r1", "1", "Hero", "S1", "0")

    private fun GameHarness.wasStarted(type: Class<*>): Boolean {
        idle()
        // Drains the app's queue of started activities, stopping at the first match or at null;
        // intents taken here are gone for later checks.
        return generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .any { it.component?.className == type.name }
    }

    /**
     * Each string is a getPayTypes reply for game: a single entry opens its pay screen straight
     * away, while two entries fill the list on PayStartActivity.
     */
    private val billing = """[{"type":"2","name":"Store"}]"""
    private val page = """[{"type":"4","name":"Web"}]"""
    private val list = """[{"type":"3","name":"Card"},{"type":"5","name":"Wallet","discount":"5% off"}]"""

    @Test
    fun otherPayTypesShowTheListAndBackCancels() {
        val game = game(list)
        game.pay("cp1")
        val screen = game.started(PayStartActivity::class.java)
        val items = screen.findViewById<ViewGroup>(R.id.tv_discountPayment)
        game.until { items.childCount == 2 }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.fl_root).visibility)
        screen.onBackPressed()
        assertEquals("cp1", JSONObject(game.await("onPayCancel")).getString("orderId"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun chosenPayTypeOpensThePayPageWhichReportsCancel() {
        val game = game(list)
        game.pay("cp2")
        val screen = game.started(PayStartActivity::class.java)
        val items = screen.findViewById<ViewGroup>(R.id.tv_discountPayment)
        game.until { items.childCount == 2 }
        items.getChildAt(1).findViewById<View>(R.id.tv_item_discount).performClick()
        val pay = game.started(HWPayActivity::class.java)
        game.until { game.server.lastOrderNo() != null }
        val orderNo = game.server.lastOrderNo()
        assertEquals("5", game.server.orderParams(orderNo)["payType"])
        game.until { PayManager.getInstance().findOrderInfo(orderNo) != null }
        pay.findViewById<View>(R.id.btn_pay_cancel).performClick()
        val msg = JSONObject(game.await("onPayCancel"))
        assertEquals("cp2", msg.getString("orderId"))
        assertEquals(orderNo, msg.getString("orderNo"))
        assertNull(PayManager.getInstance().findOrderInfo(orderNo))
    }

    @Test
    fun payPageReportsPaidOnlyOncePaidAndShowsGuestTips() {
        val game = game(page, "guestShowBind" to true)
        game.pay("cp3")
        game.started(PayStartActivity::class.java)
        val pay = game.started(HWPayActivity::class.java)
        game.until { game.server.lastOrderNo() != null }
        val orderNo = game.server.lastOrderNo()
        game.until { PayManager.getInstance().findOrderInfo(orderNo) != null }
        pay.findViewById<View>(R.id.btn_pay_confirm).performClick()
        game.until { ShadowToast.getTextOfLatestToast() == pay.getString(R.string.hw_pay_not_paid) }
        assertTrue(UnityPlayer.messages.none { it[1] == "onPaySuccess" })
        game.server.markPaid(orderNo)
        pay.findViewById<View>(R.id.btn_pay_confirm).performClick()
        val msg = JSONObject(game.await("onPaySuccess"))
        assertEquals("cp3", msg.getString("orderId"))
        assertEquals(orderNo, msg.getString("orderNo"))
        val tips = game.started(GuestTipsAfterPayActivity::class.java)
        assertTrue(tips.supportFragmentManager.fragments.any { it is TipsFragment && it.isVisible })
    }

    @Test
    fun billingPaysReportsTheOrderNoAndTheGameFinishesTheOrder() {
        // The AF_Purchase_MORE setting names the AppsFlyer event logged on a store purchase,
        // checked below with revenue, currency and order number.
        val game = game(billing, settings = mapOf("AF_Purchase_MORE" to "af_purchase_more"))
        // payNext makes the next store purchase succeed; without it, as in the cancelled-order
        // test, the store answers with a cancel.
        BillingClient.payNext()
        game.pay("cp4")
        game.started(PayStartActivity::class.java)
        game.started(GetAppsPayActivity::class.java)
        val msg = JSONObject(game.await("onPaySuccess"))
        val orderNo = game.server.lastOrderNo()
        assertEquals("cp4", msg.getString("orderId"))
        assertEquals(orderNo, msg.getString("orderNo"))
        assertEquals("584", game.server.orderParams(orderNo)["payType"])
        assertEquals("af_purchase_more {af_revenue=0.99, af_currency=USD, af_order_id=$orderNo}", AppsFlyerLib.events.single().joinToString(" "))
        assertTrue("the store's notice to the backend pays it", game.server.markPaid(orderNo))
        assertFalse("no guest tips while the product config is off", game.wasStarted(GuestTipsAfterPayActivity::class.java))

        game.bridge.requestSingleGameOrderFinish(orderNo)
        game.until { game.server.orderStatus(orderNo) == BackendServer.FINISHED }

        // The purchase is still owned by the store: the next pay of that sku consumes it first.
        game.pay("cp5")
        game.started(PayStartActivity::class.java)
        game.started(GetAppsPayActivity::class.java)
        // This onPayFailed comes from consuming the leftover purchase, and the empty OWNED list
        // afterwards shows the purchase was released.
        assertTrue(game.await("onPayFailed").contains("consume history order"))
        assertTrue(BillingClient.OWNED.isEmpty())
    }

    @Test
    fun unknownSkuFailsWithTheStoresMessage() {
        val game = game(billing)
        game.pay("cp6", "no_such_sku")
        game.started(PayStartActivity::class.java)
        game.started(GetAppsPayActivity::class.java)
        assertTrue(JSONObject(game.await("onPayFailed")).getString("extraParam").contains("item unavailable"))
        assertNull(game.server.lastOrderNo())
    }

    @Test
    fun cancelledBillingOrderIsCheckedAgainOnTheNextLoginAndPaidOnce() {
        val game = game(billing)
        game.pay("cp7")
        game.started(PayStartActivity::class.java)
        game.started(GetAppsPayActivity::class.java)
        assertEquals("cp7", JSONObject(game.await("onPayCancel")).getString("orderId"))
        val orderNo = game.server.lastOrderNo()
        assertEquals(BackendServer.UNPAID, game.server.orderStatus(orderNo))

        game.server.markPaid(orderNo)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.clearStartedServices()
        game.bridge.requestFreeLogin()
        game.await("onLoginSuccess")
        val intent = app.nextStartedService
        assertEquals(OrderCheckService::class.java.name, intent?.component?.className)
        // The service is built by hand because Robolectric only records a startService call
        // without running the service.
        val service = Robolectric.buildService(OrderCheckService::class.java, intent).create().startCommand(0, 1)
        try {
            assertEquals(orderNo, JSONObject(game.await("onPaySuccess")).getString("orderNo"))
            assertNull(PayManager.getInstance().findOrderInfo(orderNo))
            // A second start command must not report the order again; PayManager has dropped it,
            // and await already took the first message.
            service.startCommand(0, 2)
            Thread.sleep(300)
            game.idle()
            assertTrue(UnityPlayer.messages.none { it[1] == "onPaySuccess" })
        } finally {
            service.destroy()
        }
    }

    @Test
    fun storeSkuQueryAnswersIdPriceAndCurrency() {
        val game = game(billing)
        BillingClient.addSku("gold", "4.99", "EUR")
        game.bridge.requestQueryGoogleSku("gem,gold")
        val skus = JSONArray(game.await("onQueryGoogleSkuResult"))
        // Answers come in the requested order, each as a JSON object string, so index 1 is "gold".
        assertEquals(2, skus.length())
        val gold = JSONObject(skus.getString(1))
        assertEquals(listOf("gold", "4.99", "EUR"), listOf("productId", "price", "price_currency_code").map { gold.getString(it) })
        assertEquals("gem", JSONObject(skus.getString(0)).getString("productId"))
        // An empty query gets an empty string back rather than an empty array.
        game.bridge.requestQueryGoogleSku("")
        assertEquals("", game.await("onQueryGoogleSkuResult"))
    }
}
