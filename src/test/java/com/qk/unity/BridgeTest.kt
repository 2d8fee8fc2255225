/*
 * Exercises the bridge's calls as the game makes them: session, role and user-center calls, the
 * float menu, account deletion, analytics, shares, rewarded ads, getters, review and login trace.
 * The SDK classes keep what they receive in static lists, which clear() empties before every test.
 * reset() afterwards restores the share result, ad fill, country code, review state, listeners and
 * UserSession. Results are read from answers the game gets through await or UnityPlayer.messages,
 * from requests and records on the harness server, and from activities the bridge starts.
 */
package com.qk.unity

import android.Manifest.permission.CAMERA
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.*
import android.widget.TextView
import cn.thinkingdata.analytics.TDAnalytics
import com.account.presenter.*
import com.adjust.sdk.Adjust
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdkConfiguration
import com.appsflyer.AppsFlyerLib
import com.facebook.appevents.AppEventsLogger
import com.facebook.share.model.*
import com.facebook.share.widget.ShareDialog
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.tapsdk.tapdb.TapDB
import com.tiktok.open.sdk.share.ShareApi
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity
import com.torrora.android.sdk.user.activity.UserTrashActivity
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.*

/** The bridge's jobs after init (BridgeInitTest), called as the game calls them. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    // ThinkingData app id and server URL, passed to the harness in the analytics and getters
    // tests.
    private val td = mapOf("TD_APP_ID" to "td1", "TD_SERVER_URL" to "https://td.example")

    @Before
    fun clear() = listOf(AppEventsLogger.events, AppEventsLogger.purchases, AppsFlyerLib.events, Adjust.events, Adjust.adRevenues,
        FirebaseAnalytics.events, TDAnalytics.calls, TapDB.calls, ShareDialog.shared, ShareApi.requests).forEach { it.clear() }

    @After
    fun reset() {
        ShareDialog.nextResult = ShareDialog.CANCEL
        MaxRewardedAd.setFill(false)
        AppLovinSdkConfiguration.setCountryCode("")
        ReviewManager.available = false
        ReviewManager.launched = 0
        FloatMenu.setOnItemClickListener(null)
        ListenerHolder.setCustomerServiceListener(null)
        UserSession.clear()
    }

    // Inits and logs in as a guest, returning the id the bridge reports through getUserId_2. Later
    // checks compare that id with the server's records.
    private fun GameHarness.login(): String {
        bridge.doInit()
        await("onInitSuccess")
        bridge.requestFreeLogin()
        await("onLoginSuccess")
        return bridge.getUserId_2()
    }

    // Lets pending work run first, so activities started later on the looper are seen. Returns
    // null when the bridge started none.
    private fun GameHarness.next(): Intent? = idle().let { shadowOf(bridge).nextStartedActivity }

    @Test
    fun logoutEndsTheSessionThenLoginShowsThePage() = GameHarness().use { g ->
        g.login()
        g.bridge.requestLogout()
        assertEquals("success", g.await("onLogoutSuccess"))
        assertEquals(false to "", UserSession.isLoggedIn() to g.bridge.getUserId_2())
        g.bridge.requestLogin()
        assertNotNull(g.fragment(g.started(HWLoginActivity::class.java), "TAG_Login"))
    }

    // Arguments go in as server name, server id, role name, role id, vip level and role level: "3"
    // becomes vipLevel and "10" becomes roleLevel. The upload is asynchronous, so until polls the
    // server record.
    @Test
    fun roleInfoReachesTheBackendForTheLoggedInUser() = GameHarness().use { g ->
        val uid = g.login()
        g.bridge.requestUpdateRole("Server 1", "s1", "Hero", "r1", "3", "10")
        g.until { g.server.roleInfo(uid).isNotEmpty() }
        assertEquals(mapOf("roleId" to "r1", "roleName" to "Hero", "roleLevel" to "10", "serverId" to "s1", "serverName" to "Server 1", "vipLevel" to "3"),
            g.server.roleInfo(uid))
    }

    @Test
    fun userCenterOpensAfterInitOnly() = GameHarness().use { g ->
        UserSession::class.java.getDeclaredField("initData").apply { isAccessible = true }.set(null, null)
        g.bridge.requestUserCenter()
        assertNull(g.next())
        val uid = g.login()
        g.bridge.requestUserCenter()
        val center = g.started(UserCenterActivity::class.java)
        fun text(id: Int) = center.findViewById<TextView>(id).text.toString()
        // After login, the centre shows the session's username and the same user id.
        assertEquals("Name: ${UserSession.getUserData()!!.username} User id: $uid", text(R.id.tv_user_name) + " " + text(R.id.tv_user_id))
    }

    // Menu items go by child index: 0 opens UserCenterActivity, 1 opens WebActivity with
    // MENU_WEB_URL as its url extra, 2 calls the customer service callback, and 3 logs out.
    // guestShowBind is set on the product config before login.
    @Test
    fun floatMenuShowsHidesAndItsItemsWork() = GameHarness(mapOf("MENU_WEB_URL" to "https://menu.example/")).use { g ->
        g.server.setProductConfig("guestShowBind", true)
        var serviceClicks = 0
        QuickGameManager.getInstance().setCustomerServiceCallback { serviceClicks++ }
        g.login()
        // Finds the menu by tag in the bridge's content view after idling; the result is null
        // while the menu is closed.
        fun menu(): ViewGroup? = g.idle().let { g.bridge.findViewById<View>(android.R.id.content).findViewWithTag("gs_float_menu") }
        fun click(item: Int) = menu()!!.getChildAt(item).performClick()
        g.bridge.requestCloseFloat()
        assertNull(menu())
        g.bridge.requestShowFloat()
        click(0)
        assertEquals(UserCenterActivity::class.java.name, g.next()!!.component!!.className)
        click(1)
        g.next()!!.let { assertEquals(WebActivity::class.java.name + " https://menu.example/", it.component!!.className + " " + it.getStringExtra("url")) }
        click(2)
        assertEquals(1, serviceClicks)
        // A guest with guestShowBind is asked first: cancel keeps the session, ok logs out.
        click(3)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        g.idle()
        assertTrue(UserSession.isLoggedIn())
        click(3)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("success", g.await("onLogoutSuccess"))
    }

    // The no button keeps the account and the session. The yes button deletes the server record
    // and logs out. requestUserTrashNoUI deletes a second guest without any screen. Each button
    // also finishes the trash screen.
    @Test
    fun userTrashAsksYesDeletesNoKeepsNoUiDeletes() = GameHarness().use { g ->
        val uid = g.login()
        fun answer(id: Int) {
            g.bridge.requestUserTrash()
            val trash = g.started(UserTrashActivity::class.java)
            trash.supportFragmentManager.findFragmentByTag("user_trash")!!.requireView().findViewById<View>(id).performClick()
            g.idle()
            assertTrue(trash.isFinishing)
        }
        answer(R.id.hw_btn_destroy_account_no)
        assertTrue(g.server.userInfo(uid) != null && UserSession.isLoggedIn())
        answer(R.id.hw_btn_destroy_account_yes)
        g.await("onLogoutSuccess")
        assertNull(g.server.userInfo(uid))
        // A new guest is logged in because the first one is deleted.
        val next = g.login()
        g.bridge.requestUserTrashNoUI()
        g.await("onLogoutSuccess")
        assertNull(g.server.userInfo(next))
    }

    @Test
    fun analyticsReachTheStandInsWithTheGamesProperties() = GameHarness(td).use { g ->
        val b = g.bridge
        b.doInit()
        g.await("onInitSuccess")
        // Init's own ThinkingData calls, if any, are dropped so only the calls below are compared.
        TDAnalytics.calls.clear()
        val j = """{"a":1}"""
        b.requestFacebookEvent("lv", 2.5, """{"n":3,"s":"x"}""")
        // Arrives at Facebook as fb_mobile_initiated_checkout, with 9.99 as the value and c1 as
        // fb_content_id.
        b.requestFacebookInitiatedCheckout("data", "c1", "product", 2, true, "USD", 9.99)
        b.requestFacebookPurchase(4.99, "USD", j)
        b.requestAppsFlyerEvent("af", j)
        b.requestFirebaseEvent("fe", j)
        fun Any.bundleValue(k: String) = (this as Bundle).get(k)
        // Each Facebook entry is name, value and parameter bundle. The JSON {"n":3,"s":"x"}
        // becomes the bundle entries n=3 and s=x.
        val (lv, co) = AppEventsLogger.events
        val p = AppEventsLogger.purchases.single()
        assertEquals("lv 2.5 3 x|fb_mobile_initiated_checkout 9.99 c1|4.99 USD 1|af {a=1}|1",
            "${lv[0]} ${lv[1]} ${lv[2].bundleValue("n")} ${lv[2].bundleValue("s")}|${co[0]} ${co[1]} ${co[2].bundleValue("fb_content_id")}|${p[0]} ${p[1]} ${p[2].bundleValue("a")}|" +
                AppsFlyerLib.events.single().joinToString(" ") + "|" + FirebaseAnalytics.events.single { it[0] == "fe" }[1].bundleValue("a"))
        // Four overloads: token only, token with JSON callback parameters, with revenue, currency
        // and order id, and with both. Revenue text is parsed, so "2" prints as 2.0, and missing
        // parts print as null or {}.
        b.requestAdjustEvent("t1")
        b.requestAdjustEvent("t2", j)
        b.requestAdjustEvent("t3", "USD", "1.5", "o3")
        b.requestAdjustEvent("t4", "EUR", "2", "o4", j)
        // Arguments are source, revenue, currency, impression count, ad unit, network, placement
        // and JSON parameters, matching the fields in the expected string.
        b.requestAdjustAdRevenue("max", "0.01", "USD", 3, "unit", "net", "place", j)
        assertEquals("[t1 null null null {}, t2 null null null {a=1}, t3 1.5 USD o3 {}, t4 2.0 EUR o4 {a=1}]",
            Adjust.events.map { "${it.eventToken} ${it.revenue} ${it.currency} ${it.orderId} ${it.callbackParameters}" }.toString())
        assertEquals("AdjustAdRevenue{max, revenue=0.01 USD, impressions=3, network=net, unit=unit, placement=place, params={a=1}}",
            Adjust.adRevenues.single().toString())
        // ThinkingData and TapDB calls are kept as a method name followed by its arguments, in
        // call order.
        b.requestTDLogin("acc")
        listOf(b::requestTDSetSuperProperties, b::requestTDUserSet).forEach { it(j) }
        b.requestTDTrack("ev", j)
        b.requestTDEnableAutoTrack(3)
        assertEquals(listOf("login, acc", "setSuperProperties, $j", "userSet, $j", "track, ev, $j", "enableAutoTrack, 3"),
            TDAnalytics.calls.map { it.joinToString() })
        b.requestTapDBTrackEvent("te", j)
        b.requestTapDBUnregisterStaticProperty("s")
        b.requestTapDBClearStaticProperties()
        listOf(b::requestTapDBRegisterStaticProperties, b::requestTapDBDeviceInitialize, b::requestTapDBDeviceUpdate, b::requestTapDBDeviceAdd,
            b::requestTapDBUserInitialize, b::requestTapDBUserUpdate, b::requestTapDBUserAdd).forEach { it(j) }
        assertEquals(listOf("trackEvent, te, $j", "unregisterStaticProperty, s", "clearStaticProperties") + listOf("registerStaticProperties",
            "deviceInitialize", "deviceUpdate", "deviceAdd", "userInitialize", "userUpdate", "userAdd").map { "$it, $j" },
            TapDB.calls.map { it.joinToString() })
    }

    @Test
    fun malformedJsonTakesTheBridgesOwnPath() = GameHarness().use { g ->
        val b = g.bridge
        // Empty properties from the converters, null for TapDB's track; the other calls send nothing.
        b.requestFacebookEvent("e", 1.0, "{bad")
        b.requestAppsFlyerEvent("e", "{bad")
        b.requestAdjustEvent("t", "{bad")
        b.requestTapDBTrackEvent("te", "{bad")
        b.requestTapDBUserAdd("{bad")
        b.requestTDTrack("ev", "{bad")
        // Facebook still logs the event, with an empty parameter bundle.
        assertTrue((AppEventsLogger.events.single()[2] as Bundle).isEmpty)
        assertEquals("{} {} [trackEvent, te, null]",
            "${AppsFlyerLib.events.single()[1]} ${Adjust.events.single().callbackParameters} " + TapDB.calls.map { it.joinToString() })
    }

    // requestShare appends serverId and roleId as a query to FB_SHARE_URL, giving
    // ?serverId=s1&roleId=r1 here. ShareDialog.nextResult picks the answer: CANCEL (the reset
    // default) gives onShareCancel, SUCCESS gives onShareSuccess and ERROR gives onShareFailed.
    @Test
    fun sharesHandTheContentOnAndUrlAndImageAnswerAsFacebookDoes() = GameHarness(mapOf("FB_SHARE_URL" to "https://g.example/sh")).use { g ->
        val b = g.bridge
        // The role, TikTok and Instagram shares tell the game nothing.
        b.requestShare("s1", "r1")
        b.requestShareToTikTok("a.png")
        b.requestShareToTikTok2("a.png,b.png")
        b.requestShareToTikTokVideo("v.mp4")
        b.requestShareToIns("/sdcard/p.png")
        // The Instagram share starts an intent aimed at com.instagram.android, with the path as
        // EXTRA_STREAM.
        val ins = g.next()!!
        assertEquals("com.instagram.android /sdcard/p.png", ins.`package` + " " + ins.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals(listOf("IMAGE [a.png]", "IMAGE [a.png, b.png]", "VIDEO [v.mp4]"), ShareApi.requests.map { "${it.mediaType} ${it.mediaPaths}" })
        // None of the five calls above sent a message to the game.
        assertTrue(UnityPlayer.messages.isEmpty())
        b.requestShareUrl("https://g.example/s", "title")
        g.await("onShareCancel")
        assertEquals(listOf("https://g.example/sh?serverId=s1&roleId=r1", "https://g.example/s"),
            ShareDialog.shared.map { (it as ShareLinkContent).contentUrl.toString() })
        ShareDialog.nextResult = ShareDialog.SUCCESS
        b.requestShareUrl("https://g.example/s", "title")
        g.await("onShareSuccess")
        // Writes a real 4x4 PNG to the cache so the fallback has a file to decode.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "shot.png")
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // As on a device, no content provider serves a bare path: the bridge falls back to the file.
        shadowOf(b.contentResolver).registerInputStreamSupplier(Uri.parse(file.path)) { throw FileNotFoundException() }
        ShareDialog.nextResult = ShareDialog.ERROR
        b.requestShareImg(file.path, "")
        g.await("onShareFailed")
        // The shared photo carries a decoded bitmap, so the file path was read even though the
        // share itself failed.
        assertNotNull((ShareDialog.shared.last() as SharePhotoContent).photos.single().bitmap)
    }

    // Keeps the payloads of onAdVideoDone messages. JSON payloads are reduced to their ad_progress
    // field, and plain ones stay as sent.
    private fun adAnswers() = UnityPlayer.messages.filter { it[1] == "onAdVideoDone" }.map { it[2] }
        .map { if (it.startsWith("{")) JSONObject(it).getString("ad_progress") else it }

    // Without fill, two adShow calls must answer 4, 2 and fail in that order. With fill, one call
    // answers play_start, pay_revenue, 0, get_rewards and close_success. Loading is asynchronous,
    // so until waits for the expected count.
    @Test
    fun adLoadsAndShowsOrAnswersFourWhileLoadingAndTwoWithoutFill() = GameHarness().use { g ->
        g.bridge.adShow(0, "p")
        g.bridge.adShow(0, "p")
        g.until { adAnswers().size == 3 }
        assertEquals(listOf("4", "2", "fail"), adAnswers())
        UnityPlayer.messages.clear()
        MaxRewardedAd.setFill(true)
        g.bridge.adShow(0, "p")
        g.until { adAnswers().size == 5 }
        assertEquals(listOf("play_start", "pay_revenue", "0", "get_rewards", "close_success"), adAnswers())
    }

    @Test
    fun gettersAndReviewAnswerTheGame() = GameHarness(td + mapOf("CHANNEL_ID" to "ch7")).use { g ->
        val b = g.bridge
        // The server country (JP) and AppLovin's country (DE) differ, so each getter's source can
        // be told apart. requestCountryInfo must report the server's country and the request IP
        // 127.0.0.1.
        g.server.setCountryCode("JP")
        AppLovinSdkConfiguration.setCountryCode("DE")
        val uid = g.login()
        assertEquals(UserSession.userId, uid)
        JSONObject(b.requestCountryInfo()).let { assertEquals("JP 127.0.0.1", it.getString("countryCode") + " " + it.getString("requestIp")) }
        // ThinkingData started with the settings, so its distinct id is there to hand on.
        val ids = listOf(AppsFlyerLib.getInstance().getAppsFlyerUID(b), TDAnalytics.getDistinctId())
        assertNotNull(ids[1])
        assertEquals(listOf("ch7") + ids + "DE",
            listOf(b.getChannelId(), b.requestAppsFlyerId(), b.GetThinkingDataDistinctId(), b.GetAppLovinCountryCode()))
        // hasPermission follows Robolectric's granted permissions. doReview must launch the review
        // flow once when ReviewManager.available is set.
        assertFalse(b.hasPermission(CAMERA))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA)
        assertTrue(b.hasPermission(CAMERA))
        ReviewManager.available = true
        b.doReview()
        g.idle()
        assertEquals(1, ReviewManager.launched)
    }

    // Each login sends two trace events in order: LOGIN_START with msg guest, then LOGIN_SUCCESS
    // with the user id. Once the server is stopped, the second event is LOGIN_FAILED with a
    // reason.
    @Test
    fun loginTraceReachesTheGameForEachStage() = GameHarness().use { g ->
        val uid = g.login()
        fun trace() = JSONObject(g.await("callLoginTraceEventToGame")).let { it.getString("name") + " " + it.getString("msg") }
        assertEquals("LOGIN_START guest", trace())
        assertEquals("LOGIN_SUCCESS $uid", trace())
        g.server.stop()
        g.bridge.requestFreeLogin()
        g.await("onLoginFailed")
        assertEquals("LOGIN_START guest", trace())
        assertTrue(trace().startsWith("LOGIN_FAILED "))
    }
}
