package com.android.email.activity.setup;

public final class QQLoginConstants {
    // the qq mail login script file name
    public static final String QQ_MAIL_LOGIN_PAGE_SCRIPT = "qq_login.js";

    // the qq mail login page url
    public static final String QQ_MAIL_LOGIN_PAGE = "https://ui.ptlogin2.qq.com/cgi-bin"
            + "/login?style=9&appid=APP_ID_PLACEHOLDER&s_url=https://wap.mail.qq.com/login/login?auth_type=3"
            + "&daid=4&hln_css=https://mail.qq.com/zh_CN/htmledition/images/logo/qqmail/qqmail_logo_default_200h.png"
            + "&low_login=1";

    // js asset domain
    public static final String ASSETS_DOMAIN = "appassets.qq.com";

    // timer duration 2 seconds
    public static final int TIMER_DURATION = 2000;

    // qq mail auth code page script
    public static final String AUTH_CODE_PAGE_SCRIPT = "qq_auth_code.js";

    // qq mail account setting page script
    public static final String SETTINGS_PAGE_SCRIPT = "qq_account_settings.js";

    // the beginning of the qq mail settings url
    public static final String EMAIL_MANAGE_PAGE_BASE_URL =
            "https://wx.mail.qq.com/mgr/authcodemgr";

    // the end of the qq mail account setting url
    public static final String ACCOUNT_SETTINGS_PAGE_END_URL =
            "#/setting";

    // qq mail main page url
    public static final String WAP_MAIL_HOME_URL = "https://wap.mail.qq.com/home/index";

    // qq mail login page url
    public static final String WAP_MAIL_LOGIN_URL = WAP_MAIL_HOME_URL + "?nocheck=true/#/twiceLogin";

    // ----------------- top bar step -------------------
    // reload the login page
    public static final int RELOAD_LOGIN_PAGE = 0;

    // js has been inject
    public static final int IMAP_PAGE_LOADED = 1;

    // IMAP page
    public static final int IMAP_PAGE_JS_LOADED = 2;

    // wait to get auth code
    public static final int WAIT_TO_GET_AUTH_CODE = 3;

    // send sms screen is showing
    public static final int SEND_SMS_SHOWING = 4;

    // auth code is being got
    public static final int AUTH_CODE_GETTING = 5;

    // restore after a failed load: hide the top bar and show the web view.
    public static final int SHOW_RESOURCE_LOAD_FAILED_SHOW_TOP_BAR = -1;

    // if resource is load failed
    public static final int SHOW_RESOURCE_LOAD_FAILED = 6;

    // step error, show the send sms screen
    public static final int STEP_ERROR = 7;

    // ---------------------------------------------- //

    // qq mail address
    public static final String QQ_MAIL_ADDRESS = "@qq.com";
}
