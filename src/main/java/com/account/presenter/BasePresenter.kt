package com.account.presenter

/**
 * Holds the view until onDestroy; callbacks that arrive later find it null.
 */
abstract class BasePresenter<V>(view: V) {
    var view: V? = view

    fun view(): V? = view

    open fun onDestroy() {
        view = null
    }
}
