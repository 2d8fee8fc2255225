/*
 * Holds process-wide payment state in one lazily built instance: the pay-type list parsed from
 * JSON, extra and first-type strings, a card-with-unit flag read from saved data at construction,
 * and a close callback. startPay runs the inherited order setup first and then opens
 * PayStartActivity from the caller's activity. Custom button clicks are routed by id, and SKU
 * detail queries are passed to StoreSkuHelper.
 */
package com.torrora.android.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.http.bean.PayType;
import com.torrora.android.sdk.listener.PayCloseCallback;
import com.torrora.android.sdk.listener.QueryGoogleSkuV5Listener;
import com.torrora.android.sdk.listener.QueryStoreSkuListener;
import com.torrora.android.sdk.pay.activity.PayStartActivity;
import com.account.presenter.SdkUtils;
import com.torrora.core.PayBase;
import com.torrora.core.StoreSkuHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayManager extends PayBase {

    /**
     * volatile makes the instance written under the lock in getInstance visible to threads that
     * take the unlocked fast path.
     */
    private static volatile PayManager instance;

    public String payExtra = "";
    public String firstPayType = "";
    public List<PayType> payTypes = new ArrayList<>();

    public boolean cardWithUnit = false;
    public PayCloseCallback closeCallback;

    private PayManager() {
        // The flag is read only once, when the instance is built, from SDKImpl's context, so later
        // changes to the stored value are not seen here.
        cardWithUnit = SdkUtils.getBoolData(SDKImpl.getInstance().getContext(), "CardWithUnit");
    }

    public void init(Context context) {
    }

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists; the
     * second stops two threads that both saw null from each building one.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    public void parsePayTypes(String json) {
        // Null or empty input leaves the current list as it is; otherwise the whole list is
        // replaced, not merged.
        if (!TextUtils.isEmpty(json)) {
            // The anonymous TypeToken subclass keeps the generic List<PayType> type, which Gson
            // needs to build PayType elements.
            Type listType = new TypeToken<List<PayType>>() {
            }.getType();
            payTypes = new Gson().fromJson(json, listType);
        }
    }

    @Override
    public void startPay(Activity activity, QGOrderInfo qgOrderInfo, QGRoleInfo qgRoleInfo) {
        // The inherited startPay runs with the order and role before the pay screen is launched.
        super.startPay(activity, qgOrderInfo, qgRoleInfo);
        Log.d("GSPayManager", "payment start");
        PayStartActivity.Launcher.launch(activity);
    }

    public void setPayCloseCallback(PayCloseCallback payCloseCallback) {
        closeCallback = payCloseCallback;
    }

    public void onCustomButtonClick(String customButtonId, Activity activity, Map data) {
        // Only the first user-center button id is handled, and other ids do nothing; a switch on a
        // String calls hashCode, so a null id throws NullPointerException.
        switch (customButtonId) {
            case "user_center_custom_btn1":
                // The "view" entry must be a View, or the cast throws ClassCastException.
                if (data != null && data.get("view") != null) {
                    showUserCenterView(activity, (View) data.get("view"));
                }
                break;
        }
    }

    private void showUserCenterView(Activity activity, View containerView) {

    }

    public void queryStoreSkus(List skuList, QueryGoogleSkuV5Listener listener) {
    }

    public void queryGoogleSkus(List skuList, QueryGoogleSkuV5Listener listener) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void querySkuDetails(Activity activity, List skuList,
                                QueryStoreSkuListener queryStoreSkuListener) {
        // Forwards the activity, list and listener unchanged to the shared StoreSkuHelper.
        StoreSkuHelper.INSTANCE.querySkuDetails(activity, skuList, queryStoreSkuListener);
    }
}
