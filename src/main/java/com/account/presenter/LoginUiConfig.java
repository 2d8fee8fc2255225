package com.account.presenter;

/**
 * Switches of the login screens (and the few SDK behaviours that read them). One instance, reached
 * by getInstance(), get() or current(); the game or a test may change its fields before login.
 */
public final class LoginUiConfig {
    private static final LoginUiConfig INSTANCE = new LoginUiConfig();

    public static LoginUiConfig getInstance() {
        return INSTANCE;
    }

    public static LoginUiConfig get() {
        return INSTANCE;
    }

    public static LoginUiConfig current() {
        return INSTANCE;
    }

    /** Start page choice (DefaultLoginRouter): phone page, the provider page, or the e-mail page. */
    public boolean isPhoneLoginEnabled = false;
    public boolean facebookLoginEnabled = true;
    public boolean isEmailLoginEnabled = true;
    public boolean googleLoginEnabled = true;

    /** A saved token logs in directly; false asks through AutoLoginDialog first. */
    public boolean useTokenLogin = true;
    public boolean useCompactLayout = false;
    public boolean showLogoImage = false;
    public boolean hideIgnoreBox = false;
    public boolean hideEmailBind = false;
    public boolean isFloatMenuEnabled = true;
    public boolean disableAdvertisingId = false;
    public boolean skipNotificationRequest = false;
    public boolean skipSandboxOrder = false;

    /** No auto-login with a saved token: the login page always shows. */
    public boolean noAutoLogin = false;
    /** Shows the agreement row on the login page; unchecked, it blocks every login button. */
    public boolean showLoginServicesAndPrivacyPolicy = false;
    public boolean showFacebookLargeBtn = false;

    public boolean isFacebookLoginEnabled() {
        return facebookLoginEnabled;
    }

    public boolean noAutoLogin() {
        return noAutoLogin;
    }

    public boolean showLoginServicesAndPrivacyPolicy() {
        return showLoginServicesAndPrivacyPolicy;
    }

    public boolean showFacebookLargeBtn() {
        return showFacebookLargeBtn;
    }
}
