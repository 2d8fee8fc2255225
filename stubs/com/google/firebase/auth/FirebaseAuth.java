// Stand-in for Firebase Authentication's FirebaseAuth (provider sign-in, used for Apple sign-in).
// By default every sign-in answers cancelled; only a test's call to nextSignIn makes one succeed.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static AuthResult next;

    /** Test hook: the next provider sign-in succeeds with this user ("sub" claim and display name). */
    public static void nextSignIn(String sub, String displayName) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("sub", sub);
        next = new AuthResult(new AdditionalUserInfo(profile), new FirebaseUser(displayName));
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** No sign-in is ever left pending in the stand-in. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        AuthResult result = next;
        next = null;
        if (result == null) {
            return Tasks.forException(new Exception("The web operation was canceled by the user."));
        }
        return Tasks.forResult(result);
    }
}
