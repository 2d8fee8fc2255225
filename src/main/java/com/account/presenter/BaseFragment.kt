package com.account.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment<V,P:BasePresenter<V>> : BaseFragmentV2() {

    protected lateinit var mPresenter: BasePresenter<V>

    protected abstract fun createPresenter():BasePresenter<V>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A new presenter is created on every view creation. onDestroy releases it only if a view
        // was ever created.
        mPresenter = createPresenter()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::mPresenter.isInitialized) mPresenter.onDestroy()
    }
}
