/*
 * Drives the SDK's third-party login and bind flows end to end through GameHarness under
 * Robolectric. Each test starts from the game bridge, by clicking buttons on HWLoginActivity's
 * login fragment or by calling a request method. It then reads the answer the game receives
 * through game.await, together with the requests the harness server recorded. Each provider's next
 * answer is queued on its SDK class before the click, except Google, whose account is declared as
 * a credential provider in the package info. The @After method puts the Google provider, service
 * availability, pending redirect and UserSession back, so no test sees state left by another.
 */
package com.account.presenter

import android.content.Context
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.view.View
import android.view.ViewGroup
import android.webkit.*
import androidx.credentials.*
import androidx.credentials.exceptions.*
import com.facebook.login.LoginManager
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import com.qk.unity.GameHarness
import com.qooapp.opensdk.QooAppOpenSDK
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.ThirdBindV1Activity
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.thirdlogin.SteamLoginActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import java.util.Base64
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class ThirdLoginTest {
    /**
     * googleProvider(null) itself marks the credential service unavailable, so availability is
     * switched back on after that call, not before it.
     */
    @After
    fun noGoogleProvider() {
        googleProvider(null)
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, true)
        HWLoginActivity.pendingRedirect = ""
        UserSession.clear()
    }

    /**
     * Each Triple holds a button id, the openType the game must receive and a lambda that queues
     * that provider's next answer. The same identity logs in twice per provider, and both logins
     * must give one user id. The three providers must give three different ids.
     */
    @Test
    fun appleQooAndFacebookButtonsLogInTheSameThirdPartyUserToTheSameAccount() = GameHarness().use { game ->
        val providers = listOf(
            Triple(R.id.bottom_login_apple, "16") { FirebaseAuth.nextSignIn("apple-1", "Ann") },
            Triple(R.id.bottom_login_qoo, "24") { QooAppOpenSDK.nextLogin("qoo-1", "Bob") },
            Triple(R.id.bottom_login_facebook, "6") { LoginManager.nextLogin("fb-1", "fb-token") })
        // signIn queues the answer again before each of the two logins, and login() logs out after
        // each one, so every round starts from a fresh page.
        val accounts = providers.map { (button, openType, signIn) ->
            val uids = (1..2).map { signIn(); login(game, button, openType) }
            assertEquals(uids[0], uids[1])
            uids[0]
        }
        assertEquals(3, accounts.toSet().size)
    }

    /**
     * With nothing queued, every provider answers with a cancel or an error. The page shows a
     * toast for each, stays open, and no userLoginByOtherSdk request reaches the server.
     */
    @Test
    fun withTheStandInsDefaultTheLoginPageShowsCancelAndStays() = GameHarness().use { game ->
        val login = loginPage(game)
        val cancel = login.getString(R.string.gs_login_msg_login_cancel)
        game.click(page(game, login), R.id.bottom_login_apple)
        assertEquals(cancel, game.toast())
        game.click(page(game, login), R.id.bottom_login_facebook)
        assertEquals(cancel, game.toast())
        // QooApp's login answers only through onError: the page shows the SDK's message.
        game.click(page(game, login), R.id.bottom_login_qoo)
        assertEquals("login cancelled", game.toast())
        assertFalse(login.isFinishing)
        assertFalse(game.server.requests().any { it.path() == "/v1/user/userLoginByOtherSdk" })
    }

    /**
     * GameHarness(google) supplies a google-signin-client_id setting. With no provider declared
     * and the system service off, the failure the game receives must mention "no provider".
     */
    @Test
    fun requestGoogleLoginWithNoCredentialProviderReachesTheGameAsFailed() = GameHarness(google).use { game ->
        init(game)
        googleProvider(null)
        game.bridge.requestGoogleLogin()
        assertTrue(game.await("onLoginFailed").contains("no provider"))
    }

    /**
     * Subs g-1, g-1, g-2 are requested in turn with no logout between them. Equal subs must map to
     * one user id, and the different sub to another. Every answer reports openType 8.
     */
    @Test
    fun requestGoogleLoginLogsInTheIdTokensUser() = GameHarness(google).use { game ->
        init(game)
        val uids = listOf("g-1", "g-1", "g-2").map { sub ->
            googleProvider(sub)
            game.bridge.requestGoogleLogin()
            val user = JSONObject(game.await("onLoginSuccess"))
            assertEquals("8", user.getString("openType"))
            user.getString("userId")
        }
        assertEquals(uids[0], uids[1])
        assertNotEquals(uids[0], uids[2])
    }

    /**
     * The Steam screen is a separate activity started for result. Back press gives the cancel
     * string, and a host lookup error shows its description "offline". Neither of them finishes
     * the login page.
     */
    @Test
    fun steamScreenResultLogsInAndItsCancelAndErrorShowOnThePage() = GameHarness().use { game ->
        val login = loginPage(game)
        steam(game, login) { (it.context as SteamLoginActivity).onBackPressed() }
        assertEquals(login.getString(R.string.gs_login_msg_login_cancel), game.toast())
        steam(game, login) { web -> shadowOf(web).webViewClient.onReceivedError(web, request("https://x/"), offline) }
        assertEquals("offline", game.toast())
        assertFalse(login.isFinishing)

        // A successful Steam login finishes the page, so a new one is opened whenever the previous
        // one is finishing. Ids 111, 111, 222 must give one user for the repeated id and another
        // for 222, each with openType 39.
        var page = login
        val uids = listOf("111", "111", "222").map { id ->
            if (page.isFinishing) page = loginPage(game)
            steam(game, page) { web -> returnTo(game, web, id) }
            game.confirm(page)
            // Logging out right after reading the answer lets the next id start from the login
            // page again.
            JSONObject(game.await("onLoginSuccess")).also { logout(game) }
                .also { assertEquals("39", it.getString("openType")) }.getString("userId")
        }
        assertEquals(uids[0], uids[1])
        assertNotEquals(uids[0], uids[2])
    }

    /**
     * With ShowLastLogin on, one QooApp login followed by a logout makes the next login page show
     * the QooApp last-login flag, while Apple's flag stays gone.
     */
    @Test
    fun theLastThirdPartyTypeUsedIsFlaggedWithShowLastLogin() = GameHarness(mapOf("ShowLastLogin" to true)).use { game ->
        QooAppOpenSDK.nextLogin("qoo-2", "Cid")
        login(game, R.id.bottom_login_qoo, "24")
        val root = page(game, loginPage(game))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.flag_last_login_qoo).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.flag_last_login_apple).visibility)
    }

    @Test
    fun eachAccountBindsAndUnbindsByItsOwnBinds() = GameHarness().use { game ->
        val uid = guest(game)
        FirebaseAuth.nextSignIn("apple-7", "Ann")
        val bound = JSONObject(bind(game, "16", "onBindSuccess"))
        // A bind answer carries isBind and the provider-side uid, here the Apple id queued just
        // before.
        assertEquals(true to "apple-7", bound.getBoolean("isBind") to bound.getString("uid"))
        QooAppOpenSDK.nextLogin("qoo-7", "Bob")
        assertTrue(JSONObject(bind(game, "24", "onBindSuccess")).getBoolean("isBind"))
        // Not only the type bound last: the first one unbinds too.
        assertFalse(JSONObject(bind(game, "16", "onBindSuccess")).getBoolean("isBind"))
        assertEquals(false to true, game.server.userInfo(uid).let { it.contains("apple-7") to it.contains("qoo-7") })
        logout(game)
        // The next account on the device binds the type the guest has bound.
        LoginManager.nextLogin("fb-7", "fb-token")
        game.bridge.requestFacebookLogin()
        val next = JSONObject(game.await("onLoginSuccess")).getString("userId")
        QooAppOpenSDK.nextLogin("qoo-8", "Cy")
        assertTrue(JSONObject(bind(game, "24", "onBindSuccess")).getBoolean("isBind"))
        assertTrue(game.server.userInfo(next).contains("qoo-8"))
    }

    /**
     * With nothing queued, the first Facebook request fails with stateCode 2. Two later requests
     * with fb-3 queued reach the same user with openType 6.
     */
    @Test
    fun requestFacebookLoginSignsInWithoutThePageAndItsCancelFails() = GameHarness().use { game ->
        init(game)
        game.bridge.requestFacebookLogin()
        assertEquals(2, JSONObject(game.await("onLoginFailed")).getInt("stateCode"))
        val uids = (1..2).map {
            LoginManager.nextLogin("fb-3", "fb-token")
            game.bridge.requestFacebookLogin()
            JSONObject(game.await("onLoginSuccess")).also { assertEquals("6", it.getString("openType")) }.getString("userId")
        }
        assertEquals(uids[0], uids[1])
        // generateSequence drains nextStartedActivity until it yields null, so every activity the
        // bridge started is checked: none may be the login page.
        assertNull(generateSequence { shadowOf(game.bridge).nextStartedActivity }.firstOrNull { it.component?.className == HWLoginActivity::class.java.name })
    }

    /**
     * Facebook (type 6) with nothing queued cancels the bind. The game gets onBindFailed with
     * isBind false, and bindThird is never sent.
     */
    @Test
    fun aCancelledBindReachesTheGameAsFailed() = GameHarness().use { game ->
        guest(game)
        assertFalse(JSONObject(bind(game, "6", "onBindFailed")).getBoolean("isBind"))
        assertFalse(game.server.requests().any { it.path() == "/v1/auth/bindThird" })
    }

    /**
     * The server order 27, 13, 39, 24 must become 39, 24, 13: 27 is dropped and 13 moves to the
     * end. The page hides the TikTok button and keeps Steam visible.
     */
    @Test
    fun checkLoginTypesDropsTikTokWhoseSdkIsAbsent() = GameHarness().use { game ->
        game.server.setLoginTypes("27", "13", "39", "24")
        val root = page(game, loginPage(game))
        assertEquals(listOf("39", "24", "13"), UserSession.getInitData()!!.loginTypes)
        assertEquals(View.GONE, root.findViewById<View>(R.id.bottom_login_tiktok).visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.bottom_login_steam).visibility)
    }

    /**
     * Extra harness settings for the Google tests: a google-signin-client_id value.
     */
    private val google = mapOf("google-signin-client_id" to "game.apps.example")

    private fun init(game: GameHarness) {
        game.bridge.doInit()
        game.await("onInitSuccess")
    }

    /**
     * Init runs only once per harness, judged by whether the server has recorded /v1/system/init.
     * Then the login is requested and the started HWLoginActivity is returned.
     */
    private fun loginPage(game: GameHarness): HWLoginActivity {
        if (game.server.requests().none { it.path() == "/v1/system/init" }) init(game)
        game.bridge.requestLogin()
        return game.started(HWLoginActivity::class.java)
    }

    /**
     * The fragment tagged TAG_Login holds the provider buttons and last-login flags. The !! fails
     * the test when the fragment is absent.
     */
    private fun page(game: GameHarness, login: HWLoginActivity) = game.fragment(login, "TAG_Login")!!.requireView()

    private fun logout(game: GameHarness) {
        game.bridge.requestLogout()
        game.await("onLogoutSuccess")
    }

    /** Logs in from the button on a new login page; returns the game's user id. */
    private fun login(game: GameHarness, button: Int, openType: String): String {
        val login = loginPage(game)
        game.click(page(game, login), button)
        game.confirm(login)
        val user = JSONObject(game.await("onLoginSuccess"))
        assertEquals(openType, user.getString("openType"))
        logout(game)
        return user.getString("userId")
    }

    private fun guest(game: GameHarness): String {
        init(game)
        game.bridge.requestFreeLogin()
        return JSONObject(game.await("onLoginSuccess")).getString("userId")
    }

    /**
     * Requests a bind of openType and waits for ThirdBindV1Activity to start. It returns the
     * payload of the named answer, so the caller picks whether onBindSuccess or onBindFailed is
     * expected.
     */
    private fun bind(game: GameHarness, openType: String, answer: String): String {
        game.bridge.requestBindUser(openType)
        game.started(ThirdBindV1Activity::class.java)
        return game.await(answer)
    }

    /** Clicks Steam, lets [answer] act on the Steam screen, hands its result back. */
    private fun steam(game: GameHarness, login: HWLoginActivity, answer: (WebView) -> Unit) {
        game.click(page(game, login), R.id.bottom_login_steam)
        // Robolectric does not launch started activities itself. The intent is therefore taken
        // from the shadow and used to build SteamLoginActivity by hand.
        val started = shadowOf(login).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(SteamLoginActivity::class.java, started).setup().get()
        answer(screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView)
        // Hands the screen's result code and intent back to the login page as an activity result,
        // then lets pending work run so the page finishes handling it.
        shadowOf(login).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        game.idle()
    }

    /**
     * Acts as Steam redirecting to the server's return URL with an OpenID id_res answer.
     * Uri.encode keeps the claimed-id URL a single query value. The WebViewClient is called
     * directly, as if the WebView had navigated.
     */
    private fun returnTo(game: GameHarness, web: WebView, steamId: String) {
        val id = Uri.encode("https://steamcommunity.com/openid/id/$steamId")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(
            web, request("${game.server.url}/steam/return?openid.mode=id_res&openid.claimed_id=$id"))
    }

    /**
     * A minimal main-frame GET request for the given URL, enough for the WebViewClient callbacks
     * used here.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * A host lookup failure whose description "offline" is the text the page must show.
     */
    private val offline = object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "offline"
    }

    /**
     * A device without the system's credential service: Credential Manager takes the provider the
     * app's manifest names, here one signed in as [sub], or none when [sub] is null.
     */
    private fun googleProvider(sub: String?) {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        GoogleAccount.sub = sub
        val app = RuntimeEnvironment.getApplication()
        // Edits the package info Robolectric serves for this app, so a lookup of declared services
        // finds what is set here.
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        // A null array removes every service, so no provider is found. Otherwise one ServiceInfo
        // names GoogleAccount, and its metadata puts that class name under the credentials
        // provider key.
        info.services = if (sub == null) null else arrayOf(ServiceInfo().also {
            it.name = GoogleAccount::class.java.name
            it.packageName = app.packageName
            it.applicationInfo = info.applicationInfo
            it.metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", it.name) }
        })
    }

    /** A credential provider with one Google account: answers with its ID token. */
    class GoogleAccount(context: Context) : CredentialProvider {
        /**
         * Kept in the companion so googleProvider can set the account before Credential Manager
         * creates the provider.
         */
        companion object { var sub: String? = null }

        /**
         * The provider counts as available only while a sub is set.
         */
        override fun isAvailableOnDevice() = sub != null

        override fun onGetCredential(context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?,
                                     executor: Executor, callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>) {
            val claims = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"sub\":\"$sub\"}".toByteArray())
            val credential = GoogleIdTokenCredential.Builder().setId("$sub@example.com").setIdToken("e30.$claims.sig")
                .setDisplayName("G $sub").build()
            // Answers on the supplied executor with the token credential as the only credential in
            // the response.
            executor.execute { callback.onResult(GetCredentialResponse(credential)) }
        }

        /**
         * Create and clear are not used by these tests, and both leave their callback uncalled.
         */
        override fun onCreateCredential(context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?,
                                        executor: Executor, callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>) {}

        override fun onClearCredential(request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?,
                                       executor: Executor, callback: CredentialManagerCallback<Void?, ClearCredentialException>) {}
    }
}
