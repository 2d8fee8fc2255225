/*
 * The game's one entry object. Each public method either forwards to SDKImpl, PayManager,
 * DefaultLoginRouter, FloatMenu or HttpClient, or calls an outside SDK directly (Facebook,
 * AppsFlyer, Adjust, TapDB, TikTok, Play review). The lifecycle calls keep SDKImpl's current
 * activity and the heartbeat in step with the game's activity. A login started without a screen
 * builds a throw-away LoginPresenter, whose view turns the result into a QGUserHolder state (1
 * success, 2 cancel, 3 error) for SDKImpl.notifyState. Backend calls whose answer the game does
 * not need share logReply, which only logs, and runs a follow-up on success.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;


import com.account.presenter.ApiCallback;
import com.account.presenter.ApiError;
import com.account.presenter.DefaultLoginRouter;
import com.account.presenter.FacebookLoginHelper;
import com.account.presenter.FloatMenu;
import com.account.presenter.GoogleIdManager;
import com.account.presenter.LoginCallback;
import com.account.presenter.LoginPresenter;
import com.account.presenter.HeartBeatHelper;
import com.account.presenter.HttpClient;
import com.account.presenter.ListenerHolder;
import com.account.presenter.SdkUtils;
import com.account.presenter.UserSession;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.tapsdk.tapdb.TapDB;
import com.tiktok.open.sdk.share.ShareApi;
import com.tiktok.open.sdk.share.ShareRequest;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserBindInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.http.bean.UserData;
import com.torrora.android.sdk.listener.CallBackListener;
import com.torrora.android.sdk.listener.LoginEventTraceListener;
import com.torrora.android.sdk.listener.QueryStoreSkuListener;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.pay.PayManager;
import com.torrora.android.sdk.user.activity.UserTrashActivity;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The facade the game (through the Unity bridge) calls. Session, init and callbacks live in
 * SDKImpl; screens belong to the login, pay and account parts; analytics, share, ads and review go
 * to the outside SDKs.
 */
public class QuickGameManager {
    /**
     * Log tag for the review, share, TikTok and backend-reply logs of this class.
     */
    private static final String TAG = "GSQuickGameManager";
    /**
     * Eager singleton: it is built when the class loads, so getInstance never returns null and
     * never builds a second instance.
     */
    private static final QuickGameManager INSTANCE = new QuickGameManager();

    /**
     * Taken once at construction; every forward in this class goes to this same SDKImpl.
     */
    private final SDKImpl impl = SDKImpl.getInstance();

    /**
     * The game's listener passed to init and handed on to SDKImpl.
     */
    public interface SDKCallback {
        void onLoginFinished(QGUserData userData, QGUserHolder userHolder);

        void onLogout();

        void onGooglePlaySub(String productId, String googleOrderId, boolean isSubsItem, boolean isAutoRenewing);

        void onInitFinished(boolean isSuccess, String msg);
    }

    /**
     * The pay outcome listener; both setPaymentCallback and each pay call hand theirs to
     * impl.setPayListener.
     */
    public interface QGPaymentCallback {
        void onPaySuccess(String productId, String productOrderId, String skuType, String extraParams);

        void onPayFailed(String productId, String productOrderId, String extraParams);

        void onPayCancel(String productId, String productOrderId, String extraParams);
    }

    /**
     * Handed to ListenerHolder by setCustomerServiceCallback; it is not called from this class.
     */
    public interface CustomerServiceCallback {
        void onCustomerServiceClicked();
    }

    public static abstract class QGUserBindCallback {
        public abstract void onBindInfoChanged(String openType, boolean isSuccess, QGUserBindInfo qgUserBindInfo);

        public abstract void onexitUserCenter();
    }

    /**
     * Private, so INSTANCE is the only instance.
     */
    private QuickGameManager() {
    }

    public static QuickGameManager getInstance() {
        return INSTANCE;
    }

    // ---- lifecycle of the game's activity ----

    public void onCreate(Activity activity) {
        impl.onCreate(activity);
    }

    public void onStart(Activity activity) {
        // onStart and onResume both record the activity, so SDKImpl's current activity is the one
        // the game showed last.
        impl.setCurrentActivity(activity);
    }

    public void onResume(Activity activity) {
        impl.setCurrentActivity(activity);
        // Paired with the pause in onPause.
        HeartBeatHelper.INSTANCE.resume();
    }

    /** The heartbeat skips its beats while the game is in the background. */
    public void onPause(Activity activity) {
        HeartBeatHelper.INSTANCE.pause();
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // The activity is cleared only when it is still the current one. Destroying an older
        // activity after a newer one has started leaves the newer one in place.
        if (impl.getCurrentActivity() == activity) impl.setCurrentActivity(null);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only PayManager gets activity results from this method; no login provider's result is
        // routed from here.
        PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    // ---- settings and callbacks ----

    public void setSdkConfig(SDKConfig config) {
        impl.setSdkConfig(config);
    }

    public void setPaymentCallback(QGPaymentCallback callback) {
        impl.setPayListener(callback);
    }

    public void setCustomerServiceCallback(CustomerServiceCallback callback) {
        ListenerHolder.setCustomerServiceListener(callback);
    }

    public void setLoginEventTraceListener(LoginEventTraceListener listener) {
        impl.setLoginEventTraceListener(listener);
    }

    public void setUserBindCallback(QGUserBindCallback callback) {
        impl.setUserBindCallback(callback);
    }

    public void init(Activity activity, String productCode, SDKCallback callback) {
        impl.init(activity, productCode, callback);
    }

    // ---- account ----

    public void login(Activity activity) {
        impl.login(activity);
    }

    /** Google sign-in with no screen: the ID token logs in (open type 8); the outcome reaches the game. */
    public void googleLogin(Activity activity) {
        // Recorded first, so SDKImpl has the activity that started this login even if onResume has
        // not run for it.
        impl.setCurrentActivity(activity);
        // The sign-in result goes to the screenless callback, which logs the user in and then
        // tells the game.
        GoogleIdManager.INSTANCE.signIn(activity, thirdLoginWithoutScreen());
    }

    /** A provider's sign-in with no screen: its user logs in through LoginPresenter.loginByOtherSdk. */
    private LoginCallback thirdLoginWithoutScreen() {
        // Each call builds a fresh callback. onSuccess hands the provider's uid, name, token and
        // refresh token to a new LoginPresenter with notifyGame true.
        return new LoginCallback() {
            @Override
            public void onSuccess(String uid, String name, String token, String refreshToken, String openType) {
                loginWithoutScreen(true).loginByOtherSdk(openType, uid, name, token, refreshToken);
            }

            @Override
            public void onCancel(String openType) {
                // Cancel gives state 2 and error gives state 3 with the provider's message;
                // neither one reaches the backend.
                onLoginFinished(2, "cancel", true);
            }

            @Override
            public void onError(String openType, String message) {
                onLoginFinished(3, message, true);
            }
        };
    }

    /** A login with no screen goes through LoginPresenter as the login screen's do. */
    private LoginPresenter loginWithoutScreen(final boolean notifyGame) {
        // The one-element array lets the anonymous view reach its own presenter. presenter[0] is
        // assigned only after the constructor returns, before any reply can call back.
        final LoginPresenter[] presenter = new LoginPresenter[1];
        presenter[0] = new LoginPresenter(new LoginPresenter.LoginView() {
            @Override
            public void onAccountLoginSuccess() {
                // saveUserData runs before the state-1 notice, so whatever it stores is in place
                // before the game hears success.
                presenter[0].saveUserData();
                onLoginFinished(1, "success", notifyGame);
            }

            @Override
            public void onError(String code) {
                // The error code string becomes the message of a state-3 holder.
                onLoginFinished(3, code, notifyGame);
            }

            // The e-mail code and auto-login callbacks are empty: the screenless paths in this
            // class call only loginByOtherSdk and registerVisitor.
            @Override
            public void onEmailCodeSent(String email, int type) {
            }

            @Override
            public void onEmailCodeFailed(String email, int type, String error) {
            }

            @Override
            public void onAutoLoginFailed(String msg) {
            }
        });
        return presenter[0];
    }

    /**
     * The states used here are 1 success, 2 cancel and 3 error. With notifyGame false the holder
     * is built and then dropped, so the game hears nothing.
     */
    private void onLoginFinished(int state, String msg, boolean notifyGame) {
        QGUserHolder holder = new QGUserHolder();
        holder.setStateCode(state);
        holder.setMsg(msg);
        if (notifyGame) impl.notifyState(holder);
    }

    /** Facebook sign-in (open type 6) with no screen, as googleLogin. */
    public void facebookLogin(Activity activity) {
        impl.setCurrentActivity(activity);
        // A new FacebookLoginHelper is made on each call, with the same screenless callback as
        // googleLogin.
        FacebookLoginHelper helper = new FacebookLoginHelper();
        helper.setListener(thirdLoginWithoutScreen());
        helper.login(activity);
    }

    /**
     * Guest login with no screen (/v1/user/registerVisitor). The outcome reaches the game through
     * SDKCallback.onLoginFinished when notifyGame is true.
     */
    public void freeLogin(Activity activity, final boolean notifyGame) {
        impl.setCurrentActivity(activity);
        // The trace goes out before the request, with "guest" as the login type, whether or not
        // the game is later notified.
        impl.traceLoginEvent(LoginEventTraceListener.LoginEvent.LOGIN_START, "guest");
        // With notifyGame false the guest is still registered and the user data saved; only the
        // game's notice is skipped.
        loginWithoutScreen(notifyGame).registerVisitor();
    }

    public void logout(Activity activity) {
        impl.logout(activity);
    }

    public QGUserData getUser() {
        return impl.getUser();
    }

    public void submitRoleInfo(QGRoleInfo roleInfo) {
        // All six role fields are sent as the QGRoleInfo holds them.
        Map<String, String> params = new HashMap<>();
        params.put("roleId", roleInfo.getRoleId());
        params.put("roleName", roleInfo.getRoleName());
        params.put("roleLevel", roleInfo.getRoleLevel());
        params.put("serverId", roleInfo.getServerId());
        params.put("serverName", roleInfo.getServerName());
        params.put("vipLevel", roleInfo.getVipLevel());
        // The reply is only logged; a failure is neither retried nor reported to the game.
        HttpClient.post("/v1/auth/updateRoleInfo", params, logReply("updateRoleInfo", null));
    }

    public void enterUserCenter(Activity activity) {
        DefaultLoginRouter.INSTANCE.openUserCenter(activity);
    }

    public void showFloatView(Activity activity) {
        // The menu is bound before it is shown, so it is already bound when it first appears.
        DefaultLoginRouter.INSTANCE.bindUserCenterMenu(activity);
        FloatMenu.show(activity);
    }

    public void closeFloatView(Activity activity) {
        FloatMenu.hide(activity);
    }

    /** Opens the bind screen for the given open type; the outcome goes to the bind callback. */
    public void bindUser(String openType) {
        // A type the logged-in user has bound is unbound by the screen.
        UserData user = UserSession.getUserData();
        // With no logged-in user, the type counts as not bound, so the screen opens to bind.
        boolean isBind = user != null && user.isBound(openType);
        // This uses SDKImpl's current activity, not one passed by the game: the activity last
        // recorded by onStart, onResume, a login or pay. After onDestroy has cleared it, this is
        // null.
        DefaultLoginRouter.INSTANCE.openThirdBind(impl.getCurrentActivity(), isBind, openType);
    }

    /** Opens UserTrashActivity over the game; yes deletes the account and logs out, no keeps it. */
    public void UserTrash(final Activity activity) {
        UserTrashActivity.start(activity);
    }

    public void UserTrashNoUI(final Activity activity) {
        // The account is logged out only after a successful reply. On failure the user stays
        // logged in, and the failure is only logged.
        HttpClient.post("/v1/auth/deleteAccount", null, logReply("deleteAccount", new Runnable() {
            @Override
            public void run() {
                impl.logout(activity);
            }
        }));
    }

    // ---- pay ----

    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, QGPaymentCallback callback) {
        // The activity and callback are recorded before startPay, so this call's callback is the
        // listener in place for its result.
        impl.setCurrentActivity(activity);
        impl.setPayListener(callback);
        PayManager.getInstance().startPay(activity, orderInfo, roleInfo);
    }

    public void queryStoreSku(Activity activity, List<String> skuList, QueryStoreSkuListener listener) {
        PayManager.getInstance().querySkuDetails(activity, skuList, listener);
    }

    /** The game has delivered the order: /v1/pay/finishOrder. */
    public void singleGameOrderFinish(String sdkOrderId) {
        // The id is sent as orderNo; the reply is only logged.
        HttpClient.post("/v1/pay/finishOrder", Collections.singletonMap("orderNo", sdkOrderId),
                logReply("finishOrder", null));
    }

    // ---- getters ----

    /** meta-data CHANNEL_ID. */
    public String getChannelId() {
        // Read from the manifest meta-data through SdkUtils with SDKImpl's context.
        return SdkUtils.getStringData(impl.getContext(), "CHANNEL_ID");
    }

    public String getAppsFlyerId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    /** countryCode and requestIp of the init data; empty before init. */
    public Map<String, String> getCountryInfo() {
        // Before init the map is empty; after init both keys are present, with whatever InitData
        // holds for them.
        Map<String, String> info = new HashMap<>();
        if (UserSession.getInitData() != null) {
            info.put("countryCode", UserSession.getInitData().getCountryCode());
            info.put("requestIp", UserSession.getInitData().getRequestIp());
        }
        return info;
    }

    // ---- review ----

    /** Asks the store for its review flow; the listener hears the end whatever the outcome. */
    public void openReview(final Activity activity, final CallBackListener listener) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        // Both branches end in onFinish. The listener learns only that the flow ended, not whether
        // a review was left or why the request failed.
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            if (!request.isSuccessful()) {
                Log.d(TAG, "review not available: " + request.getException());
                listener.onFinish();
                return;
            }
            // The launch task completes the same way whether or not the user rated, so onFinish
            // carries no outcome.
            manager.launchReviewFlow(activity, request.getResult()).addOnCompleteListener(flow -> listener.onFinish());
        });
    }

    // ---- share ----

    private void share(Activity activity, ShareContent content, FacebookCallback<Sharer.Result> callback) {
        ShareDialog dialog = new ShareDialog(activity);
        // A new CallbackManager is created for each share and is not kept by this class.
        dialog.registerCallback(CallbackManager.Factory.create(), callback);
        dialog.show(content);
    }

    /** Shares the link of meta-data FB_SHARE_URL with the role's server and id. */
    public void callFacebookSharePost(Activity activity, String serverId, String roleId) {
        // The query parameters are appended to the meta-data URL and encoded. For example,
        // serverId "3" and roleId "77" add serverId=3&roleId=77, joined with & if the base already
        // has a query.
        Uri url = Uri.parse(SdkUtils.getStringData(activity, "FB_SHARE_URL")).buildUpon()
                .appendQueryParameter("serverId", serverId).appendQueryParameter("roleId", roleId).build();
        // The outcome is only logged; the game is given nothing back.
        share(activity, new ShareLinkContent.Builder().setContentUrl(url).build(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "share success");
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "share cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "share failed " + error);
            }
        });
    }

    public void facebookSharePost(Activity activity, String url, FacebookCallback<Sharer.Result> callback) {
        share(activity, new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build(), callback);
    }

    public void facebookShareBitmap(Activity activity, Bitmap bitmap, FacebookCallback<Sharer.Result> callback) {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        share(activity, new SharePhotoContent.Builder().addPhoto(photo).build(), callback);
    }

    /** Hands the image to Instagram's share screen. */
    public void shareToInstagram(Activity activity, String filePath) {
        // setPackage limits the intent to Instagram. If that app is missing, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.instagram.android")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
        activity.startActivity(intent);
    }

    public void shareToTikTok(Activity activity, String filePath) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(filePath);
        // A single path is wrapped in a one-entry list for the list overload.
        shareToTikTok(activity, paths);
    }

    public void shareToTikTok(Activity activity, ArrayList<String> filePaths) {
        // The boolean from share only tells whether the request was handed off; it is logged and
        // not returned.
        boolean sent = new ShareApi(activity).share(new ShareRequest(ShareRequest.IMAGE, filePaths));
        Log.d(TAG, "shareToTikTok " + sent);
    }

    public void shareVideoToTiktok(Activity activity, String filePath) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(filePath);
        boolean sent = new ShareApi(activity).share(new ShareRequest(ShareRequest.VIDEO, paths));
        Log.d(TAG, "shareVideoToTiktok " + sent);
    }

    // ---- analytics ----

    public void logEvent(String event, double valueToSum, Bundle params) {
        AppEventsLogger.newLogger(impl.getContext()).logEvent(event, valueToSum, params);
    }

    public void logInitiateCheckoutEvent(String contentData, String contentId, String contentType, int numItems,
                                         boolean paymentInfoAvailable, String currency, double price) {
        Bundle params = new Bundle();
        params.putString("fb_content", contentData);
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);
        params.putInt("fb_num_items", numItems);
        // The boolean goes to Facebook as 1 or 0.
        params.putInt("fb_payment_info_available", paymentInfoAvailable ? 1 : 0);
        params.putString("fb_currency", currency);
        // The price becomes valueToSum of the checkout event.
        logEvent("fb_mobile_initiated_checkout", price, params);
    }

    public void logFbPurchase(double amount, String currency, Bundle params) {
        // Currency.getInstance throws for a null code or one that is not ISO 4217.
        // BigDecimal.valueOf uses the double's shortest text form, so 0.99 stays 0.99.
        AppEventsLogger.newLogger(impl.getContext()).logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), params);
    }

    public void appsFlyerEvent(String event, Map<String, Object> values) {
        // Every AppsFlyer event from this class, including PurchaseReporter's, goes through here
        // with SDKImpl's context.
        AppsFlyerLib.getInstance().logEvent(impl.getContext(), event, values);
    }

    public void trackAdjustEvent(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    public void trackAdjustEvent(String eventToken, Map<String, String> callbackParams) {
        AdjustEvent event = new AdjustEvent(eventToken);
        // Each map entry becomes one callback parameter; an empty map adds none.
        for (Map.Entry<String, String> e : callbackParams.entrySet()) event.addCallbackParameter(e.getKey(), e.getValue());
        Adjust.trackEvent(event);
    }

    /** A revenue event: amount in the given currency, deduplicated by the transaction id. */
    public void trackAdjustEvent(String eventToken, String currency, double amount, String transactionId) {
        // The revenue form with no callback parameters passes an empty map to the full overload.
        trackAdjustEvent(eventToken, currency, amount, transactionId, Collections.<String, String>emptyMap());
    }

    public void trackAdjustEvent(String eventToken, String currency, double amount, String transactionId,
                                 Map<String, String> callbackParams) {
        AdjustEvent event = new AdjustEvent(eventToken);
        event.setRevenue(amount, currency);
        event.setOrderId(transactionId);
        for (Map.Entry<String, String> e : callbackParams.entrySet()) event.addCallbackParameter(e.getKey(), e.getValue());
        Adjust.trackEvent(event);
    }

    public void trackAdjustAdRevenue(String source, double revenue, String currency, int impressionsCount, String adRevenueUnit,
                                     String adRevenueNetwork, String adRevenuePlacement, Map<String, String> callbackParams) {
        // The source names the ad network's reporting source. The unit, network and placement
        // strings are passed to Adjust unchanged.
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(source);
        adRevenue.setRevenue(revenue, currency);
        adRevenue.setAdImpressionsCount(impressionsCount);
        adRevenue.setAdRevenueUnit(adRevenueUnit);
        adRevenue.setAdRevenueNetwork(adRevenueNetwork);
        adRevenue.setAdRevenuePlacement(adRevenuePlacement);
        for (Map.Entry<String, String> e : callbackParams.entrySet()) adRevenue.addCallbackParameter(e.getKey(), e.getValue());
        Adjust.trackAdRevenue(adRevenue);
    }

    public void tapDBTrackEvent(String eventName, JSONObject properties) {
        TapDB.trackEvent(eventName, properties);
    }

    public void tapDBRegisterStaticProperties(JSONObject properties) {
        TapDB.registerStaticProperties(properties);
    }

    public void tapDBUnregisterStaticProperty(String key) {
        TapDB.unregisterStaticProperty(key);
    }

    public void tapDBClearStaticProperties() {
        TapDB.clearStaticProperties();
    }

    public void tapDBDeviceInitialize(JSONObject properties) {
        TapDB.deviceInitialize(properties);
    }

    public void tapDBDeviceUpdate(JSONObject properties) {
        TapDB.deviceUpdate(properties);
    }

    public void tapDBDeviceAdd(JSONObject properties) {
        TapDB.deviceAdd(properties);
    }

    public void tapDBUserInitialize(JSONObject properties) {
        TapDB.userInitialize(properties);
    }

    public void tapDBUserUpdate(JSONObject properties) {
        TapDB.userUpdate(properties);
    }

    public void tapDBUserAdd(JSONObject properties) {
        TapDB.userAdd(properties);
    }

    /** Logs a backend reply; on success runs then (if any). */
    private static ApiCallback<JSONObject> logReply(final String what, final Runnable then) {
        return new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, what + " success");
                // The follow-up runs only on success and on the thread that delivers the reply;
                // callers that pass null only get the log line.
                if (then != null) then.run();
            }

            @Override
            public void onFailed(ApiError error) {
                // A failure is logged as a warning with the error's message; the caller is not
                // told.
                Log.w(TAG, what + " failed: " + error.getMessage());
            }
        };
    }
}
