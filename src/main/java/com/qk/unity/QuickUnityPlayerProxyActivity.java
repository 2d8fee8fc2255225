/*
 * Bridges a Unity game to a native game SDK and to several analytics and ad libraries. The game
 * calls public request methods, and results return as UnitySendMessage calls to a named game
 * object. Account, payment, role, share and floating-button requests are packed into Message
 * objects and posted to mHandler, whose handleMessage runs them on the main thread; analytics
 * calls go straight to their libraries on the caller's thread. SDK outcomes arrive through the
 * nested callback classes, which turn them into strings for callUnityFunc. That method drops
 * messages until setUnityGameObjectName has run, so the init result is buffered in initState and
 * replayed when the name arrives.
 */
package com.qk.unity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cn.thinkingdata.analytics.TDAnalytics;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.torrora.android.sdk.ApplovinManager;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.SDKConfig;
import com.account.presenter.ThinkingAnalytics;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserBindInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.bean.StoreSku;
import com.torrora.android.sdk.firebase.HWFirebaseManager;
import com.torrora.android.sdk.listener.ApplovinRewardedAdListener;
import com.torrora.android.sdk.listener.CallBackListener;
import com.torrora.android.sdk.listener.LoginEventTraceListener;
import com.torrora.android.sdk.listener.QueryStoreSkuListener;
import com.torrora.android.sdk.model.QGUserHolder;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Unity's player activity, so the game view and lifecycle stay with the parent while each
 * lifecycle and result callback is also forwarded to the SDK; implementing Handler.Callback lets
 * this activity process the messages posted to mHandler.
 */
@SuppressWarnings("unused")
public class QuickUnityPlayerProxyActivity extends UnityPlayerActivity implements Handler.Callback {
    /**
     * Buffered init outcome: onInitFinished stores SUCCESS or FAILED only while no game object
     * name is set, and setUnityGameObjectName replays it once and then returns to DEFAULT.
     */
    private static final int INIT_SUCCESS = 1;
    private static final int INIT_FAILED = -1;
    private static final int INIT_DEFAULT = 0;


    /**
     * Message codes posted by the request methods and dispatched by the switch in handleMessage;
     * they only need to differ from one another.
     */
    private static final int MSG_LOGIN = 1;
    private static final int MSG_LOGOUT = 2;
    private static final int MSG_PAY = 3;
    private static final int MSG_ROLEINFO = 4;
    private static final int MSG_SHARE = 5;
    private static final int MSG_USERCENTER = 6;
    private static final int MSG_USER_REMOVE = 7;
    private static final int MSG_USER_REMOVE_NOUI = 8;
    private static final int MSG_FREE_LOGIN = 101;
    private static final int MSG_GOOGLE_LOGIN = 102;
    private static final int MSG_FACEBOOK_LOGIN = 103;
    private static final int MSG_SHARE_URL = 201;
    private static final int MSG_SHARE_IMG = 202;
    private static final int MSG_SHOW_FLOAT = 203;
    private static final int MSG_CLOSE_FLOAT = 204;
    private static final int MSG_SHARE_TIKTOK = 205;//分享内容给tiktok
    private static final int MSG_SHARE_TIKTOK2 = 206;//分享内容给tiktok 分享给指定应用
    private static final int MSG_SHARE_TIKTOK3 = 207;//分享视频到tiktok
    private static final int MSG_SHARE_INS = 208;//分享内容到ins
    private static final int MSG_BIND_USER = 209;//绑定id
    private static final int MSG_GO_CHAT = 301;//显示游戏内的客服

    private static final String TAG = "QuickUnityImp";
    /**
     * Rewarded ad unit handed to ApplovinManager on every load; all ad callbacks in loadRewardedAd
     * refer to this single unit.
     */
    private static final String AD_UNIT_ID = "07b3fa1026201c85";

    /**
     * Guards the first-open analytics in doInit, so repeated doInit calls on the same activity
     * instance fire them once; the flag is not persisted, so a new instance starts false.
     */
    private boolean initFirst;
    /**
     * Target of every UnitySendMessage; while it is empty, callUnityFunc discards messages, so the
     * game must call setUnityGameObjectName before it expects callbacks.
     */
    private String gameObjectName;
    private int initState = INIT_DEFAULT;
    /**
     * Failure text kept alongside INIT_FAILED, so the replayed onInitFailed payload carries the
     * SDK's message.
     */
    private String mInitMsg = "";

    /**
     * Singleton manager fetched in onCreate; before that it is null, and the float requests return
     * early in that case.
     */
    private QuickGameManager sdk;
    /**
     * Created once in onCreate, registered with the SDK there, and also passed to every pay call
     * from handleMessage.
     */
    private SamplePaymentCallback paymentCallback;

    /**
     * Set to the SDK's user data on each successful login.
     */
    private QGUserData mUserData = null;

    /**
     * Ad state is read by adShow on the game's calling thread and written by ad callbacks, hence
     * volatile; adLoading is true from the load request until the ad loads or fails.
     */
    private volatile boolean adLoading;
    /**
     * When true, the next loaded ad is shown at once by onRewardedAdLoaded, or a load failure is
     * reported to the game; each consumer clears it first, so this happens at most once per
     * request.
     */
    private volatile boolean adAutoShow;
    /**
     * Holds a loaded ad that has not been shown yet; it is cleared when the ad is hidden or fails
     * to display, so the next adShow loads a fresh one.
     */
    private volatile MaxRewardedAd rewardedAD;

    /**
     * Set in onCreate by probing for the custom service class; requestCustomInit and
     * requestGoChatActivity return early when it is false.
     */
    private boolean haveCustomServiceSDK;//是否接入客服


    /**
     * Created while the activity is constructed, so it binds to the main thread's looper; messages
     * posted from any thread are handled there by handleMessage.
     */
    Handler mHandler = new Handler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Parent setup runs first; the SDK then receives this activity before sdkConfig registers
        // its listeners.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        sdk = QuickGameManager.getInstance();
        sdk.onCreate(this);

        // Configuration and the login-trace listener are set before the payment callback and
        // before any doInit call from the game.
        sdkConfig();

        // Class.forName only checks whether the custom service class is present; if it is absent,
        // the lookup throws and the flag ends false.
        try {
            Class.forName("com.qk.plugin.customservice.QKCustomService");
            haveCustomServiceSDK = true;
            // Registers an empty click handler, so the SDK has a customer service callback
            // whenever the class is found.
            sdk.setCustomerServiceCallback(new QuickGameManager.CustomerServiceCallback() {
                @Override
                public void onCustomerServiceClicked() {
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "haveCustomService " + haveCustomServiceSDK);
            haveCustomServiceSDK = false;
        }
        // The same instance is registered globally here and passed again per payment in
        // handleMessage.
        paymentCallback = new SamplePaymentCallback();
        sdk.setPaymentCallback(paymentCallback);
    }

    @Override
    protected void onStart() {
        // Forwards to the SDK first, then runs the parent's resume and a focus-gained notification
        // before the parent's own onStart.
        Log.d(TAG, "onStart");
        sdk.onStart(this);
        super.onResume();
        onWindowFocusChanged(true);
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        // Each lifecycle method below forwards to the SDK before the parent, so the SDK observes
        // resume, pause, stop and destroy ahead of Unity.
        sdk.onResume(this);
        super.onResume();
    }


    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        sdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        sdk.onStop(this);
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        // The SDK gets the permission result first, then the parent.
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // Activity results reach the SDK before the parent, whichever component launched the
        // request.
        sdk.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    //SDK配置项
    private void sdkConfig() {
        // Reads a boolean from the manifest meta-data; when it is true, AppsFlyer logging is made
        // verbose during onCreate.
        if (SDKUtils.getBooleanMetaData(this, "AF_DEBUG")) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        Log.d(TAG, "doInit");
        // The AF_Purchase_MORE string is read twice, once for the test and once for the builder;
        // when it is empty, setSdkConfig is not called at all.
        if (!TextUtils.isEmpty(SDKUtils.getMetaData(this, "AF_Purchase_MORE"))) {
            SDKConfig sdkConfig = new SDKConfig.Builder().setMoreAppsFlyerPurchaseEvent(SDKUtils.getMetaData(this, "AF_Purchase_MORE")).build();
            sdk.setSdkConfig(sdkConfig);
        }
        // Every login trace event is forwarded to the game as a JSON object with name and msg; the
        // "" + msg concatenation turns a null message into the text null rather than dropping the
        // key.
        sdk.setLoginEventTraceListener(new LoginEventTraceListener() {
            @Override
            public void onEvent(LoginEvent event, String msg) {
                Log.d(TAG, "LoginEventTrace=" + event.name());
                JSONObject object = new JSONObject();
                try {
                    object.put("name", "" + event.name());
                    object.put("msg", "" + msg);
                } catch (Exception ignore) {

                }
                callUnityFunc("callLoginTraceEventToGame", object.toString());
            }
        });
    }

    /**
     * Called by the game to start SDK initialization; the result arrives later in
     * SampleSDKCallback.onInitFinished, which either notifies the game or buffers the result until
     * setUnityGameObjectName.
     */
    public void doInit() {
        SampleSDKCallback sdkCallback = new SampleSDKCallback();
        String productCode = "";
        try {
            // getMeta returns "1" when there is no meta-data bundle and null when the key is
            // absent; substring(2) then throws in both cases, the catch logs it, and init proceeds
            // with an empty product code. With a value such as "ab123", the code becomes "123".
            String code = getMeta(this, "QKproductCode");
            Log.d(TAG, "QKproductCode=" + code);
            //去掉前两位
            productCode = code.substring(2);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "get ProductCode exception: " + e.getMessage());
        }
        Log.d(TAG, "productCode=" + productCode);

        // Init runs on every doInit call, but the block below fires only on the first call for
        // this instance.
        sdk.init(this, productCode, sdkCallback);

        if (!initFirst) {
            initFirst = true;
            // The bitmask 32 is passed through unchanged to ThinkingAnalytics.enableAutoTrack.
            requestTDEnableAutoTrack(32);
            requestTDTrack("start_app", "{}");

            //首次
            requestFirebaseEvent("gg_firstopen_tod_user", "{}");
        }

    }

    /**
     * Opens the SDK's review flow; the finish callback does nothing, so the game is not told when
     * the flow closes.
     */
    public void doReview() {
        sdk.openReview(this, new CallBackListener() {
            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Starts a load only when no ad is held; the listener below then drives all later state
     * changes and game notifications for that ad.
     */
    private void loadRewardedAd() {
        if (rewardedAD == null) {
            // Set before posting, so a second adShow from the game's thread sees the load.
            adLoading = true;
            // The load itself is started on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ApplovinManager.loadRewardedAd(QuickUnityPlayerProxyActivity.this,
                            AD_UNIT_ID,
                            new ApplovinRewardedAdListener() {
                                /**
                                 * 广告加载失败的回调
                                 */
                                @Override
                                public void onAdLoadFailed(String adUnitId, MaxError error) {
                                    Log.e(TAG, "Ad onAdLoadFailed -> " + adUnitId);
                                    // Clearing both fields lets a later adShow start a new load;
                                    // the game hears of the failure only if a show was waiting on
                                    // this load, through code "2" and a fail event.
                                    adLoading = false;
                                    rewardedAD = null;

                                    if (adAutoShow) {
                                        adAutoShow = false;
                                        //加载失败，直接返回失败
                                        callUnityFunc("onAdVideoDone", "2");
                                        sendAdEvent("fail", "", 0, error.toString());
                                    }
                                }

                                /**
                                 * 广告加载成功的回调
                                 */
                                @Override
                                public void onAdLoaded(MaxAd ad) {
                                    Log.d(TAG, "Ad onAdLoaded.");
                                }

                                /**
                                 * 有奖视频广告加载完毕的回调
                                 */
                                @Override
                                public void onRewardedAdLoaded(MaxRewardedAd ad) {
                                    adLoading = false;
                                    // The ad is stored before adAutoShow is checked, so
                                    // showRewardedAd reads this ad; if no request is waiting, the
                                    // ad stays held until the next adShow.
                                    rewardedAD = ad;
                                    if (adAutoShow) {
                                        adAutoShow = false;
                                        showRewardedAd();
                                    }
                                }

                                /**
                                 * 	验证为有效互动并向用户颁发奖励的回调
                                 */
                                @Override
                                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                                    // Code "0" tells the game the reward was earned; the event
                                    // data follows as a separate JSON message on the same method.
                                    callUnityFunc("onAdVideoDone", "0");
                                    sendAdEvent("get_rewards", ad.getNetworkName(), ad.getRevenue(), "");
                                }

                                /**
                                 * 广告展示的回调
                                 */
                                @Override
                                public void onAdDisplayed(MaxAd ad) {
                                    Log.d(TAG, "Ad onAdDisplayed.");
                                    sendAdEvent("play_start", ad.getNetworkName(), ad.getRevenue(), "");
                                }

                                /**
                                 * 	广告关闭的回调
                                 */
                                @Override
                                public void onAdHidden(MaxAd ad) {
                                    Log.d(TAG, "Ad onAdHidden.");
                                    sendAdEvent("close_success", ad.getNetworkName(), ad.getRevenue(), "");
                                    // Clearing the ad after it closes means each ad is shown once
                                    // and the next adShow triggers a new load.
                                    rewardedAD = null;
                                }

                                /**
                                 * 广告点击的回调
                                 */
                                @Override
                                public void onAdClicked(MaxAd ad) {
                                    Log.d(TAG, "Ad onAdClicked.");
                                    sendAdEvent("click_ad", ad.getNetworkName(), ad.getRevenue(), "");
                                }

                                /**
                                 * 	显示广告时发生错误的回调
                                 */
                                @Override
                                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                    Log.e(TAG, "Ad onAdDisplayFailed -> " + error.toString());
                                    // A display failure reports code "2" and drops the ad, so the
                                    // next request reloads.
                                    callUnityFunc("onAdVideoDone", "2");
                                    sendAdEvent("fail", ad.getNetworkName(), ad.getRevenue(), error.toString());
                                    rewardedAD = null;
                                }
                            },
                            new MaxAdRevenueListener() {
                                @Override
                                public void onAdRevenuePaid(MaxAd ad) {
                                    // Paid revenue is reported through the same game callback,
                                    // with ad_progress set to "pay_revenue".
                                    sendAdEvent("pay_revenue", ad.getNetworkName(), ad.getRevenue(), "");
                                }
                            }
                    );

                }
            });
        }
    }

    /**
     * Packs one ad lifecycle step into JSON and sends it to onAdVideoDone, the same method that
     * receives the bare codes "0", "2" and "4", so the game must tell them apart by format.
     * Revenue is sent as text, for example 0.0015 becomes "0.0015"; if a put fails, the error is
     * printed and the partly filled object is still sent.
     */
    private void sendAdEvent(String ad_progress, String ad_channel, double revenue, String fail_reason) {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("ad_progress", ad_progress);
            eventData.put("ad_channel", ad_channel);
            eventData.put("revenue", revenue+"");
            eventData.put("fail_reason", fail_reason);

            // The country code is read from the AppLovin SDK configuration each time an event is
            // sent.
            eventData.put("country_code", AppLovinSdk.getInstance(this).getConfiguration().getCountryCode());

        } catch (Exception e) {
            e.printStackTrace();
        }

        callUnityFunc("onAdVideoDone", eventData.toString());

    }

    /**
     * 显示激励视频
     */
    private void showRewardedAd() {
        // Shows whatever rewardedAD holds when the runnable runs on the UI thread; callers reach
        // this only after seeing the field non-null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApplovinManager.showRewardedAd(QuickUnityPlayerProxyActivity.this,
                        rewardedAD, "");
            }
        });
    }

    /**
     * Entry point from the game for showing an ad; only adType 0 does anything. Example: a first
     * call with nothing loaded sets adAutoShow and starts a load; a second call during that load
     * sends "4" and keeps adAutoShow set; when the ad loads, it is shown once.
     */
    public void adShow(int adType, String placement) {
        if (adLoading) {
            adAutoShow = true;
            callUnityFunc("onAdVideoDone", "4");
        } else {
            //加载并播放
            switch (adType) {
                case 0:
                    if (rewardedAD == null) {
                        //未加载成功
                        adAutoShow = true;
                        loadRewardedAd();
                    } else {
                        //已加载，播放
                        adAutoShow = false;
                        showRewardedAd();
                    }
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }
        }
    }


    //登录
    public void requestLogin() {
        Log.d(TAG, "requestLogin");
        // The login variants only post a code; the SDK call happens on the main thread in
        // handleMessage, and the outcome comes back through onLoginFinished.
        mHandler.sendEmptyMessage(MSG_LOGIN);
    }

    //免注册登录
    public void requestFreeLogin() {
        Log.d(TAG, "requestFreeLogin");
        mHandler.sendEmptyMessage(MSG_FREE_LOGIN);
    }

    //google登录
    public void requestGoogleLogin() {
        Log.d(TAG, "requestGoogleLogin");
        mHandler.sendEmptyMessage(MSG_GOOGLE_LOGIN);
    }

    //facebook登录
    public void requestFacebookLogin() {
        Log.d(TAG, "requestFacebookLogin");
        mHandler.sendEmptyMessage(MSG_FACEBOOK_LOGIN);
    }

    //登出
    public void requestLogout() {
        Log.d(TAG, "requestLogout");
        mHandler.sendEmptyMessage(MSG_LOGOUT);
    }

    //注销
    public void requestUserTrash() {
        // Account removal through the SDK's UI; the variant below posts its own code for the SDK's
        // no-UI removal.
        Log.d(TAG, "requestUserTrash");
        mHandler.sendEmptyMessage(MSG_USER_REMOVE);
    }

    //注销
    public void requestUserTrashNoUI() {
        Log.d(TAG, "requestUserTrashNoUI");
        mHandler.sendEmptyMessage(MSG_USER_REMOVE_NOUI);
    }

    //分享
    public void requestShare(String serverId, String roleId) {
        Log.d(TAG, "requestShare 1");
        // serverId and roleId travel in a HashMap as the message object and are unpacked by the
        // MSG_SHARE case.
        Message msg = mHandler.obtainMessage(MSG_SHARE);
        HashMap<String, Object> map = new HashMap<>();
        map.put("serverId", serverId);
        map.put("roleId", roleId);
        msg.obj = map;
        msg.sendToTarget();
    }

    //分享url
    public void requestShareUrl(String url, String title) {
        Log.d(TAG, "requestShareUrl");
        // Only the url is posted; handleMessage shares it through Facebook, and
        // FacebookShareCallback reports the result.
        Message msg = mHandler.obtainMessage(MSG_SHARE_URL);
        msg.obj = url;
        msg.sendToTarget();
    }

    //分享图片
    public void requestShareImg(String filePath, String fullQualifierPath) {
        // Decoding happens on the calling thread, and only the finished Bitmap is posted to the
        // handler.
        Log.d(TAG, "requestShareImg " + filePath);
        Uri uri = Uri.parse(filePath);

        Bitmap bitmap;

        try {
            // API 28 and later use ImageDecoder, older versions use MediaStore; both read the
            // parsed Uri through the content resolver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), uri);
                bitmap = ImageDecoder.decodeBitmap(source);
            } else {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            }
        } catch (IOException e) {
            // On an IOException, filePath is tried as a plain file: if no file exists there, the
            // request ends; otherwise BitmapFactory decodes it and returns null for data it cannot
            // decode.
            if (!new File(filePath).exists()) {
                Log.w(TAG, "requestShareImg IOException " + e.getMessage());
                return;
            }
            bitmap = BitmapFactory.decodeFile(filePath);
        }

        // Catches the null from BitmapFactory; the game receives no callback in this case.
        if (bitmap == null) {
            Log.w(TAG, "requestShareImg error: file not exist");
            return;
        }

        Message msg = mHandler.obtainMessage(MSG_SHARE_IMG);
        msg.obj = bitmap;
        msg.sendToTarget();
    }

    //用户中心
    public void requestUserCenter() {
        Log.d(TAG, "requestUserCenter");
        mHandler.sendEmptyMessage(MSG_USERCENTER);
    }

    //显示悬浮按钮
    public void requestShowFloat() {
        Log.d(TAG, "requestShowFloat");
        // sdk is null until onCreate runs, so an early call is dropped without posting.
        if (sdk == null) {
            return;
        }
        mHandler.sendEmptyMessage(MSG_SHOW_FLOAT);
    }

    //关闭悬浮按钮
    public void requestCloseFloat() {
        Log.d(TAG, "requestCloseFloat");
        if (sdk == null) {
            return;
        }
        mHandler.sendEmptyMessage(MSG_CLOSE_FLOAT);
    }

    //获取用户id
    public String getUserId_2() {
        Log.d(TAG, "getUserId");
        // Returns an empty string rather than null when no user is logged in.
        if (QuickGameManager.getInstance().getUser() == null) {
            return "";
        }
        return QuickGameManager.getInstance().getUser().getUid();
    }

    /**
     * 支付
     */
    public void requestPay(String orderSubject,
                           String productOrderId, String extrasParam,
                           String amount,
                           String goodsId, String skuType,
                           String suggestCurrency,
                           String callbackURL,
                           String roleId, String roleLevel,
                           String roleName, String serverName,
                           String vipLevel) {
        // Builds the order and role objects on the calling thread and posts both to MSG_PAY; the
        // SDK reports the outcome through SamplePaymentCallback.
        Log.d(TAG, "requestPay");

        QGOrderInfo orderInfo = new QGOrderInfo();

        orderInfo.setOrderSubject(orderSubject);
        orderInfo.setProductOrderId(productOrderId);
        // Parsing happens before posting, so an amount that is not a number, or null, throws to
        // the caller and no payment starts; "4.99" becomes 4.99.
        orderInfo.setAmount(Double.parseDouble(amount));
        orderInfo.setSuggestCurrency(suggestCurrency);
        orderInfo.setGoodsId(goodsId);
        // Optional fields are set only when non-empty and are otherwise left unset on the order.
        if(!TextUtils.isEmpty(extrasParam)) {
            orderInfo.setExtrasParams(extrasParam);
        }
        if (!TextUtils.isEmpty(callbackURL)) {
            orderInfo.setCallbackURL(callbackURL);
        }
        // An empty or null skuType becomes "inapp"; any other value is passed as is.
        if (TextUtils.isEmpty(skuType)){
            orderInfo.setSkuType("inapp");
        }else {
            orderInfo.setSkuType(skuType);
        }


        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setRoleName(roleName);
        roleInfo.setServerName(serverName);
        roleInfo.setVipLevel(vipLevel);

        Message msg = mHandler.obtainMessage(MSG_PAY);

        HashMap<String, Object> map = new HashMap<>();
        map.put("orderInfo", orderInfo);
        map.put("roleInfo", roleInfo);
        msg.obj = map;
        msg.sendToTarget();
    }

    /**
     * 上传角色信息
     *
     * @param serverName 服务器
     * @param serverId   服务器id
     * @param roleName   角色名称
     * @param roleId     角色id
     * @param vipLevel   vip等级
     * @param roleLevel  角色等级
     */
    public void requestUpdateRole(String serverName, String serverId, String roleName, String roleId, String vipLevel, String roleLevel) {
        Log.d(TAG, "requestUpdateRole");

        // Unlike the role in the pay path, this role also carries serverId; it is submitted
        // through MSG_ROLEINFO on the main thread.
        QGRoleInfo roleParam = new QGRoleInfo();
        roleParam.setRoleId(roleId);
        roleParam.setRoleLevel(roleLevel);
        roleParam.setRoleName(roleName);
        roleParam.setServerName(serverName);
        roleParam.setVipLevel(vipLevel);
        roleParam.setServerId(serverId);

        Message msg = mHandler.obtainMessage(MSG_ROLEINFO);
        msg.arg1 = 0;
        msg.obj = roleParam;
        msg.sendToTarget();
    }

    /**
     * The analytics reporters from here on call their libraries directly on the game's thread;
     * JSON strings are converted by SDKUtils before each call.
     */
    public void requestFacebookEvent(String event, double valueToSum, String bundle) {
        Log.d(TAG, "facebook report:" + event + "," + valueToSum + "," + bundle);
        sdk.logEvent(event, valueToSum, SDKUtils.jsonStr2Bundle(bundle));
    }

    public void requestFacebookInitiatedCheckout(String contentData, String contentId, String contentType,
                                                 int numItems, boolean paymentInfoAvailable,
                                                 String currency, double price) {
        Log.d(TAG, "facebook requestFacebookInitiatedCheckout report  :" + contentId + "," + currency + "," + price);
        sdk.logInitiateCheckoutEvent(contentData, contentId, contentType, numItems, paymentInfoAvailable, currency, price);
    }

    public void requestFacebookPurchase(double amount, String currency, String bundle) {
        Log.d(TAG, "facebook purchase report:" + amount + "," + currency + "," + bundle);
        sdk.logFbPurchase(amount, currency, SDKUtils.jsonStr2Bundle(bundle));
    }

    public void requestAppsFlyerEvent(String event, String bundle) {
        Log.d(TAG, "af report:" + event + "," + bundle);
        sdk.appsFlyerEvent(event, SDKUtils.jsonStr2Map(bundle));
    }

    public void requestAdjustEvent(String event) {
        Log.d(TAG, "adj report:" + event);
        sdk.trackAdjustEvent(event);
    }

    /**
     * Overload whose callback parameters arrive as a JSON string and are converted to a string
     * map.
     */
    public void requestAdjustEvent(String event, String bundle) {
        Log.d(TAG, "adj report:" + event);
        sdk.trackAdjustEvent(event, SDKUtils.jsonStr2StringMap(bundle));
    }

    //分享到TikTok
    public void requestShareToTikTok(String filePath) {
        // The path is passed unchanged to shareToTikTok in handleMessage; exceptions there are
        // logged, and this bridge sends the game no result.
        Log.d(TAG, "requestShareToTikTok:" + filePath);
        Message msg = mHandler.obtainMessage(MSG_SHARE_TIKTOK);
        msg.obj = filePath;
        msg.sendToTarget();
    }

    public void requestShareToTikTok2(String filePath) {
        // Follows the same route, but handleMessage splits the string on commas, so "a.jpg,b.jpg"
        // becomes two entries.
        Log.d(TAG, "requestShareToTikTok2:" + filePath);
        Message msg = mHandler.obtainMessage(MSG_SHARE_TIKTOK2);
        msg.obj = filePath;
        msg.sendToTarget();
    }

    //分享到TikTok
    public void requestShareToTikTokVideo(String filePath) {
        Log.d(TAG, "requestShareToTikTokVideo:" + filePath);
        Message msg = mHandler.obtainMessage(MSG_SHARE_TIKTOK3);
        msg.obj = filePath;
        msg.sendToTarget();
    }

    //分享到ins
    public void requestShareToIns(String filePath) {
        Log.d(TAG, "requestShareToIns:" + filePath);
        Message msg = mHandler.obtainMessage(MSG_SHARE_INS);
        msg.obj = filePath;
        msg.sendToTarget();
    }

    //绑定用户
    public void requestBindUser(String user_id) {
        Log.d(TAG, "requestBindUser:" + user_id);
        // handleMessage registers a fresh BindUnbindUserCallback before binding, and that callback
        // reports onBindSuccess or onBindFailed.
        Message msg = mHandler.obtainMessage(MSG_BIND_USER);
        msg.obj = user_id;
        msg.sendToTarget();
    }

    public void requestAdjustEvent(String revenueEvent, String revenue_value, String euro, String revenueTransactionId) {
        Log.d(TAG, "adj report pay event:" + revenueEvent);
        // euro is parsed here, so a non-numeric string throws to the caller before anything is
        // tracked.
        sdk.trackAdjustEvent(revenueEvent, revenue_value, Double.parseDouble(euro), revenueTransactionId);
    }

    public void requestAdjustEvent(String revenueEvent, String revenue_value, String euro, String revenueTransactionId, String callbackParams) {
        Log.d(TAG, "adj report pay event:" + revenueEvent);
        sdk.trackAdjustEvent(revenueEvent, revenue_value, Double.parseDouble(euro), revenueTransactionId, SDKUtils.jsonStr2StringMap(callbackParams));
    }

    /**
     * adj 上报广告收入
     *
     * @param revenueEvent       事件名称
     * @param adRevenue          广告收入
     * @param currency           币种
     * @param impressionsCount   展示次数
     * @param adRevenueUnit      平台定义的广告名称
     * @param adRevenueNetwork   平台定义的网络(adMob)
     * @param adRevenuePlacement 广告位置
     * @param callbackParams     自定义参数
     */
    public void requestAdjustAdRevenue(String revenueEvent, String adRevenue, String currency, int impressionsCount, String adRevenueUnit, String adRevenueNetwork, String adRevenuePlacement, String callbackParams) {
        Log.d(TAG, "adj report AdRevenue:" + revenueEvent);
        Log.d(TAG, "adj report impressionsCount:" + impressionsCount);
        Log.d(TAG, "adj report adRevenuePlacement:" + adRevenuePlacement);
        Log.d(TAG, "adj report callbackParams:" + callbackParams);
        // adRevenue must parse as a double; callbackParams is a JSON string turned into a string
        // map.
        sdk.trackAdjustAdRevenue(revenueEvent, Double.parseDouble(adRevenue), currency, impressionsCount, adRevenueUnit, adRevenueNetwork, adRevenuePlacement, SDKUtils.jsonStr2StringMap(callbackParams));
    }

    public void requestFirebaseEvent(String event, String bundle) {
        Log.d(TAG, "firebase report:" + event + "," + bundle);
        // Firebase events go to HWFirebaseManager instead of QuickGameManager; doInit also uses
        // this method for the first-open event.
        HWFirebaseManager.getInstance().logCustomEvent(event, SDKUtils.jsonStr2Bundle(bundle));
    }

    /**
     * 获取渠道id
     */
    public String getChannelId() {
        return sdk.getChannelId();
    }

    /*
    * 获取谷歌商店商品详情
    * */
    public void requestQueryGoogleSku(String inAppProduct) {
        // An empty id list is answered at once with an empty result.
        Log.d(TAG, "requestQueryGoogleSkuDetail " + inAppProduct);
        if (TextUtils.isEmpty(inAppProduct)) {
            callUnityFunc("onQueryGoogleSkuResult", "");
            return;
        }

        // Ids are split on commas with no trimming, so "a, b" yields "a" and " b".
        List<String> list = Arrays.asList(inAppProduct.split(","));

        // The listener may run after this method returns; a null or empty result is reported as an
        // empty string.
        sdk.queryStoreSku(this, list, new QueryStoreSkuListener() {
            @Override
            public void onResult(List<StoreSku> skusList) {

                if (skusList == null || skusList.isEmpty()) {
                    callUnityFunc("onQueryGoogleSkuResult", "");
                    return;
                }

                JSONArray jsonArray = new JSONArray();
                for (StoreSku sku : skusList) {
                    String price = sku.getPrice();
                    String productId = sku.getProductId();
                    String priceCurrencyCode = sku.getCurrency();

                    JSONObject data = new JSONObject();
                    try {
                        data.put("productId", productId);
                        data.put("price", price);
                        data.put("price_currency_code", priceCurrencyCode);
                        // Each entry is added as a JSON string, not a nested object, so the game
                        // receives an array of strings that each need parsing again; an entry
                        // whose put fails is skipped.
                        jsonArray.put(data.toString());

                    } catch (Exception ignore) {
                    }
                }

                callUnityFunc("onQueryGoogleSkuResult", jsonArray.toString());

            }
        });


    }

    public String requestAppsFlyerId() {
        return sdk.getAppsFlyerId(this);
    }

    /**
     * 返回国家信息
     */
    public String requestCountryInfo() {
        // Wraps the SDK's country info in a JSONObject and returns its text synchronously.
        return new JSONObject(sdk.getCountryInfo()).toString();
    }

    /**
     * Empty properties send an empty object; any exception, including a parse error, leads to a
     * second call with null properties rather than skipping the event.
     */
    public void requestTapDBTrackEvent(String eventName, String properties) {
        Log.d(TAG, "requestTapDBTrackEvent " + eventName + " / " + properties);
        try {
            JSONObject prop = new JSONObject();
            if (!TextUtils.isEmpty(properties)) {
                prop = new JSONObject(properties);
            }
            sdk.tapDBTrackEvent(eventName, prop);
        } catch (Exception e) {
            sdk.tapDBTrackEvent(eventName, null);
        }
    }

    public void requestTapDBRegisterStaticProperties(String propertieMap) {
        try {
            // Unlike track events, a parse failure here is only logged and nothing reaches TapDB;
            // the device and user methods below behave the same way.
            JSONObject prop = new JSONObject(propertieMap);
            sdk.tapDBRegisterStaticProperties(prop);
        } catch (Exception e) {
            Log.w(TAG, "requestTapDBRegisterStaticProperties " + e.getMessage());
        }
    }

    public void requestTapDBUnregisterStaticProperty(String key) {
        sdk.tapDBUnregisterStaticProperty(key);
    }

    public void requestTapDBClearStaticProperties() {
        sdk.tapDBClearStaticProperties();
    }

    public void requestTapDBDeviceUpdate(String propertyMap) {
        try {
            JSONObject prop = new JSONObject(propertyMap);
            sdk.tapDBDeviceUpdate(prop);
        } catch (Exception e) {
            Log.w(TAG, "tapDBDeviceUpdate " + e.getMessage());
        }
    }

    public void requestTapDBDeviceInitialize(String propertyMap) {
        try {
            JSONObject prop = new JSONObject(propertyMap);
            sdk.tapDBDeviceInitialize(prop);
        } catch (Exception e) {
            Log.w(TAG, "tapDBDeviceInitialize " + e.getMessage());
        }
    }

    public void requestTapDBDeviceAdd(String propertyMap) {
        try {
            JSONObject prop = new JSONObject(propertyMap);
            sdk.tapDBDeviceAdd(prop);
        } catch (Exception e) {
            Log.w(TAG, "tapDBDeviceAdd " + e.getMessage());
        }
    }

    public void requestTapDBUserUpdate(String propertyMap) {
        try {
            JSONObject prop = new JSONObject(propertyMap);
            sdk.tapDBUserUpdate(prop);
        } catch (Exception e) {
            Log.w(TAG, "tapDBUserUpdate " + e.getMessage());
        }
    }

    // =============== ThinkingData begin module ==============
    // 设置ThinkingData账号id
    public void requestTDLogin(String accountId) {
        // Sets the account id that ThinkingAnalytics attaches to later events.
        ThinkingAnalytics.login(accountId);
    }

    public void requestTDSetSuperProperties(String superProperties) {
        try {
            JSONObject json = new JSONObject(superProperties);
            ThinkingAnalytics.setSuperProperties(json);
        } catch (Exception e) {
            Log.w(TAG, "requestTDSetSuperProperties " + e.getMessage());
        }
    }

    /**
     * Returned directly on the game's calling thread.
     */
    public String GetThinkingDataDistinctId() {
        String id = TDAnalytics.getDistinctId();
        Log.i(TAG, "TD id: " + id);
        return id;
    }

    public String GetAppLovinCountryCode() {
        // Same country source as the ad events and the login payload.
        String countryCode = AppLovinSdk.getInstance(this).getConfiguration().getCountryCode();
        Log.i(TAG, "AppLovin country code: " + countryCode);
        return countryCode;
    }

    /**
     * 启用自动追踪，types 为按位组合的自动追踪事件类型
     */
    public void requestTDEnableAutoTrack(int types) {
        try {
            ThinkingAnalytics.enableAutoTrack(types);

        } catch (Exception e) {
            Log.w(TAG, "requestTDEnableAutoTrack " + e.getMessage());
        }
    }

    public void requestTDTrack(String eventName, String properties) {
        Log.i(TAG, "requestTDTrack, eventName: " + eventName);
        try {
            // properties must be valid JSON, as with the "{}" that doInit passes; a parse error is
            // logged and the event is dropped.
            ThinkingAnalytics.track(eventName, new JSONObject(properties));
        } catch (Exception e) {
            Log.w(TAG, "requestTDTrack " + e.getMessage());
        }
    }

    public void requestTDUserSet(String properties) {
        try {
            ThinkingAnalytics.setUserProperties(new JSONObject(properties));
        } catch (Exception e) {
            Log.w(TAG, "requestTDUserSet " + e.getMessage());
        }
    }
    public void requestSingleGameOrderFinish(final String sdkOrderId) {
        Log.d(TAG, "singleGameOrderFinish:" + sdkOrderId);
        // The SDK call runs on the UI thread; the id is declared final so the runnable can capture
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.singleGameOrderFinish(sdkOrderId);
            }
        });

    }


    // =============== ThinkingData end module ==============


    public void requestTapDBUserInitialize(String propertyMap) {
        try {
            JSONObject prop = new JSONObject(propertyMap);
            sdk.tapDBUserInitialize(prop);
        } catch (Exception e) {
            Log.w(TAG, "tapDBUserInitialize " + e.getMessage());
        }
    }

    public void requestCustomInit(String productId,
                                  String userId,
                                  String game_time,
                                  String server_name,
                                  String gamerole,
                                  String gamelevel,
                                  String game_partition,
                                  String vip_id,
                                  String serverId,
                                  String appName) {

        // Returns early when the custom service class was not found in onCreate.
        if (!haveCustomServiceSDK) {
            Log.d(TAG, "not found custom service sdk");
            return;
        }

        Log.d(TAG, "requestCustomInit");

    }

    public void requestGoChatActivity() {
        // Same guard as above; otherwise posts MSG_GO_CHAT to mHandler.
        if (!haveCustomServiceSDK) {
            Log.d(TAG, "not found custom service sdk");
            return;
        }

        Log.d(TAG, "requestGoChatActivity");
        mHandler.obtainMessage(MSG_GO_CHAT).sendToTarget();
    }

    public void aiHelpShow(String questionId, String nickName) {

    }

    public void aiHelpResetUserInfo() {

    }

    public void aiHelpUpdateUserInfo(String userId, String serverId, String nickName, String vipLevel, String level) {

    }

    public void aiHelpUpdateSDKLanguage(String language) {

    }

    public void requestTapDBUserAdd(String propertyMap) {
        try {
            JSONObject prop = new JSONObject(propertyMap);
            sdk.tapDBUserAdd(prop);
        } catch (Exception e) {
            Log.w(TAG, "tapDBUserAdd " + e.getMessage());
        }
    }


    //游戏接收回调的go的名称
    public void setUnityGameObjectName(String objectName) {
        // The name is stored first, so the replayed callbacks below can reach the game.
        gameObjectName = objectName;
        Log.d(TAG, "gameObjectName=" + gameObjectName);
        // A buffered result exists only if init finished before any name was set; it is delivered
        // once here.
        if (initState == INIT_FAILED) {
            Log.d(TAG, "onInitFailed");
            JSONObject msg = new JSONObject();
            try {
                msg.put("msg", mInitMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callUnityFunc("onInitFailed", msg.toString());
        } else if (initState == INIT_SUCCESS) {
            Log.d(TAG, "onInitSuccess");
            JSONObject msg = new JSONObject();
            callUnityFunc("onInitSuccess", msg.toString());
        }
        // Resetting means a second call with another name does not replay the init result.
        initState = INIT_DEFAULT;
    }

    /**
     * 调用unity接口方法
     * @param funcName 游戏接收回调的方法
     * @param param 数据
     */
    public void callUnityFunc(String funcName, String param) {
        // Without a target name there is nowhere to send, so the message is dropped, not queued;
        // only the init result is buffered.
        if (TextUtils.isEmpty(gameObjectName)) {
            Log.d(TAG, "gameObject is null, please set gameObject first");
            return;
        }
        Log.d(TAG, "callUnityFunc " + funcName);
        // An empty param is still sent; only this log line is skipped.
        if (!TextUtils.isEmpty(param)) {
            Log.d(TAG, "callUnityFunc param " + param);
        }
        // UnitySendMessage invokes funcName on the named game object in the Unity scene, with
        // param as its single string argument.
        UnityPlayer.UnitySendMessage(gameObjectName, funcName, param);
    }

    /**
     * 处理sdk回调
     */
    private class SampleSDKCallback implements QuickGameManager.SDKCallback {

        /**
         * Routes the login result by state code: 1 sends onLoginSuccess with user, token, guest
         * and device fields and then requests the floating button; 2 and every other code both
         * send onLoginFailed with the holder's text.
         */
        @Override
        public void onLoginFinished(final QGUserData userData, final QGUserHolder userHolder) {
            Log.d(TAG, "onLoginFinished");
            // 1: 登录成功, 2: 登录取消
            if (userHolder.getStateCode() == 1) {
                Log.d(TAG, "LOGIN_SUCCESS>uid:" + userData.getUid());
                // 获取 thinking data device id
                String deviceId = TDAnalytics.getPresetProperties().deviceId;
                Log.d(TAG, "TD Device id:" + deviceId);
                JSONObject msg = new JSONObject();
                try {
                    // The user data is stored even if a later put throws; a put failure leaves
                    // fewer fields in the message, but the message is still sent.
                    mUserData = userData;
                    msg.put("userName", userData.getUserName());
                    msg.put("userId", userData.getUid());
                    msg.put("userToken", userData.getToken());
                    msg.put("openType", userData.getOpenType());
                    msg.put("isGuest", userData.isGuest());
                    msg.put("tdDeviceId", deviceId);
                    // countryCode comes from the AppLovin configuration at login time.
                    msg.put("countryCode", AppLovinSdk.getInstance(QuickUnityPlayerProxyActivity.this).getConfiguration().getCountryCode());
                    msg.put("msg", "success");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callUnityFunc("onLoginSuccess", msg.toString());
                // Posts MSG_SHOW_FLOAT, so the floating button is requested after every successful
                // login.
                requestShowFloat();
            } else if (userHolder.getStateCode() == 2) {
                Log.d(TAG, "onLoginCancel");
                callUnityFunc("onLoginFailed", userHolder.toString());
            } else {
                Log.d(TAG, "onLoginFailed");
                callUnityFunc("onLoginFailed", userHolder.toString());
            }
        }

        @Override
        public void onLogout() {
            Log.d(TAG, "onLogoutSuccess");
            // The game receives the plain string success here, not JSON.
            callUnityFunc("onLogoutSuccess", "success");
        }

        /**
         * The game receives only productId and orderId for a subscription event.
         */
        @Override
        public void onGooglePlaySub(String productId, String googleOrderId, boolean isSubsItem, boolean isAutoRenewing) {
            Log.d(TAG, "google 订阅 回调");
            JSONObject msg = new JSONObject();
            try {
                msg.put("productId", productId);
                msg.put("orderId", googleOrderId);
                // The send sits inside the try, so a put failure means no message reaches the
                // game.
                callUnityFunc("onSubsSkuCallback", msg.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Delivers the init result right away when a game object name is known; otherwise it
         * records the result in initState, and the message in mInitMsg on failure, for
         * setUnityGameObjectName to replay.
         */
        @Override
        public void onInitFinished(final boolean isSuccess, final String msg) {
            if (isSuccess) {
                Log.d(TAG, "channelId:" + sdk.getChannelId() + "INIT_SUCCESS" + "->");
                if (!TextUtils.isEmpty(gameObjectName)) {
                    JSONObject data = new JSONObject();
                    callUnityFunc("onInitSuccess", data.toString());
                } else {
                    initState = INIT_SUCCESS;
                }
            } else {
                Log.d(TAG, "INIT_FAILED" + "->");
                if (!TextUtils.isEmpty(gameObjectName)) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("msg", msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callUnityFunc("onInitFailed", data.toString());
                } else {
                    mInitMsg = msg;
                    initState = INIT_FAILED;
                }
            }
        }
    }

    /**
     * Each payment outcome becomes a JSON message sent to the game method with the same name.
     */
    class SamplePaymentCallback implements QuickGameManager.QGPaymentCallback {
        public SamplePaymentCallback() {

        }

        /**
         * productId goes under orderId and productOrderId under orderNo; JSONObject.put with a
         * null value removes the key, so a null field is simply absent here.
         */
        @Override
        public void onPaySuccess(String productId, String productOrderId, String skuType, String extraParams) {
            Log.d(TAG, "onPaySuccess");
            JSONObject msg = new JSONObject();
            try {
                msg.put("orderId", productId);
                msg.put("orderNo", productOrderId);
                msg.put("extraParam", extraParams);
            } catch (Exception ignore) {

            }
            callUnityFunc("onPaySuccess", msg.toString());
        }

        @Override
        public void onPayFailed(String productId, String productOrderId, String extraParams) {
            Log.d(TAG, "onPayFailed");
            JSONObject msg = new JSONObject();
            try {
                // Here "" + productId turns null into the text null, so orderId is always present;
                // orderNo and extraParam are still dropped when null.
                msg.put("orderId", "" + productId);
                msg.put("orderNo", productOrderId);
                msg.put("extraParam", extraParams);
            } catch (Exception ignore) {

            }
            callUnityFunc("onPayFailed", msg.toString());
        }

        @Override
        public void onPayCancel(String productId, String productOrderId, String extraParams) {
            Log.d(TAG, "onPayCancel");
            JSONObject msg = new JSONObject();
            try {
                // Every field is prefixed with "", so all three keys appear even for null values.
                msg.put("orderId", "" + productId);
                msg.put("extraParam", "" + extraParams);
                msg.put("orderNo", "" + productOrderId);
            } catch (Exception ignore) {

            }
            callUnityFunc("onPayCancel", msg.toString());
        }
    }

    /**
     * Runs on the main thread for every code posted to mHandler; each object payload is cast back
     * to the type that the matching request method stored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOGIN:
                Log.d(TAG, "login");
                sdk.login(this);
                break;
            case MSG_LOGOUT:
                Log.d(TAG, "logout");
                sdk.logout(this);
                break;
            case MSG_PAY:
                Log.d(TAG, "pay");
                // These unchecked casts match requestPay, the only method that posts MSG_PAY.
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                QGOrderInfo orderInfo = (QGOrderInfo) map.get("orderInfo");
                QGRoleInfo roleInfo = (QGRoleInfo) map.get("roleInfo");
                sdk.pay(this, orderInfo, roleInfo, paymentCallback);
                break;
            case MSG_ROLEINFO:
                Log.d(TAG, "update role info");
                sdk.submitRoleInfo((QGRoleInfo) msg.obj);
                break;
            case MSG_SHARE:
                HashMap<String, Object> rmap = (HashMap<String, Object>) msg.obj;
                String serverId = (String) rmap.get("serverId");
                String roleId = (String) rmap.get("roleId");
                sdk.callFacebookSharePost(this, serverId, roleId);
                break;
            case MSG_USERCENTER:
                sdk.enterUserCenter(this);
                break;
            case MSG_USER_REMOVE:
                Log.d(TAG, "UserTrash");
                sdk.UserTrash(this);
                break;
            case MSG_USER_REMOVE_NOUI:
                Log.d(TAG, "UserTrash");
                sdk.UserTrashNoUI(this);
                break;
            case MSG_FREE_LOGIN:
                Log.d(TAG, "freeLogin");
                // freeLogin is always called with true.
                sdk.freeLogin(this, true);
                break;
            case MSG_GOOGLE_LOGIN:
                Log.d(TAG, "googleLogin");
                sdk.googleLogin(this);
                break;
            case MSG_FACEBOOK_LOGIN:
                Log.d(TAG, "facebookLogin");
                sdk.facebookLogin(this);
                break;
            case MSG_SHARE_URL:
                String url = (String) msg.obj;
                // A new share callback is made for each share, and it reports onShareSuccess,
                // onShareCancel or onShareFailed.
                sdk.facebookSharePost(this, url, new FacebookShareCallback());
                break;
            case MSG_SHARE_IMG:
                Bitmap bitmap = (Bitmap) msg.obj;
                sdk.facebookShareBitmap(this, bitmap, new FacebookShareCallback());
                break;
            case MSG_SHOW_FLOAT:
                Log.d(TAG, "show float");
                sdk.showFloatView(this);
                break;
            case MSG_CLOSE_FLOAT:
                Log.d(TAG, "close float");
                sdk.closeFloatView(this);
                break;
            case MSG_SHARE_INS:
                // Share calls are wrapped, so an SDK exception is logged instead of escaping the
                // handler.
                try {
                    sdk.shareToInstagram(this, (String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "shareToInstagram " + e.getMessage());
                }
                break;
            case MSG_SHARE_TIKTOK:
                try {
                    sdk.shareToTikTok(this, (String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "shareToTikTok " + e.getMessage());
                }
                break;
            case MSG_SHARE_TIKTOK2:
                try {
                    // Arrays.asList is fixed-size, so the list is copied into an ArrayList for the
                    // SDK call.
                    List<String> list = Arrays.asList(((String) msg.obj).split(","));
                    sdk.shareToTikTok(this, new ArrayList<>(list));
                } catch (Exception e) {
                    Log.e(TAG, "shareToTikTok " + e.getMessage());
                }
                break;
            case MSG_SHARE_TIKTOK3:
                try {
                    sdk.shareVideoToTiktok(this, (String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "shareToTikTok " + e.getMessage());
                }
                break;
            case MSG_BIND_USER:
                try {
                    // The bind callback is replaced before each bind request.
                    sdk.setUserBindCallback(new BindUnbindUserCallback());
                    sdk.bindUser((String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "bindUser " + e.getMessage());
                }
                break;
        }
        // Returning false lets Handler continue to its own handleMessage, which for a plain
        // Handler does nothing.
        return false;
    }

    /**
     * Returns "1" when the manifest has no meta-data bundle or the lookup throws, and the stored
     * string when it is non-empty; when the key is missing or empty, the null or empty value from
     * getString is returned as is.
     */
    public String getMeta(Context ctx, String key) {
        String result = "1";
        try {
            PackageManager pm;
            ApplicationInfo ai;
            pm = ctx.getPackageManager();
            ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                result = bundle.getString(key);
                if (!TextUtils.isEmpty(result)) {
                    Log.d(TAG, result + "");
                    return result;
                }
            } else {
                Log.d(TAG, "codeErro");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Outcomes carry no details; the game learns only success, cancel or failure, from the method
     * name alone.
     */
    private class FacebookShareCallback implements FacebookCallback<Sharer.Result> {

        /**
         * Called if the activity successfully posts the share
         *
         * @param sharerResult Result object from the result of the share
         */
        @Override
        public void onSuccess(Sharer.Result sharerResult) {

            callUnityFunc("onShareSuccess", "");
        }

        /**
         * Called if the user cancels the dialog.
         */
        @Override
        public void onCancel() {

            callUnityFunc("onShareCancel", "");
        }

        /**
         * Called if sharing fails for any reason.
         *
         * @param exception An exception indicating what went wrong.
         */
        @Override
        public void onError(FacebookException exception) {
            callUnityFunc("onShareFailed", "");
        }
    }

    /**
     * isSuccess chooses between onBindSuccess and onBindFailed, and both carry the bind info's
     * text form.
     */
    private class BindUnbindUserCallback extends QuickGameManager.QGUserBindCallback {

        @Override
        public void onBindInfoChanged(String bindId, boolean isSuccess, QGUserBindInfo qgUserBindInfo) {
            if (isSuccess) {
                callUnityFunc("onBindSuccess", qgUserBindInfo.toString());
            } else {
                callUnityFunc("onBindFailed", qgUserBindInfo.toString());
            }

        }

        @Override
        public void onexitUserCenter() {

        }
    }


    /**
     * Synchronous check the game can call; it is true only when the result equals
     * PERMISSION_GRANTED.
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
