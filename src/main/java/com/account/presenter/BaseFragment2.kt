package com.account.presenter

import androidx.fragment.app.Fragment

/** Base of the login screens: a back-press hook and the host as flowCallback. */
abstract class BaseFragment2 : Fragment() {
    /** Set by attach(); otherwise the hosting activity when it is a LoginFlowCallback. */
    var flowCallback: LoginFlowCallback? = null
        get() = field ?: activity as? LoginFlowCallback

    /** Returns true when the page handled the back press itself. */
    open fun onBackPressed(): Boolean = false
}
