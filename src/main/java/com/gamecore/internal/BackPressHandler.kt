package com.gamecore.internal

/** Back-press hand-off: BaseActivity asks a listener activity first. */
object BackPressHandler {
    interface BackPressListener {
        /** True when the press was consumed. */
        fun onBackPressedHandled(): Boolean
    }
}
