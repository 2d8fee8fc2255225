package com.torrora.android.sdk.switchaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.mvp.MvpBaseActivity;
import com.torrora.core.CacheManager;
import com.torrelia.npqo.CommittingSuccessDialog;
import com.torrora.core.EventMessage;
import com.torrora.core.FragmentFactory;
import com.torrora.core.LoginActionListener;
import com.torrora.core.LoginFragment;
import com.torrora.core.LoginFragmentBase;
import com.torrora.core.ResetOneFragment;
import com.torrora.core.ResetTwoFragment;
import com.torrora.core.SwitchAccountCallback;
import com.torrora.core.SwitchAccountPresenter;
import com.torrora.core.SwitchFragment;
import com.torrora.core.SwitchListenerHolder;
import com.torrelia.npqo.ToastHelper;
import com.torrora.core.TrackerHelper;
import com.torrora.core.UserManager;

import org.json.JSONObject;

/**
 * Switch-account screen. It hosts the login and password-reset fragments in qg_main_content and
 * reports the outcome to the listener held by SwitchListenerHolder.
 */
public class SwitchAccountActivity extends MvpBaseActivity<SwitchAccountPresenter> implements SwitchAccountPresenter.View, LoginActionListener, SwitchAccountCallback {
    private final String loginTag = "TAG_Login";
    private final String resetOneTag = "TAG_Reset_ONE";
    private final String resetTwoTag = "TAG_Reset_TWO";

    private ResetTwoFragment resetTwoFragment;

    /**
     * Whatever fragment occupies qg_main_content, or null if none has been added.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SwitchAccountActivity.class);
        activity.startActivity(intent);
    }

    private void applyBackground() {
        // Looked up by name at runtime, so the drawable is optional. Id 0 means it is absent and
        // the layout's own background stays.
        int resourceId = getResources().getIdentifier("sdk_login_bg", "drawable", getPackageName());
        if (resourceId != 0) {
            View target = findViewById(R.id.ll_bg);
            target.setBackgroundResource(resourceId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_activity_main);
        // Without a logged-in user only the layout is set. No background is applied and no login
        // fragment is shown.
        if (!UserManager.INSTANCE.isLoggedIn()) {
            Log.w("GSSwitchAccountAct", "now is not logged in");
            return;
        }
        applyBackground();
        switchFragment(getLoginFragment(), loginTag);
    }

    @Override
    public SwitchAccountPresenter createPresenter() {
        return new SwitchAccountPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getCurrentFragment();
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        // Dismissed before super.onStop so no loading indicator remains while the screen is
        // hidden.
        dismissLoading();
        super.onStop();
    }

    public SwitchFragment getLoginFragment() {
        // Reuses a fragment already registered under loginTag. Only a newly created one gets this
        // activity as its listener.
        LoginFragmentBase loginFragment = (LoginFragmentBase) getSupportFragmentManager().findFragmentByTag(loginTag);
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            loginFragment.setListener(this);
        }
        return loginFragment;
    }

    public ResetTwoFragment getResetTwoFragment() {
        // Also stores the result in the field used by the reset dialog's dismiss callback.
        resetTwoFragment = (ResetTwoFragment) getSupportFragmentManager().findFragmentByTag(resetTwoTag);
        if (resetTwoFragment == null) {
            resetTwoFragment = new ResetTwoFragment();
        }
        return resetTwoFragment;
    }

    public SwitchFragment getResetOneFragment() {
        ResetOneFragment resetOneFragment = (ResetOneFragment) getSupportFragmentManager().findFragmentByTag(resetOneTag);
        if (resetOneFragment == null) {
            resetOneFragment = new ResetOneFragment();
        }
        return resetOneFragment;
    }

    @Override
    public void onBackToPrevious() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCancel() {
        // Pops only when more than one entry exists, keeping the first fragment; the activity
        // finishes either way.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
        TrackerHelper.INSTANCE.trackSwitchCancel();
        if (SwitchListenerHolder.INSTANCE.getListener() != null) {
            SwitchListenerHolder.INSTANCE.getListener().onSwitchCancelled();
        }
        finish();
    }

    @Override
    public void showErrorToast(String error) {
        ToastHelper.INSTANCE.showToast(this, error);
    }

    public void enterGame() {
        Log.d("GSSwitchAccountAct", "enterGame");
        String account = ((SwitchAccountPresenter) presenter).getAccount();
        UserManager userInstance = UserManager.INSTANCE;
        // Logging in as the current uid counts as a failure. A login_failed event is posted and
        // the presenter is given a null result, and the activity stays open.
        if (account.equals(userInstance.getCurrentUser().getUid())) {
            Log.d("GSSwitchAccountAct", "The new user is the current user");
            showToast(R.string.gs_login_msg_user_has_logged);
            EventBus.getDefault().post(new EventMessage("action.login_failed"));
            ((SwitchAccountPresenter) presenter).onLoginSuccess((JSONObject) null);
            TrackerHelper.INSTANCE.trackError("The user has logged in");
            return;
        }
        // The old user and cache are cleared before the new login state is saved, so the listener
        // receives the new user's info.
        userInstance.clearUser();
        CacheManager.INSTANCE.clearCache();
        ((SwitchAccountPresenter) presenter).saveLoginState();
        TrackerHelper.INSTANCE.trackSwitchSuccess();
        if (SwitchListenerHolder.INSTANCE.getListener() != null) {
            SwitchListenerHolder.INSTANCE.getListener().onSwitchSuccess(userInstance.getUserInfo());
        }
        finish();
    }

    private void loginRole() {
        Log.d("GSSwitchAccountAct", "loginRole");
        // Delayed dismissal first; enterGame may then finish the activity.
        dismissLoadingDelayed();
        enterGame();
    }

    @Override
    public void onAccountLogin(String account, String password) {
        showLoading(getString(R.string.gs_common_msg_logging_in));
        ((SwitchAccountPresenter) presenter).accountLogin(account, password);
    }

    @Override
    public void onAccountLoginSuccess() {
        Log.d("GSSwitchAccountAct", "account login success");
        loginRole();
    }

    @Override
    public void onAccountLoginFail(String reason) {
        dismissLoadingDelayed();
        Log.w("GSSwitchAccountAct", "account login fail " + reason);
        ToastHelper.INSTANCE.showToast(this, reason);
        EventBus.getDefault().post(new EventMessage("action.login_failed"));
    }

    @Override
    public void onCodeLogin(String account, int codeType) {
        showLoading();
        ((SwitchAccountPresenter) presenter).codeLogin(account, codeType);
    }

    @Override
    public void onRetry() {
        showLoading("");
        ((SwitchAccountPresenter) presenter).resendCode();
    }

    @Override
    public void onSwitchToLogin(int currentTab) {
        LoginFragmentBase fragment = FragmentFactory.INSTANCE.createLoginFragment();
        fragment.setListener(this);
        switchFragment(fragment, loginTag);
    }

    @Override
    public void onLoginWithDetails(String token, String type, String userName, String userEmail, String userPhone) {
        showLoading(getString(R.string.gs_common_msg_logging_in));
        ((SwitchAccountPresenter) presenter).loginWithDetails(userPhone, token, type, userName, userEmail);
    }

    public void switchFragment(Fragment fragment, String tag) {
        Log.d("GSSwitchAccountAct", fragment.getClass().getName());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // Each switch replaces the content and adds a back-stack entry, so popBackStack returns to
        // the previous fragment.
        ft.replace(R.id.qg_main_content, fragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        try {
            // Allowing state loss lets callbacks that arrive after onSaveInstanceState still
            // switch; any other commit error is only logged.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("GSSwitchAccountAct", "commit fragment ex " + e.getMessage());
        }
    }

    @Override
    public void onSendCodeSuccess(final String account, int codeType) {
        dismissLoadingDelayed();
        EventBus.getDefault().post(new EventMessage("send_code.success"));
        // Type 2 only shows a success dialog and type 4 drives the reset flow. Any other type just
        // dismisses loading and posts the event.
        switch (codeType) {
            case 2:
                try {
                    dismissLoading();
                    CommittingSuccessDialog.newInstance().show(getSupportFragmentManager(), getString(R.string.gs_common_msg_send_code_successful));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.INSTANCE.showToast(this, e.getMessage());
                }

                break;
            case 4:
                // continues to the second reset step unless it is already shown
                try {
                    // Already on step two, as after a resend, so the dialog is shown without
                    // navigating.
                    if (getCurrentFragment() instanceof ResetTwoFragment) {
                        CommittingSuccessDialog.newInstance().show(getSupportFragmentManager(), getString(R.string.gs_common_msg_send_code_successful));
                    } else {
                        dismissLoading();
                        CommittingSuccessDialog.newInstance().showWithListener(getSupportFragmentManager(), getString(R.string.gs_common_msg_send_code_successful), new CommittingSuccessDialog.DismissListener() {
                            @Override
                            public void onDismissed() {
                                // Navigation waits until the dialog is dismissed. The account
                                // passed in is handed to step two.
                                resetTwoFragment = getResetTwoFragment();
                                resetTwoFragment.setAccount(account);
                                switchFragment(resetTwoFragment, resetTwoTag);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.INSTANCE.showToast(this, e.getMessage());
                }
                break;
        }
    }

    @Override
    public void onSendCodeFailed(String account, int type, String message) {
        dismissLoadingDelayed();
        // The event carries the failure message along with the toast.
        EventBus.getDefault().post(new EventMessage("send_code.failed", message));
        ToastHelper.INSTANCE.showToast(this, message);
    }

    @Override
    public void showResetOne() {
        switchFragment(getResetOneFragment(), resetOneTag);
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onCommit(String account, String newPassword, String code) {
        showLoading(getString(R.string.gs_common_msg_committing));
        ((SwitchAccountPresenter) presenter).commit(account, newPassword, code);
    }
}
