/*
 * Sends a periodic heartbeat request on the main-thread Handler. start schedules a self-repeating
 * Runnable that posts to the online endpoint every 60 seconds. pause and resume only flip a flag
 * that skips the request, and stop cancels the pending run.
 */
package com.account.presenter

import android.os.Handler
import android.os.Looper
import android.util.Log
import org.json.JSONObject

object HeartBeatHelper {
    private var paused: Boolean = false
    val handler: Handler = Handler(Looper.getMainLooper())

    private val heartBeatRunnable: Runnable = object : Runnable {
        override fun run() {
            sendHeartBeat()
            // Rescheduling happens even while paused, so resume takes effect at the next tick
            // without another call to start.
            handler.postDelayed(this, 60000L)
        }
    }

    /** 发送心跳  */
    private fun sendHeartBeat() {
        if (paused) {
            return
        }
        post("/v1/auth/asyUonline", null, HeartBeatCallback())
    }

    /** 停止心跳  */
    fun stop() {
        handler.removeCallbacks(heartBeatRunnable)
    }

    /** 暂停心跳  */
    fun pause() {
        paused = true
    }

    /** 恢复心跳  */
    fun resume() {
        paused = false
    }

    /** 开始心跳  */
    fun start() {
        handler.postDelayed(heartBeatRunnable, 60000L)
    }

    private class HeartBeatCallback : ApiCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            Log.d("GSHeartBeatHelper", "success")
        }

        override fun onFailed(error: ApiError) {
            Log.w("GSHeartBeatHelper", error.message ?: "onFailed")
        }
    }
}
