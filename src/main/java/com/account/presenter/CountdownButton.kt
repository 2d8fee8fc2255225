package com.account.presenter

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button

/** A send-code button: clicks go to listener; start() disables it and counts down once a second. */
class CountdownButton(private val button: Button, listener: View.OnClickListener) {
    private val handler = Handler(Looper.getMainLooper())
    private var label: CharSequence = button.text
    private var left = 0

    private val tick = object : Runnable {
        override fun run() {
            if (left <= 0) {
                reset()
                return
            }
            button.text = "$label ($left)"
            left--
            handler.postDelayed(this, 1000)
        }
    }

    init {
        button.setOnClickListener(listener)
    }

    fun start(label: String, seconds: Int = 60) {
        stop()
        this.label = label
        left = seconds
        button.isEnabled = false
        tick.run()
    }

    /** Stops the countdown and gives the button back its label and click. */
    fun reset() {
        stop()
        button.text = label
        button.isEnabled = true
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }
}
