// Stand-in for Firebase Authentication's FirebaseUser (display name only).
package com.google.firebase.auth;

public class FirebaseUser {
    private final String displayName;

    FirebaseUser(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
