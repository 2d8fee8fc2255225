/*
 * Builds the login hub screen, shows only the third-party login buttons that the InitData flags
 * and the orientation allow, and starts the chosen provider's login when a button is tapped. Every
 * provider reports back through the single loginListener, either directly or through an
 * activity-result launcher, and the listener forwards the outcome to flowCallback. The fragment
 * also hosts two child fragments in fl_container: the email code tab tagged "child_a" and the
 * email password tab tagged "child_b". It switches them with show and hide and keeps the visible
 * tag across recreation. onCreate must register the EventBus subscriber and the result launchers
 * first; onCreateView then binds the views, applies visibility, attaches the children and wires
 * the listeners.
 */
package com.account.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.android.sdk.thirdlogin.SteamLoginActivity
import com.torrora.android.sdk.utils.log.QGLog
import com.torrelia.npqo.QooLoginManager
import com.torrelia.npqo.ToastHelper

/**
 * Login hub fragment that shows the third-party login buttons
 * and hosts the two email login tabs.
 */
class LoginFragment : BaseLoginFragment(), View.OnClickListener {

    /**
     * Tab headers above fl_container; a click switches the child fragment and moves the selected
     * background to the clicked header.
     */
    private var subTitle1Text: TextView? = null
    private var subTitle2Text: TextView? = null
    /**
     * Tag of the child fragment that is visible now. It defaults to the email code tab, is saved
     * in onSaveInstanceState and is restored in onCreate; showChildTab compares against it to skip
     * a switch to the tab already shown.
     */
    private var currentChildTag: String = "child_a"

    private var logoImage: ImageView? = null
    private var titleText: TextView? = null
    /**
     * Small per-provider buttons; bindViews shows each one from its InitData flag, and the layout
     * methods may then hide the guest, Google or Facebook button in favour of a larger row.
     */
    private var guestLoginButton: View? = null
    private var googleLoginButton: View? = null
    private var xLoginButton: View? = null
    private var naverLoginButton: View? = null
    private var lineLoginButton: View? = null
    private var appleLoginButton: View? = null
    private var vkLoginButton: View? = null
    private var fbLoginButton: View? = null
    private var playGameLoginButton: View? = null
    private var epicLoginButton: View? = null
    private var steamLoginButton: View? = null
    private var taptapLoginButton: View? = null
    private var qooLoginButton: View? = null
    private var tiktokLoginButton: View? = null
    private var kakaoLoginButton: View? = null
    private var telegramLoginButton: View? = null

    /**
     * Larger rows for Google, Facebook and guest. guestAndFbLayout is toggled together with
     * guestLoginLayout, fbLoginNewLayout and intervalText, and intervalText is shown only when
     * both the guest row and the new Facebook row are visible.
     */
    private var googleLoginLayout: LinearLayout? = null
    private var fbLoginLayout: LinearLayout? = null
    private var guestLoginLayout: LinearLayout? = null
    private var guestAndFbLayout: LinearLayout? = null
    private var fbLoginNewLayout: LinearLayout? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var loginIconLayout: LinearLayout? = null
    private var intervalText: TextView? = null
    private var clauseText: TextView? = null
    /**
     * Its checked state gates every provider login through checkAgreementAccepted, and each change
     * is persisted in AgreementPreferences.
     */
    private var agreeCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null

    // Login helpers
    private val facebookHelper: FacebookLoginHelper by lazy {
        // Facebook gets no activity here; login(this) hands it the fragment when the button is
        // tapped.
        FacebookLoginHelper().also { it.setListener(loginListener) }
    }

    /**
     * Created lazily, so requireActivity runs only on first use, when the fragment is attached;
     * each helper is bound to loginListener once and then reused for later taps.
     */
    private val naverHelper: NaverLoginHelper by lazy {
        NaverLoginHelper().also { it.bind(requireActivity(), loginListener) }
    }

    private val twitterHelper: TwitterLoginHelper by lazy {
        TwitterLoginHelper().also { it.bind(requireActivity(), loginListener) }
    }

    private val lineHelper: LineLoginHelper by lazy {
        LineLoginHelper().also { it.bind(requireActivity(), loginListener) }
    }

    // Activity result launchers
    private lateinit var googleSignInLauncher: ActivityResultLauncher<android.content.Intent>
    /**
     * Assigned in registerActivityLaunchers from onCreate, because AndroidX requires
     * registerForActivityResult before the fragment is started; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lineLoginLauncher: ActivityResultLauncher<android.content.Intent>
    private lateinit var telegramLoginLauncher: ActivityResultLauncher<android.content.Intent>
    private lateinit var steamLoginLauncher: ActivityResultLauncher<android.content.Intent>
    private lateinit var vkLoginLauncher: ActivityResultLauncher<android.content.Intent>
    private lateinit var tiktokLoginLauncher: ActivityResultLauncher<android.content.Intent>

    /**
     * One callback shared by all providers; openType tells them apart. Only "8" (used by the
     * Google paths) and "6" (used by the Facebook paths) also update LoadingDialog. Success does
     * not dismiss the loading state here, while cancel and error both do.
     */
    private val loginListener: LoginCallback = object : LoginCallback {
        override fun onSuccess(uid: String, name: String?, token: String, refreshToken: String, openType: String) {
            Log.d("GSLoginFragment", "loginSuccessful $openType")
            when (openType) {
                "8" -> LoadingDialog.onGoogleSuccess()
                "6" -> LoadingDialog.onFacebookSuccess()
            }
            // With flowCallback unset, the safe call drops the result without error.
            flowCallback?.loginWithThird(uid, name, token, refreshToken, openType)
        }

        override fun onCancel(openType: String) {
            Log.d("GSLoginFragment", "loginCancel")
            when (openType) {
                "8" -> LoadingDialog.onGoogleCancel()
                "6" -> LoadingDialog.onFacebookCancel()
            }
            // The loading state is dismissed before the flow is told about the cancel.
            dismissLoading()
            flowCallback?.onLoginCancel()
        }

        override fun onError(openType: String, message: String) {
            Log.d("GSLoginFragment", "loginError $message")
            when (openType) {
                "8" -> LoadingDialog.onGoogleError(message)
                "6" -> LoadingDialog.onFacebookError(message)
            }
            dismissLoading()
            // The message may be empty when a launcher got no "error" extra.
            flowCallback?.showMessage(message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The EventBus registration is paired with unregister in onDestroy; EventBus rejects a
        // class with no @Subscribe method, and onMessageEvent supplies one.
        LoadingDialog.prepare()
        EventBus.getDefault().register(this)
        // The tab chosen before the fragment was recreated; setupChildFragments shows it.
        savedInstanceState?.getString("current_child_tag")?.let { currentChildTag = it }

        // Must stay in onCreate; moving it after onStart makes registerForActivityResult throw.
        registerActivityLaunchers()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("GSLoginFragment", "onCreateView")
        // Both orientations inflate this one layout; the landscape and portrait differences are
        // applied in code by updateLandscapeLayout and updateLoginButtons.
        val root = inflater.inflate(R.layout.hw_fragment_login_email_code, container, false)

        // Also applies visibility and attaches the child fragments. It must run first, because the
        // later steps read the fields it assigns and their safe calls would silently do nothing on
        // nulls.
        bindViews(root)

        bindClickListeners()
        // Highlights a restored password tab (showChildTab itself returns early for it).
        if (currentChildTag == "child_b") onPasswordTabClick(root)

        setupAgreementCheckbox()

        // Flags are looked up on root directly, so they need no fields.
        showLastLoginFlag(root)
        return root
    }


    /**
     * Only the X (Twitter) helper still uses the old result path. The flag check also keeps the
     * lazy twitterHelper from being created when that button is hidden.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (InitData.showTwitterLogin) {
            twitterHelper.handleActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * Runs only in landscape and only when the compact layout is off. It picks one "large button"
     * type and promotes that provider's row. For example, with no stored LandscapeLargeBtn and
     * loginTypes ["13","6"], it picks "6"; if Facebook is enabled, it hides the small Facebook
     * button and shows guestAndFbLayout with only the new Facebook row.
     */
    private fun updateLandscapeLayout() {
        if (!OrientationUtils.isLandscape(requireContext())) {
            Log.d("GSLoginFragment", "not Landscape")
            return
        }

        if (!LoginUiConfig.get().useCompactLayout) {
            if (InitData.showEmailLogin) {
                titleText?.visibility = View.GONE
            }

            // Init data must already be loaded; a null throws NullPointerException here.
            val loginTypes = UserSession.getInitData()!!.loginTypes
            QGLog.d("GSLoginFragment", "loginTypes $loginTypes")

            // With more than two types, Google falls back to the small button and its large row is
            // hidden.
            if (loginTypes.size > 2 && InitData.showGoogleLogin) {
                googleLoginButton?.visibility = View.VISIBLE
                googleLoginLayout?.visibility = View.GONE
            }

            // A stored setting always wins; the fallbacks below apply only when it is empty.
            var landscapeLargeBtn = SdkUtils.getStringData(requireContext(), "LandscapeLargeBtn")

            // Example: loginTypes ["8"] with nothing stored makes "8" the large button.
            if (landscapeLargeBtn.isEmpty() && loginTypes.size == 1) {
                landscapeLargeBtn = loginTypes[0]
            } else if (landscapeLargeBtn.isEmpty() && loginTypes.size == 2 && loginTypes.contains("13")) {
                // When both entries are "13", firstOrNull gives null and toString yields "null",
                // which matches no branch below.
                landscapeLargeBtn = loginTypes.firstOrNull { it != "13" }.toString()
            }

            Log.d("GSLoginFragment", "landscape LargeBtn $landscapeLargeBtn")
            // Blank values and types other than "1", "6" and "8" leave the visibility set by
            // bindViews unchanged.
            if (landscapeLargeBtn.isNotBlank()) {
                when (landscapeLargeBtn) {
                    "1" -> if (InitData.showGuestLogin) {
                        // Guest becomes the only row inside guestAndFbLayout, so the separator is
                        // hidden too.
                        guestLoginButton?.visibility = View.GONE
                        guestAndFbLayout?.visibility = View.VISIBLE
                        guestLoginLayout?.visibility = View.VISIBLE
                        intervalText?.visibility = View.GONE
                        fbLoginNewLayout?.visibility = View.GONE
                    }

                    "6" -> if (InitData.showFBLogin) {
                        // Facebook becomes the only row inside guestAndFbLayout.
                        fbLoginButton?.visibility = View.GONE
                        guestAndFbLayout?.visibility = View.VISIBLE
                        fbLoginNewLayout?.visibility = View.VISIBLE
                        guestLoginLayout?.visibility = View.GONE
                        intervalText?.visibility = View.GONE
                    }

                    "8" -> if (InitData.showGoogleLogin) {
                        // Google switches from the small button to its full-width row.
                        googleLoginButton?.visibility = View.GONE
                        googleLoginLayout?.visibility = View.VISIBLE
                    }

                }
            }

        }
    }



    /**
     * Makes sure the email code child exists, then shows the child that matches currentChildTag
     * and hides the other. The password child is never created here; only showChildTab creates it,
     * and the fragment manager restores it after recreation.
     */
    private fun setupChildFragments() {
        val fm = childFragmentManager
        val emailFragTag = "child_a"

        var emailFrag = fm.findFragmentByTag(emailFragTag)
        var tx = fm.beginTransaction()

        if (emailFrag == null) {
            emailFrag = EmailCodeLoginFragment()
            tx.add(R.id.fl_container, emailFrag, emailFragTag)
        }

        // findFragmentByTag does not see fragments added in a transaction that is still pending.
        // On a first start this returns null, and the new email child keeps the default visibility
        // of an added fragment.
        emailFrag = fm.findFragmentByTag(emailFragTag)
        val pwdFrag = fm.findFragmentByTag("child_b")

        if (emailFrag != null) {
            if (currentChildTag == emailFragTag) tx.show(emailFrag) else tx.hide(emailFrag)
        }
        if (pwdFrag != null) {
            if (currentChildTag == "child_b") tx.show(pwdFrag) else tx.hide(pwdFrag)
        }


        // Committing synchronously means the children exist before onCreateView continues, for
        // example when it restores the password tab; allowing state loss avoids an exception if
        // state was already saved.
        tx.commitNowAllowingStateLoss()
    }

    /**
     * Switches the visible child and creates it on first use. For example, going from "child_a" to
     * "child_b" the first time adds an EmailPasswordLoginFragment, hides the email code child and
     * shows the new one. The commit is asynchronous, so the new child is attached only after the
     * transaction runs.
     */
    fun showChildTab(tagToShow: String, animated: Boolean = false) {
        if (currentChildTag == tagToShow) {
            Log.d("GSLoginFragment", "showChild $tagToShow")
            return
        }

        val fm = childFragmentManager
        val tx = fm.beginTransaction()

        val currentFrag = fm.findFragmentByTag(currentChildTag)
        var newFrag = fm.findFragmentByTag(tagToShow)

        if (newFrag == null) {
            newFrag = when (tagToShow) {
                "child_a" -> EmailCodeLoginFragment()
                "child_b" -> EmailPasswordLoginFragment()
                else -> null
            } ?: run {
                // An unknown tag abandons the uncommitted transaction and leaves currentChildTag
                // unchanged.
                return
            }

            tx.add(R.id.fl_container, newFrag, tagToShow)
        }

        // The animations must be set before the hide and show operations, because they apply only
        // to operations added after the call.
        if (animated) tx.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)

        if (currentFrag != null) tx.hide(currentFrag)
        tx.show(newFrag)

        tx.commitAllowingStateLoss()
        currentChildTag = tagToShow
    }



    /**
     * Each launcher maps its resultCode the same way: RESULT_OK calls onSuccess with that
     * provider's extras, RESULT_CANCELED calls onCancel, and any other code calls onError. The
     * open type is fixed per launcher.
     */
    private fun registerActivityLaunchers() {
        googleSignInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // Google sign-in answers through GoogleIdManager's callback, not through this result.
        }

        // The launcher carries no request code, so a fixed 1 is passed to the helper.
        lineLoginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            lineHelper.handleActivityResult(1, result.resultCode, result.data)
        }

        // Any code other than RESULT_OK and RESULT_CANCELED reports an error using the "error"
        // extra, or an empty message.
        telegramLoginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    val uid = result.data?.getStringExtra("uid")
                    val username = result.data?.getStringExtra("name")
                    // Uid and name come from the extras, the token is the literal string "null",
                    // and the refresh token is empty.
                    loginListener.onSuccess(uid, username, "null", "", "32")
                }
                Activity.RESULT_CANCELED -> loginListener.onCancel("32")
                else -> {
                    val error = result.data?.getStringExtra("error") ?: ""
                    loginListener.onError("32", error)
                }
            }
        }

        steamLoginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    val token = result.data?.getStringExtra("token")
                    // Only a token is returned; the uid is the literal string "null".
                    loginListener.onSuccess("null", "", token, "", "39")
                }
                Activity.RESULT_CANCELED -> loginListener.onCancel("39")
                else -> {
                    val error = result.data?.getStringExtra("error") ?: ""
                    loginListener.onError("39", error)
                }
            }
        }

        vkLoginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    // The uid arrives as a Long. A missing extra gives -1, so the uid becomes
                    // "-1"; a null Intent gives null, which toString turns into "null".
                    val userId = result.data?.getLongExtra("uid", -1)
                    val accessToken = result.data?.getStringExtra("token")
                    loginListener.onSuccess(userId.toString(), "", accessToken, "", "14")
                }
                Activity.RESULT_CANCELED -> loginListener.onCancel("14")
                else -> {
                    val error = result.data?.getStringExtra("error") ?: ""
                    loginListener.onError("14", error)
                }
            }
        }

        tiktokLoginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    // The code verifier travels in the refreshToken slot of onSuccess.
                    val loginToken = result.data?.getStringExtra("Access_Token")
                    val codeVerifier = result.data?.getStringExtra("Code_Verifier")
                    loginListener.onSuccess("null", "", loginToken, codeVerifier, "27")
                }
                Activity.RESULT_CANCELED -> loginListener.onCancel("27")
                else -> {
                    val error = result.data?.getStringExtra("error") ?: ""
                    loginListener.onError("27", error)
                }
            }
        }
    }

    /**
     * Returns true, after a toast, when the box is unchecked, and callers then abort the login. It
     * returns false when the box is checked or not bound, because null == false is false.
     */
    fun checkAgreementAccepted(): Boolean {
        if (agreeCheckBox?.isChecked == false) {
            ToastHelper.show(activity, SDKImpl.getInstance().context.getString(R.string.sdk_agreement_content3))
            return true
        }
        return false
    }

    /**
     * Cancels the loading state, clears the session and leaves the login flow; it always returns
     * true.
     */
    override fun onBackPressed(): Boolean {
        LoadingDialog.onBackCancel()
        UserSession.clear()

        flowCallback?.exitLogin()

        return true
    }

    /**
     * Looks up every view, then applies visibility from InitData and LoginUiConfig, then the
     * orientation-specific adjustments, and finally attaches the child fragments.
     */
    private fun bindViews(root: View) {
        logoImage = root.findViewById(R.id.iv_login_logo)
        titleText = root.findViewById(R.id.tv_title)

        guestLoginButton = root.findViewById(R.id.bottom_login_guest)
        googleLoginButton = root.findViewById(R.id.bottom_login_google)
        xLoginButton = root.findViewById(R.id.bottom_login_x)
        naverLoginButton = root.findViewById(R.id.bottom_login_naver)
        lineLoginButton = root.findViewById(R.id.bottom_login_line)
        appleLoginButton = root.findViewById(R.id.bottom_login_apple)
        vkLoginButton = root.findViewById(R.id.bottom_login_vk)
        fbLoginButton = root.findViewById(R.id.bottom_login_facebook)
        playGameLoginButton = root.findViewById(R.id.bottom_login_playgame)
        epicLoginButton = root.findViewById(R.id.bottom_login_epic)
        steamLoginButton = root.findViewById(R.id.bottom_login_steam)
        taptapLoginButton = root.findViewById(R.id.bottom_login_taptap)
        qooLoginButton = root.findViewById(R.id.bottom_login_qoo)
        tiktokLoginButton = root.findViewById(R.id.bottom_login_tiktok)
        kakaoLoginButton = root.findViewById(R.id.bottom_login_kakao)
        telegramLoginButton = root.findViewById(R.id.bottom_login_telegram)
        googleLoginLayout = root.findViewById(R.id.ll_google_login)
        fbLoginLayout = root.findViewById(R.id.ll_fb_login)
        guestLoginLayout = root.findViewById(R.id.ll_guest_login_new)
        guestAndFbLayout = root.findViewById(R.id.ll_guest_and_fb)
        fbLoginNewLayout = root.findViewById(R.id.ll_fb_login_new)
        intervalText = root.findViewById(R.id.interval_tv)

        subTitle1Text = root.findViewById(R.id.tv_sub_title_1)
        subTitle2Text = root.findViewById(R.id.tv_sub_title_2)

        emailPasswordLayout = root.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = root.findViewById(R.id.ll_forgot_regist)
        loginIconLayout = root.findViewById(R.id.layout_login_ib)
        clauseText = root.findViewById(R.id.tv_clause_content)
        agreeCheckBox = root.findViewById(R.id.cb_agree)
        agreementLayout = root.findViewById(R.id.ll_agreement)
        root.findViewById<View>(R.id.ib_exit)?.setOnClickListener(this::onCloseClick)

        // The background is resolved by name at runtime; 0 means the app has no such drawable, so
        // the layout's own background stays.
        val bgId = resources.getIdentifier("bg_login_hw", "drawable", requireActivity().packageName)
        if (bgId != 0) {
            root.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(bgId)
        }



        // Without email login, the email and forgot/register rows are hidden, and a second named
        // background, if present, replaces the first.
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            val bg2Id = resources.getIdentifier("bg_automatic_hw", "drawable", requireActivity().packageName)
            if (bg2Id != 0) {
                root.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(bg2Id)
            }
        }

        // Exactly one of logo and title is visible, chosen by one config value.
        logoImage?.visibility = if (LoginUiConfig.get().showLogoImage) View.VISIBLE else View.GONE
        titleText?.visibility = if (LoginUiConfig.get().showLogoImage) View.GONE else View.VISIBLE

        // These are the base visibilities that updateLoginButtons and updateLandscapeLayout read
        // and refine, so they must be set first.
        googleLoginLayout?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        guestLoginButton?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        xLoginButton?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        fbLoginButton?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        naverLoginButton?.visibility = if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        lineLoginButton?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        vkLoginButton?.visibility = if (InitData.showVKLogin) View.VISIBLE else View.GONE
        appleLoginButton?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        playGameLoginButton?.visibility = if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        telegramLoginButton?.visibility = if (InitData.showTelegramLogin) View.VISIBLE else View.GONE
        steamLoginButton?.visibility = if (InitData.showSteamLogin) View.VISIBLE else View.GONE
        epicLoginButton?.visibility = if (InitData.showEpicLogin) View.VISIBLE else View.GONE
        kakaoLoginButton?.visibility = if (InitData.showKaKaoLogin) View.VISIBLE else View.GONE
        taptapLoginButton?.visibility = if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        qooLoginButton?.visibility = if (InitData.showQooLogin) View.VISIBLE else View.GONE
        tiktokLoginButton?.visibility = if (InitData.showTiktok) View.VISIBLE else View.GONE

        // At most one of the next two calls does anything, since one returns early in landscape
        // and the other in portrait.
        updateLoginButtons()

        updateLandscapeLayout()

        setupChildFragments()
    }

    /**
     * Shows the "last login" marker only when ShowLastLogin is enabled. An empty type, "13" and
     * the guest type "1" get no marker, and types with no branch below show nothing.
     */
    private fun showLastLoginFlag(root: View) {
        if (SdkUtils.getBoolData(requireContext(), "ShowLastLogin")) {
            val last = AccountStore.getLastLoginInfo().lastOpenType
            if (last.isEmpty() || last == "13" || last == "1") {
                return
            }
            // Marks the button of the login type used last time
            when (last) {
                "8" -> root.findViewById<View>(R.id.flag_last_login_google)?.visibility = View.VISIBLE
                "6" -> root.findViewById<View>(R.id.flag_last_login_fb)?.visibility = View.VISIBLE
                "14" -> root.findViewById<View>(R.id.flag_last_login_vk)?.visibility = View.VISIBLE
                "31" -> root.findViewById<View>(R.id.flag_last_login_kakao)?.visibility = View.VISIBLE
                "32" -> root.findViewById<View>(R.id.flag_last_login_telegram)?.visibility = View.VISIBLE
                "10" -> root.findViewById<View>(R.id.flag_last_login_x)?.visibility = View.VISIBLE
                "9" -> root.findViewById<View>(R.id.flag_last_login_naver)?.visibility = View.VISIBLE
                "11" -> root.findViewById<View>(R.id.flag_last_login_line)?.visibility = View.VISIBLE
                "16" -> root.findViewById<View>(R.id.flag_last_login_apple)?.visibility = View.VISIBLE
                "17" -> root.findViewById<View>(R.id.flag_last_login_playgame)?.visibility = View.VISIBLE
                "24" -> root.findViewById<View>(R.id.flag_last_login_qoo)?.visibility = View.VISIBLE
                "27" -> root.findViewById<View>(R.id.flag_last_login_tk)?.visibility = View.VISIBLE
                "33" -> root.findViewById<View>(R.id.flag_last_login_epic)?.visibility = View.VISIBLE
                "21" -> root.findViewById<View>(R.id.flag_last_login_taptap)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * If the policy is shown, the saved acceptance is restored; otherwise the row is hidden and
     * the box is forced checked, so checkAgreementAccepted never blocks. The listener is attached
     * last so these assignments do not write back to AgreementPreferences.
     */
    private fun setupAgreementCheckbox() {
        AccountApi.refresh()
        if (SDKImpl.getInstance().loginConfig.showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            OrientationUtils.setClauseText(requireActivity(), clauseText)

            agreeCheckBox?.isChecked = AgreementPreferences.isAccepted(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        }

        agreeCheckBox?.setOnCheckedChangeListener(this::onAgreeChanged)
    }

    /**
     * Portrait only. A configured large Facebook button takes priority and ends the method.
     * Otherwise, with few login types, the guest and Facebook rows replace their small buttons.
     * For example, with three types, Facebook on, guest off and fbLoginNewLayout visible, the
     * whole block collapses to fbLoginLayout alone.
     */
    private fun updateLoginButtons() {
        if (OrientationUtils.isLandscape(requireContext())) {
            Log.d("GSLoginFragment", "Landscape")
            return
        }

        if (InitData.showFBLogin && SDKImpl.getInstance().loginConfig.showFacebookLargeBtn()) {
            fbLoginLayout?.visibility = View.VISIBLE
            fbLoginButton?.visibility = View.GONE
        }

        // This also stops when fbLoginLayout is visible from the layout itself and not from the
        // step above.
        if (fbLoginLayout != null && fbLoginLayout!!.visibility == View.VISIBLE) {
            return
        }

        val loginTypesize = UserSession.getInitData()!!.loginTypes.size
        // Either exactly four types that include "13" with both Facebook and guest enabled, or at
        // most three types with either one enabled.
        if ((loginTypesize == 4 && UserSession.getInitData()!!.loginTypes.contains("13") && InitData.showFBLogin && InitData.showGuestLogin)
            || (loginTypesize <= 3 && (InitData.showFBLogin || InitData.showGuestLogin))) {

            guestAndFbLayout?.visibility = View.VISIBLE

            if (InitData.showGuestLogin) {
                guestLoginButton?.visibility = View.GONE
            } else {
                guestLoginLayout?.visibility = View.GONE
            }

            if (InitData.showFBLogin) {
                fbLoginButton?.visibility = View.GONE
            } else {
                fbLoginNewLayout?.visibility = View.GONE
            }

            // The separator appears only between two visible rows.
            if (guestLoginLayout?.visibility == View.VISIBLE && fbLoginNewLayout?.visibility == View.VISIBLE) {
                intervalText?.visibility = View.VISIBLE
            } else {
                intervalText?.visibility = View.GONE
            }

            // A lone Facebook row moves from the combined block to its standalone layout.
            if (guestLoginLayout?.visibility == View.GONE && fbLoginNewLayout?.visibility == View.VISIBLE) {
                guestAndFbLayout?.visibility = View.GONE
                fbLoginLayout?.visibility = View.VISIBLE
            }
        } else {
            guestAndFbLayout?.visibility = View.GONE
        }
    }

    /**
     * The close button behaves exactly like back.
     */
    private fun onCloseClick(v: View) {
        onBackPressed()
    }

    /**
     * Every toggle is persisted, so the next setupAgreementCheckbox restores it.
     */
    private fun onAgreeChanged(buttonView: CompoundButton, isChecked: Boolean) {
        AgreementPreferences.setAccepted(requireContext(), isChecked)
    }

    /**
     * Handles only the Google, guest and Facebook views registered with this; other providers use
     * method references. The agreement gate runs first, and pendingRedirect is set before the
     * login starts.
     */
    override fun onClick(v: View) {
        if (checkAgreementAccepted()) return
        when (v.id) {
            R.id.bottom_login_google, R.id.ll_google_login -> {
                HWLoginActivity.pendingRedirect = "8"
                LoadingDialog.startGoogleLogin()
                markLoginStart("")
                // The Google result arrives through loginListener, not through
                // googleSignInLauncher.
                GoogleIdManager.signIn(requireActivity(), loginListener)
            }

            R.id.bottom_login_guest, R.id.ll_guest_login_new -> {
                HWLoginActivity.pendingRedirect = "1"
                flowCallback?.loginAsGuest()
            }

            R.id.bottom_login_facebook, R.id.ll_fb_login, R.id.ll_fb_login_new -> {
                HWLoginActivity.pendingRedirect = "6"
                LoadingDialog.startFacebookLogin()
                // Facebook receives the fragment, and its result comes back through the listener
                // set when facebookHelper was created.
                facebookHelper.login(this)
            }
        }
    }

    /**
     * The subscriber method that the EventBus registration in onCreate needs; events are delivered
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: InviteCodeEvent) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate so that setupChildFragments shows the same tab.
        outState.putString("current_child_tag", currentChildTag)
    }

    override fun onStop() {
        Log.d("GSLoginFragment", "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        // Pairs with register in onCreate, so the bus holds no reference after destruction.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Each provider handler follows the same pattern: the agreement gate, then pendingRedirect set
     * to that provider's open type, then the start of the login.
     */
    private fun onNaverClick(v: View) {
        if (checkAgreementAccepted()) return
        HWLoginActivity.pendingRedirect = "9"
        naverHelper.login(activity)
    }

    private fun onXClick(v: View) {
        if (checkAgreementAccepted()) return
        HWLoginActivity.pendingRedirect = "10"
        twitterHelper.login(activity)
    }

    private fun onLineClick(v: View) {
        if (checkAgreementAccepted()) return
        HWLoginActivity.pendingRedirect = "11"
        // The launcher routes the Line result back through lineLoginLauncher's callback.
        lineHelper.login(activity, lineLoginLauncher)
    }

    private fun onVkClick(v: View) {
        if (checkAgreementAccepted()) return
        HWLoginActivity.pendingRedirect = "14"
        // The result returns through vkLoginLauncher with open type "14".
        vkLoginLauncher.launch(Intent(requireActivity(), SinkBase::class.java))
    }

    private fun onAppleClick(v: View) {
        Log.d("GSLoginFragment", "appleLogin")
        if (checkAgreementAccepted()) return
        HWLoginActivity.pendingRedirect = "16"
        // The safe call skips the login when the fragment is detached.
        activity?.let { AppleLoginManager.signIn(it, loginListener) }
    }

    private fun onTaptapClick(v: View) {
        if (checkAgreementAccepted()) return
        HWLoginActivity.pendingRedirect = "21"
        TaptapLoginHelper.login(requireActivity(), loginListener)
    }

    private fun onQooClick(v: View) {
        if (checkAgreementAccepted()) return
        // Unlike the other handlers, Qoo calls markLoginStart before it sets pendingRedirect.
        markLoginStart("")
        HWLoginActivity.pendingRedirect = "24"
        QooLoginManager.login(requireActivity(), loginListener)
    }

    private fun onTiktokClick(v: View) {
        if (checkAgreementAccepted()) return
        HWLoginActivity.pendingRedirect = "27"
        tiktokLoginLauncher.launch(Intent(requireActivity(), TiktokLoginActivity::class.java))
    }

    private fun onKakaoClick(v: View) {
        // Click is consumed without starting a login
    }

    private fun onTelegramClick(v: View) {
        // Click is consumed without starting a login
    }

    private fun onSteamClick(v: View) {
        if (checkAgreementAccepted()) return
        HWLoginActivity.pendingRedirect = "39"
        steamLoginLauncher.launch(Intent(requireActivity(), SteamLoginActivity::class.java))
    }

    private fun onPlayGameClick(v: View) {
        if (checkAgreementAccepted()) return
        HWLoginActivity.pendingRedirect = "17"
        PlayGameLoginHelper.login(requireActivity(), loginListener)
    }

    private fun onEpicClick(v: View) {
        if (checkAgreementAccepted()) return
        HWLoginActivity.pendingRedirect = "33"
        // No launcher is used, so no result for this login returns through this fragment.
        EpicLoginAct.launchWithLoginFlag(requireActivity())
    }

    private fun onEmailTabClick(v: View) {
        // The tab switch comes first; the header highlight follows even when showChildTab returns
        // early.
        showChildTab("child_a")
        subTitle1Text?.setBackgroundResource(R.drawable.gs_bg_login_child_title_selected_btn1)
        subTitle2Text?.background = null
    }

    private fun onPasswordTabClick(v: View) {
        showChildTab("child_b")
        subTitle1Text?.background = null
        subTitle2Text?.setBackgroundResource(R.drawable.gs_bg_login_child_title_selected_btn2)
    }

    // Dims a button while it is pressed
    private fun onTouchAlpha(v: View, event: MotionEvent): Boolean {
        // Always returns false, so the click listener still fires; ACTION_CANCEL restores the
        // alpha when the gesture is aborted.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> { v.alpha = 0.6f; return false }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { v.alpha = 1f; return false }
            else -> return false
        }
    }

    /**
     * Google, guest and Facebook views go through onClick, and every other provider gets its own
     * handler. The touch listener only dims the buttons, so it does not change which handler runs.
     */
    private fun bindClickListeners() {
        googleLoginLayout?.setOnClickListener(this)
        googleLoginButton?.setOnClickListener(this)
        guestLoginButton?.setOnClickListener(this)
        guestLoginLayout?.setOnClickListener(this)
        fbLoginButton?.setOnClickListener(this)
        fbLoginLayout?.setOnClickListener(this)
        fbLoginNewLayout?.setOnClickListener(this)

        playGameLoginButton?.setOnClickListener(this::onPlayGameClick)
        naverLoginButton?.setOnClickListener(this::onNaverClick)
        xLoginButton?.setOnClickListener(this::onXClick)
        lineLoginButton?.setOnClickListener(this::onLineClick)
        vkLoginButton?.setOnClickListener(this::onVkClick)
        appleLoginButton?.setOnClickListener(this::onAppleClick)
        taptapLoginButton?.setOnClickListener(this::onTaptapClick)
        qooLoginButton?.setOnClickListener(this::onQooClick)
        tiktokLoginButton?.setOnClickListener(this::onTiktokClick)
        kakaoLoginButton?.setOnClickListener(this::onKakaoClick)
        telegramLoginButton?.setOnClickListener(this::onTelegramClick)
        steamLoginButton?.setOnClickListener(this::onSteamClick)
        epicLoginButton?.setOnClickListener(this::onEpicClick)
        subTitle1Text?.setOnClickListener(this::onEmailTabClick)
        subTitle2Text?.setOnClickListener(this::onPasswordTabClick)

        val alphaTouch = View.OnTouchListener { v, event -> onTouchAlpha(v, event) }
        listOf(googleLoginButton, guestLoginButton, fbLoginButton, naverLoginButton, lineLoginButton,
            xLoginButton, vkLoginButton, appleLoginButton, playGameLoginButton, taptapLoginButton,
            qooLoginButton, telegramLoginButton, steamLoginButton, epicLoginButton
        ).forEach { it?.setOnTouchListener(alphaTouch) }
    }

    companion object
}
