// Stand-in for Firebase Authentication's OAuthProvider (builder with provider id and scopes).
package com.google.firebase.auth;

import java.util.List;

public class OAuthProvider {
    private OAuthProvider() {
    }

    public static Builder newBuilder(String providerId) {
        return new Builder();
    }

    public static class Builder {
        Builder() {
        }

        public Builder setScopes(List<String> scopes) {
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider();
        }
    }
}
