/*
 * Holds shared string keys used as extra names for accounts, folders, search filters, signatures,
 * locale, widget and calendar launches, and user interaction. It also defines the search filter
 * values, the account protocol names, and web addresses for login help and account security pages.
 */
package com.norvavio.multiwindow.utils;

public class Constants {
    public static final String URI_NOTIFY_UI = "notifyUI";
    public static final String URL = "url_web";
    /**
     * Help pages come as a plain address and a _DARK address that differs only in its dark-theme
     * path or page.
     */
    public static final String HOW_TO_LOGIN_ICLOUD_URL = "https://help.example/icloud-help-page/index.html";
    public static final String HOW_TO_LOGIN_ICLOUD_URL_DARK = "https://help.example/icloud-help-page/index.html#/dark";
    public static final String QQ_LOGIN_HELPER_URL = "https://static.example/qq/login-help.html";
    public static final String QQ_LOGIN_HELPER_URL_DARK = "https://static.example/qq/dark.html";
    public static final String URI_PARAM_IDS = "ids";
    /**
     * Holds fixed addresses of external password-reset and two-step verification pages; the last
     * of them ends in a bare '?' with no parameters.
     */
    public static final String DOMAIN_URL_139 = "https://mail.10086.cn/default.html?type=reset";
    public static final String DOMAIN_URL_OUTLOOK = "https://account.live.com/proofs/EnableTfa";
    public static final String DOMAIN_URL_SOHU = "https://h5.passport.sohu.com/app/forgetPassword/1";
    public static final String DOMAIN_URL_189 = "https://e.189.cn/getPassword.do?";
    public static final String IS_FROM_CALENDAR = "is_from_calendar";
    public static final String CALENDAR_INTENT = "skip_email";
    public static final String SYNC_CONTACT_CHECK = "sync_contact_check";
    public static final String SYNC_CALENDAR_CHECK = "sync_calendar_check";
    public static final String IS_WIDGET = "is_widget";
    public static final String ACCOUNT_ID = "account_id_flag";
    public static final String EMAIL_ADDRESS = "email_address";
    public static final String ACCOUNT = "account";
    public static final String FOLDER_ID = "folder_id";
    public static final String FOLDER_NAME = "folder_name";
    public static String SEARCH_FILTER_TYPE ="search_filter_type";
    public static final String SEARCH_FILTER_ALL = "all";
    public static final String SEARCH_FILTER_SUBJECT = "subject";
    public static final String SEARCH_FILTER_TO = "to";
    public static final String SEARCH_FILTER_FROM = "from";
    public static final String SIGNATURE_SAVED = "signature_saved";
    public static final String SIGNATURE = "signature";
    public static final String SIGNATURE_TEXT = "signature_text";
    public static final String SIGNATURE_BUNDLE = "signature_bundle";
    public static final String LOCALE = "locale";
    public static final String LOCALE_CHANGE = "locale_change";
    public static final String ACTIONBAR_TITLE_TEXT = "actionbar_title_text";
    public static final String CIRCLE_TIMES = "circle_times";
    public static final String POP3 = "pop3";
    public static final String EMAIL = "email";
    public static final String EAS = "eas";

    public static final String KEY_USER_INTERACTION = "user_interaction";
}
