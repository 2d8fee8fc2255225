package com.account.presenter;

/**
 * Result of a third-party sign-in (Google, Apple, Facebook, QooApp, ...). Parameters carry no
 * nullability annotation, so Kotlin implementers may declare them as String or String?.
 */
public interface LoginCallback {
    void onSuccess(String uid, String name, String token, String refreshToken, String openType);

    void onCancel(String openType);

    void onError(String openType, String message);

    default void onLogout() {
    }
}
