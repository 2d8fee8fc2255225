// Stand-in for the Facebook SDK's LoginManager (Facebook login).
// A login answers cancelled by default; only a test's call to nextLogin makes one succeed.
package com.facebook.login;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static AccessToken next;
    private FacebookCallback<LoginResult> callback;

    /** Test hook: the next login succeeds as this Facebook user with this token. */
    public static void nextLogin(String userId, String token) {
        next = new AccessToken(token, userId);
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, CallbackManager callbackManager,
                                         Collection<String> permissions) {
        answer();
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        answer();
    }

    private void answer() {
        AccessToken token = next;
        next = null;
        if (callback == null) {
            return;
        }
        if (token == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult(token));
        }
    }
}
