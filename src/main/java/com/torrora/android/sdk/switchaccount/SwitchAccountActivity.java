/*
 * Runs the account-switch flow for a user who is already signed in: onCreate shows the login page,
 * and later steps swap login, register and password-reset pages into one container, each swap
 * pushed on the back stack. Page callbacks call presenter methods, and the presenter reports back
 * through the LoginView methods, which clear the loading state and either show an error or move
 * the flow on. A login whose user id differs from the current one replaces the saved session and
 * reports the new user to the switch listener; cancelling reports a cancel. Both outcomes close
 * the activity.
 */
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
import com.gamecore.internal.ThirdLoginManager;
import com.torrelia.npqo.CommittingSuccessDialog;
import com.account.presenter.BaseFragment2;
import com.account.presenter.BaseLoginFragment;
import com.account.presenter.DefaultLoginRouter;
import com.account.presenter.InviteCodeEvent;
import com.account.presenter.ListenerHolder;
import com.account.presenter.LoginFlowCallback;
import com.account.presenter.LoginFragment;
import com.account.presenter.LoginPresenter;
import com.account.presenter.RegisterFragment;
import com.account.presenter.ResetOneFragment;
import com.account.presenter.ResetPasswordFragment;
import com.torrelia.npqo.ToastHelper;
import com.account.presenter.LoginStats;
import com.account.presenter.UserSession;

import org.json.JSONObject;

/**
 * Switch-account screen. It hosts the login and password-reset fragments in qg_main_content and
 * reports the outcome to the switch listener held by ListenerHolder.
 */
public class SwitchAccountActivity extends MvpBaseActivity<LoginPresenter> implements LoginPresenter.LoginView, LoginFlowCallback {
    /**
     * The getters look pages up by these tags to reuse one already held by the fragment manager
     * instead of building another.
     */
    private final String loginTag = "TAG_Login";
    private final String resetOneTag = "TAG_Reset_ONE";
    private final String resetTwoTag = "TAG_Reset_TWO";

    /**
     * Overwritten by every getResetTwoFragment call, so it holds the page that was last looked up
     * or built.
     */
    private ResetPasswordFragment resetTwoFragment;

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SwitchAccountActivity.class);
        activity.startActivity(intent);
    }

    private void applyBackground() {
        // getIdentifier returns 0 when the app package has no drawable named sdk_login_bg, and in
        // that case the layout keeps its own background.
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
        // Without a signed-in user the layout is shown with no page and no custom background; the
        // presenter already exists because the base onCreate ran first.
        if (!UserSession.isLoggedIn()) {
            Log.w("GSSwitchAccountAct", "now is not logged in");
            return;
        }
        applyBackground();
        // The first page is also added to the back stack, so the stack holds one entry for each
        // page shown.
        switchFragment(getLoginFragment(), loginTag);
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the page now in qg_main_content, not to pages further down the back
        // stack.
        Fragment fragment = getCurrentFragment();
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        // Any loading indicator is dismissed each time the screen stops, before the base onStop
        // runs.
        dismissLoading();
        super.onStop();
    }

    public BaseFragment2 getLoginFragment() {
        // Reuses a page already registered under loginTag; only a newly built LoginFragment gets
        // attach(this), so a reused one keeps the host it was attached to before.
        BaseLoginFragment loginFragment = (BaseLoginFragment) getSupportFragmentManager().findFragmentByTag(loginTag);
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            loginFragment.attach(this);
        }
        return loginFragment;
    }

    public ResetPasswordFragment getResetTwoFragment() {
        // Like the other getters it reuses the tagged page when present, and it also stores the
        // result in the resetTwoFragment field.
        resetTwoFragment = (ResetPasswordFragment) getSupportFragmentManager().findFragmentByTag(resetTwoTag);
        if (resetTwoFragment == null) {
            resetTwoFragment = new ResetPasswordFragment();
        }
        return resetTwoFragment;
    }

    public BaseFragment2 getResetOneFragment() {
        ResetOneFragment resetOneFragment = (ResetOneFragment) getSupportFragmentManager().findFragmentByTag(resetOneTag);
        if (resetOneFragment == null) {
            resetOneFragment = new ResetOneFragment();
        }
        return resetOneFragment;
    }

    @Override
    public void goBack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void exitLogin() {
        // Pops at most one page, and only when more than one is stacked, before tracking the
        // cancel, telling the switch listener if one is set, and closing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
        LoginStats.INSTANCE.trackSwitchCancel();
        if (ListenerHolder.getSwitchListener() != null) {
            ListenerHolder.getSwitchListener().onSwitchCancelled();
        }
        finish();
    }

    @Override
    public void showMessage(String error) {
        ToastHelper.INSTANCE.showToast(this, error);
    }

    public void enterGame() {
        Log.d("GSSwitchAccountAct", "enterGame");
        String account = presenter.getUserId();
        // When the new id matches the signed-in user the switch is refused: the session is kept,
        // the login_failed event is posted, the presenter's response is set to null, and the
        // screen stays open.
        if (account.equals(UserSession.getUserData().getUid())) {
            Log.d("GSSwitchAccountAct", "The new user is the current user");
            showToast(R.string.gs_login_msg_user_has_logged);
            EventBus.getDefault().post(new InviteCodeEvent("action.login_failed"));
            presenter.setResponse((JSONObject) null);
            LoginStats.INSTANCE.trackError("The user has logged in");
            return;
        }
        // The old user and provider sign-in are cleared before the new login state is saved, so the listener
        // receives the new user's info.
        UserSession.clear();
        ThirdLoginManager.logout();
        presenter.saveUserData();
        LoginStats.INSTANCE.trackSwitchSuccess();
        if (ListenerHolder.getSwitchListener() != null) {
            ListenerHolder.getSwitchListener().onSwitchSuccess(UserSession.getUserData());
        }
        finish();
    }

    private void loginRole() {
        Log.d("GSSwitchAccountAct", "loginRole");
        // Both login success paths come through here; loading is dismissed with a delay, then
        // enterGame runs the account check.
        dismissLoadingDelayed();
        enterGame();
    }

    @Override
    public void loginWithPassword(String account, String password) {
        showLoading(getString(R.string.gs_common_msg_logging_in));
        presenter.loginByName(account, password);
    }

    @Override
    public void onAccountLoginSuccess() {
        Log.d("GSSwitchAccountAct", "account login success");
        loginRole();
    }

    @Override
    public void onError(String reason) {
        dismissLoadingDelayed();
        Log.w("GSSwitchAccountAct", "account login fail " + reason);
        ToastHelper.INSTANCE.showToast(this, reason);
        EventBus.getDefault().post(new InviteCodeEvent("action.login_failed"));
    }

    @Override
    public void sendVerifyCode(String account, int codeType) {
        showLoading();
        presenter.sendEmailCode(account, codeType);
    }

    @Override
    public void checkVerifyCode(String account, String code) {
        showLoading("");
        presenter.verifyCode(account, code);
    }

    @Override
    public void goToLogin() {
        // Unlike getLoginFragment, this always builds a fresh start page from DefaultLoginRouter
        // and registers it under loginTag, so later getLoginFragment calls find it.
        BaseLoginFragment fragment = DefaultLoginRouter.INSTANCE.createStartPage();
        fragment.attach(this);
        switchFragment(fragment, loginTag);
    }

    @Override
    public void loginWithThird(String uid, String userName, String accessToken, String appToken, String openType) {
        showLoading(getString(R.string.gs_common_msg_logging_in));
        presenter.loginByOtherSdk(openType, uid, userName, accessToken, appToken);
    }

    public void switchFragment(Fragment fragment, String tag) {
        Log.d("GSSwitchAccountAct", fragment.getClass().getName());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // replace takes the current page out of the container, and because the transaction is
        // added to the back stack, popBackStack in goBack brings that page back.
        ft.replace(R.id.qg_main_content, fragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        try {
            // commitAllowingStateLoss lets the swap run even after the activity state is saved,
            // where commit would throw; the change may then be lost if the activity is restored.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("GSSwitchAccountAct", "commit fragment ex " + e.getMessage());
        }
    }

    @Override
    public void onEmailCodeSent(final String account, int codeType) {
        dismissLoadingDelayed();
        EventBus.getDefault().post(new InviteCodeEvent("send_code.success"));
        // Code type 2 only shows the sent dialog, 4 belongs to the reset flow, and any other type
        // gets just the event and the delayed dismiss.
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
                    // A resend while the second reset page is showing only shows the dialog;
                    // otherwise closing the dialog opens that page with the account as its email.
                    if (getCurrentFragment() instanceof ResetPasswordFragment) {
                        CommittingSuccessDialog.newInstance().show(getSupportFragmentManager(), getString(R.string.gs_common_msg_send_code_successful));
                    } else {
                        dismissLoading();
                        CommittingSuccessDialog.newInstance().showWithListener(getSupportFragmentManager(), getString(R.string.gs_common_msg_send_code_successful), new CommittingSuccessDialog.DismissListener() {
                            @Override
                            public void onDismissed() {
                                // The lookup happens when the dialog is dismissed, so a page
                                // already tagged resetTwoTag is reused instead of building a new
                                // one.
                                resetTwoFragment = getResetTwoFragment();
                                resetTwoFragment.setEmail(account);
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
    public void onEmailCodeFailed(String account, int type, String message) {
        dismissLoadingDelayed();
        // The failure message is sent with the event as well as shown in the toast.
        EventBus.getDefault().post(new InviteCodeEvent("send_code.failed", message));
        ToastHelper.INSTANCE.showToast(this, message);
    }

    @Override
    public void goToResetPassword() {
        switchFragment(getResetOneFragment(), resetOneTag);
    }

    public void onPrepared() {

    }

    public void onCleared() {

    }

    @Override
    public void resetPassword(String account, String code, String newPassword) {
        showLoading(getString(R.string.gs_common_msg_committing));
        presenter.resetPasswordByEmail(account, code, newPassword);
    }

    @Override
    public void onAutoLoginFailed(String msg) {
        // A failed auto-login is handled like any other login error: delayed dismiss, log entry,
        // toast and login_failed event.
        onError(msg);
    }

    @Override
    public void loginAsGuest() {
        showLoading("");
        presenter.registerVisitor();
    }

    @Override
    public void register(String email, String password, String inviteCode, String referrer) {
        showLoading(getString(R.string.gs_common_msg_committing));
        presenter.register(email, password, inviteCode, referrer);
    }

    @Override
    public void goToRegister() {
        // A new register page is built on every call and tagged TAG_Register, a tag that no getter
        // in this class looks up.
        switchFragment(RegisterFragment.Companion.newInstance(), "TAG_Register");
    }

    @Override
    public void onLoginSuccess() {
        loginRole();
    }

    @Override
    public void onLoginCancel() {
        // Cancelling a sign-in only shows a toast; the screen stays open and the switch listener
        // is not told.
        showToast(R.string.gs_login_msg_login_cancel);
    }

    @Override
    public void submitInviteCode(String inviteCode) {
        // The code goes straight to the presenter, with no loading shown first.
        presenter.submitInviteCode(inviteCode);
    }
}
