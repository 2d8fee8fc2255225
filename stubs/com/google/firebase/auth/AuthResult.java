// Stand-in for Firebase Authentication's AuthResult (the signed-in user and provider profile).
package com.google.firebase.auth;

public class AuthResult {
    private final AdditionalUserInfo additionalUserInfo;
    private final FirebaseUser user;

    AuthResult(AdditionalUserInfo additionalUserInfo, FirebaseUser user) {
        this.additionalUserInfo = additionalUserInfo;
        this.user = user;
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return additionalUserInfo;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
