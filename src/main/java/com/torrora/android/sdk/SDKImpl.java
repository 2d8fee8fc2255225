package com.torrora.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.account.presenter.ApiCallback;
import com.account.presenter.ApiError;
import com.account.presenter.GameSdkEventHandler;
import com.account.presenter.HttpClient;
import com.account.presenter.LoginUiConfig;
import com.account.presenter.SdkUtils;
import com.account.presenter.ThinkingAnalytics;
import com.account.presenter.UserSession;
import com.torrora.android.sdk.activity.NoticeActivity;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.firebase.NotificationRequestActivity;
import com.torrora.android.sdk.http.bean.UserData;
import com.torrora.android.sdk.listener.LoginEventTraceListener;
import com.torrora.android.sdk.login.HWLoginActivity;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.service.OrderCheckService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The SDK's core: the app context, the game's current activity (tracked through the facade's
 * lifecycle calls), init and the game's callbacks.
 */
public class SDKImpl {
    private static final String TAG = "GSSDKImpl";
    private static final SDKImpl INSTANCE = new SDKImpl();

    /** Page the float menu's web item opens: meta-data MENU_WEB_URL, read at init. */
    public static String menuWebUrl = "";

    private Context appContext;
    private Activity currentActivity;
    private boolean autoLogin = true;
    private SDKConfig sdkConfig;
    private QuickGameManager.SDKCallback sdkCallback;
    private QuickGameManager.QGPaymentCallback payListener;
    private QuickGameManager.QGUserBindCallback userBindCallback;
    private LoginEventTraceListener loginEventTraceListener;

    /** Hands pay results to the game's payment callback, and only logs while none is set. */
    private final QuickGameManager.QGPaymentCallback defaultPayListener = new QuickGameManager.QGPaymentCallback() {
        @Override
        public void onPaySuccess(String productId, String productOrderId, String skuType, String extraParams) {
            Log.d(TAG, "onPaySuccess " + productOrderId);
            if (payListener != null) payListener.onPaySuccess(productId, productOrderId, skuType, extraParams);
        }

        @Override
        public void onPayFailed(String productId, String productOrderId, String extraParams) {
            Log.d(TAG, "onPayFailed " + productOrderId);
            if (payListener != null) payListener.onPayFailed(productId, productOrderId, extraParams);
        }

        @Override
        public void onPayCancel(String productId, String productOrderId, String extraParams) {
            Log.d(TAG, "onPayCancel " + productOrderId);
            if (payListener != null) payListener.onPayCancel(productId, productOrderId, extraParams);
        }
    };

    private SDKImpl() {
    }

    public static SDKImpl getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return appContext;
    }

    public Context getAppContext() {
        return appContext;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Activity getActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }
    }

    public LoginUiConfig getLoginConfig() {
        return LoginUiConfig.getInstance();
    }

    public void setSdkConfig(SDKConfig config) {
        sdkConfig = config;
    }

    public SDKConfig getSdkConfig() {
        return sdkConfig;
    }

    /** The game's own payment callback; null until the game sets one. */
    public QuickGameManager.QGPaymentCallback getPayListener() {
        return payListener;
    }

    public void setPayListener(QuickGameManager.QGPaymentCallback listener) {
        payListener = listener;
    }

    /** Never null: forwards to the game's payment callback when one is set. */
    public QuickGameManager.QGPaymentCallback getDefaultPayListener() {
        return defaultPayListener;
    }

    public QuickGameManager.QGPaymentCallback getEventHandler() {
        return defaultPayListener;
    }

    public QuickGameManager.QGPaymentCallback getPayCallback() {
        return defaultPayListener;
    }

    public QuickGameManager.QGUserBindCallback getUserBindCallback() {
        return userBindCallback;
    }

    public void setUserBindCallback(QuickGameManager.QGUserBindCallback callback) {
        userBindCallback = callback;
    }

    public void setLoginEventTraceListener(LoginEventTraceListener listener) {
        loginEventTraceListener = listener;
    }

    /** Tells the game's login trace listener, if any, that a login stage was reached. */
    public void traceLoginEvent(LoginEventTraceListener.LoginEvent event, String msg) {
        if (loginEventTraceListener != null) loginEventTraceListener.onEvent(event, msg);
    }

    /** The SDK's own start, from the game activity's onCreate. */
    public void onCreate(Activity activity) {
        setCurrentActivity(activity);
        SdkUtils.init(appContext);
        if (!EventBus.getDefault().isRegistered(GameSdkEventHandler.INSTANCE)) {
            EventBus.getDefault().register(GameSdkEventHandler.INSTANCE);
        }
    }

    /**
     * Asks the backend for the init data (/v1/system/init), keeps it in UserSession (which filters
     * the login types) and answers SDKCallback.onInitFinished.
     */
    public void init(final Activity activity, String productCode, QuickGameManager.SDKCallback callback) {
        onCreate(activity);
        this.sdkCallback = callback;
        HttpClient.setProductCode(productCode);
        menuWebUrl = SdkUtils.getStringData(appContext, "MENU_WEB_URL");
        ThinkingAnalytics.init(appContext);
        HttpClient.post("/v1/system/init", null, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                UserSession.setInitData(result.optString("data"));
                NotificationRequestActivity.checkNotificationPermission(activity);
                if (!UserSession.getNoticeList().isEmpty()) NoticeActivity.NoticeLauncher.start(activity);
                onInitFinished(true, "success");
            }

            @Override
            public void onFailed(ApiError error) {
                onInitFinished(false, error.getMessage());
            }
        });
    }

    private void onInitFinished(boolean success, String msg) {
        Log.d(TAG, "init " + success + " " + msg);
        if (sdkCallback != null) sdkCallback.onInitFinished(success, msg);
    }

    /** Opens the login screen; it logs in with the saved token unless the user logged out. */
    public void login(Activity activity) {
        setCurrentActivity(activity);
        traceLoginEvent(LoginEventTraceListener.LoginEvent.LOGIN_START, null);
        HWLoginActivity.Companion.start(activity, autoLogin);
    }

    /** A login screen's outcome (stateCode 1 success, 2 cancel, else failed) reaches the game. */
    public void notifyState(QGUserHolder holder) {
        EventBus.getDefault().post(holder);
    }

    /** GameSdkEventHandler's answer to notifyState. */
    public void onLoginFinished(QGUserHolder holder) {
        if (holder.getStateCode() == 1) {
            autoLogin = true;
            traceLoginEvent(LoginEventTraceListener.LoginEvent.LOGIN_SUCCESS, UserSession.getUserId());
            OrderCheckService.launch(appContext);
        } else if (holder.getStateCode() == 2) {
            traceLoginEvent(LoginEventTraceListener.LoginEvent.LOGIN_CANCEL, holder.getMsg());
        } else {
            traceLoginEvent(LoginEventTraceListener.LoginEvent.LOGIN_FAILED, holder.getMsg());
        }
        if (sdkCallback != null) sdkCallback.onLoginFinished(getUser(), holder);
    }

    /** The logged-in user, or null. */
    public QGUserData getUser() {
        UserData user = UserSession.getUserData();
        if (user == null) return null;
        return new QGUserData(user.getUid(), user.getUsername(), UserSession.getToken(), user.getOpenType(), user.isGuest());
    }

    /** Ends the session (and its heartbeat); the next login shows the login page. */
    public void logout(Activity activity) {
        UserSession.clear();
        autoLogin = false;
        if (sdkCallback != null) sdkCallback.onLogout();
    }

    public void onUserCenterOpened(Context context) {
        Log.d(TAG, "user center opened");
    }
}
