package com.torrora.android.sdk.mvp;

import android.os.Bundle;

import com.torrora.android.sdk.base.BaseActivity;
import com.torrora.core.MvpPresenter;

public abstract class MvpBaseActivity<P extends MvpPresenter> extends BaseActivity {

    protected MvpPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so a subclass's onCreate has the presenter once its super
        // call returns.
        presenter = createPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    protected abstract MvpPresenter createPresenter();
}
