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

    void onResume();

    void onPause();

    void loadAccountConfig(final String localEmail, WpsProvider accountInfo2, WpsProvider oldAccountInfo);

    void showError(String error, String description);

    void destroy();

    boolean isLoading();

    void fillCredentials(String userName, String password, boolean isClearWebView);

    void start();

    void stop();
}
