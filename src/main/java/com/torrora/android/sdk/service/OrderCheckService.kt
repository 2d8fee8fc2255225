/*
 * A started service that runs a PayManager order check when UserSession has both a userId and a
 * token, and otherwise stops at once. It also stops itself when a CloseServiceEvent is posted on
 * the default EventBus, which it is registered with from onCreate to onDestroy.
 */
package com.torrora.android.sdk.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.account.presenter.UserSession
import com.torrora.android.sdk.pay.PayManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderCheckService : Service() {

    /**
     * Binding is not supported, so clients can only start it.
     */
    override fun onBind(intent: Intent): IBinder? {
        Log.d("GSOrderCheckService", "onBind")
        return null
    }

    /**
     * Delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseServiceEvent(event: CloseServiceEvent) {
        stopSelf()
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("GSOrderCheckService", "onCreate")
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        Log.d("GSOrderCheckService", "onDestroy")
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("GSOrderCheckService", "onStartCommand ")
        // If either value is missing, the service stops without checking orders.
        if (null == UserSession.userId || null == UserSession.token) {
            stopSelf()
        } else {
            PayManager.getInstance().checkOrder(this)
        }
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * Marker event with no data, used only to trigger stopSelf.
     */
    class CloseServiceEvent

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            // If the service is already running, Android calls onStartCommand again, so each
            // launch can start another order check.
            context.startService(Intent(context.applicationContext, OrderCheckService::class.java))
        }
    }
}
