package com.velberia.email.activity.setup;

import com.velberia.emailcommon.WpsProvider;

public interface WebViewAction {

    /**
     * Interface fields are implicitly public static final, but the array elements themselves can
     * still be reassigned.
     */
    String qqDomains[] = {
            "qq.com", "vip.qq.com", "foxmail.com"
    };

    String outlookDomains[] = {
            "outlook.com", "hotmail.com", "live.com", "live.cn"
    };

    String neteaseDomains[] = {
            "163.com", "126.com", "yeah.net"
    };

    default void onResume() {
    }

    default void onPause() {
    }

    default void loadAccountConfig(final String localEmail, WpsProvider accountInfo2, WpsProvider oldAccountInfo) {
    }

    default void showError(String error, String description) {
    }

    void destroy();

    default boolean isLoading() {
        return false;
    }

    default void fillCredentials(String userName, String password, boolean isClearWebView) {
    }

    default void start() {
    }

    default void stop() {
    }

    /*
     * What the sign-in activity (OAuthAuthenticationActivity) asks of the page it hosts: the page is set up with the
     * provider and address, goes back in its history, starts the token request of a code, and is handed the
     * servers found for the address. A page that holds no such step does nothing (start, stop, setProvider, finish).
     */
    void init(String provider, String emailAddress, boolean fromAddAccount, boolean isFromBill, boolean isWithoutProxy);

    boolean canGoBack();

    void goBack();

    boolean isAccountAdded();

    void initLoader(String emailAddress, String authCode);

    default void setProvider(String emailAddress, com.android.emailcommon.VendorPolicyLoader.Provider incoming,
            com.android.emailcommon.VendorPolicyLoader.Provider outgoing) {
    }

    default String getMail() {
        return null;
    }

    default void finish() {
    }
}
