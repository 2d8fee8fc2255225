/*
 * Gives activities a presenter: onCreate builds it through createPresenter after the base setup,
 * and onDestroy forwards the destroy event to it.
 */
package com.torrora.android.sdk.mvp;

import android.os.Bundle;

import com.torrora.android.sdk.base.BaseActivity;
import com.account.presenter.BasePresenter;

public abstract class MvpBaseActivity<P extends BasePresenter<?>> extends BaseActivity {

    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // createPresenter may return null, so the destroy call is guarded.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    protected abstract P createPresenter();
}
