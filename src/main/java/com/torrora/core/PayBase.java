package com.torrora.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.account.presenter.ApiCallback;
import com.account.presenter.ApiError;
import com.account.presenter.HttpClient;
import com.account.presenter.InviteCodeEvent;
import com.google.gson.Gson;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.service.OrderCheckService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Set;

/**
 * The order being paid, and the store of orders created on the backend but not yet delivered to
 * the game (kept across starts; OrderCheckService asks the backend about them again). Java because
 * Kotlin callers read the current order both as getOrderInfo() and as .orderInfo.
 */
public abstract class PayBase {
    private static final String TAG = "GSPayBase";

    private QGOrderInfo orderInfo = new QGOrderInfo();
    private QGRoleInfo roleInfo = new QGRoleInfo();

    public void startPay(Activity activity, QGOrderInfo qgOrderInfo, QGRoleInfo qgRoleInfo) {
        orderInfo = qgOrderInfo;
        roleInfo = qgRoleInfo;
    }

    public QGOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public QGRoleInfo getRoleInfo() {
        return roleInfo;
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("qg_pay_orders", Context.MODE_PRIVATE);
    }

    private static SharedPreferences store() {
        return store(SDKImpl.getInstance().getContext());
    }

    /** Keeps the current order under the backend's order number until it is delivered. */
    public void saveOrderNo(String orderNo) {
        store().edit().putString(orderNo, new Gson().toJson(orderInfo)).apply();
    }

    public void removeOrderNo(String orderNo) {
        store().edit().remove(orderNo).apply();
    }

    public QGOrderInfo findOrderInfo(String orderNo) {
        String json = store().getString(orderNo, null);
        return json == null ? null : new Gson().fromJson(json, QGOrderInfo.class);
    }

    /**
     * Asks the backend about every stored order. A paid one goes to GameSdkEventHandler as
     * action.check_pay_success (which tells the game and removes it); a finished one is removed;
     * an unpaid one stays. When all answers are in, OrderCheckService is told to stop.
     */
    public void checkOrder(Context context) {
        Set<String> orderNos = store(context).getAll().keySet();
        final int[] left = {orderNos.size()};
        if (left[0] == 0) {
            EventBus.getDefault().post(new OrderCheckService.CloseServiceEvent());
            return;
        }
        for (final String orderNo : orderNos) {
            HttpClient.post("/v1/pay/checkOrder", Collections.singletonMap("orderNo", orderNo), new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    JSONObject data = result.optJSONObject("data");
                    int status = data == null ? 0 : data.optInt("status");
                    Log.d(TAG, "checkOrder " + orderNo + " status " + status);
                    if (status == 1) {
                        EventBus.getDefault().post(new InviteCodeEvent("action.check_pay_success", null, orderNo));
                    } else if (status == 2) {
                        removeOrderNo(orderNo);
                    }
                    if (--left[0] == 0) EventBus.getDefault().post(new OrderCheckService.CloseServiceEvent());
                }

                @Override
                public void onFailed(ApiError error) {
                    Log.w(TAG, "checkOrder " + orderNo + " " + error.getMessage());
                    if (--left[0] == 0) EventBus.getDefault().post(new OrderCheckService.CloseServiceEvent());
                }
            });
        }
    }
}
