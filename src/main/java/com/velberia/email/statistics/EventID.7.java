package com.velberia.email.statistics;

/**
 * Holds the event identifiers, grouped by feature. Every field in these nested interfaces is
 * implicitly public, static and final, and each is a compile-time constant. Its value is therefore
 * copied into every class that reads it, so after changing a value every user must be recompiled
 * or it keeps the old string.
 */
public class EventID {

    /**
     * Each String constant is the group's TAG followed by a two-character suffix. Two constants in
     * one group with the same suffix would be equal strings and could not be told apart.
     */
    public static interface WPS_ACCOUNT {
        /**
         * This TAG has no trailing underscore, so the suffix is joined straight on:
         * CLICK_WPS_ACCOUNT_LOGIN is "WPSMAIL_WPS_ACCOUNT00".
         */
        final static String TAG = "WPSMAIL_WPS_ACCOUNT";
        final static String CLICK_WPS_ACCOUNT_LOGIN = TAG + "00";
        final static String LOGIN_WPS_ACCOUNT_SUCCESS = TAG + "01";
        final static String LOGIN_WPS_ACCOUNT_FAILED = TAG + "02";
        final static String ENTER_WPS_ACCOUNT_CENTER = TAG + "03";
        final static String ENTER_WPS_CLOUD_FILE_LIST_FROM_CENTER = TAG + "04";
        final static String CLICK_WPS_ACCOUNT_LOG_OUT = TAG + "05";
        final static String WPS_ACCOUNT_LOGIN_WHEN_START = TAG + "06";
        final static String WPS_ACCOUNT_NOT_LOGIN_WHEN_START = TAG + "07";

        final static String CLICK_CLOUD_MAIL_LOGIN = TAG + "08";
        final static String CLICK_CLOUD_MAIL_LOGIN_SUCCESS = TAG + "09";
        final static String CLICK_CLOUD_MAIL_LOGIN_FAILED = TAG + "0A";
        final static String LOGIN_BY_TEL_SUCCESS = TAG + "0B";
        final static String LOGIN_BY_TEL_FAILED = TAG + "0C";
        final static String LOGIN_BY_ACCOUNT_SUCCESS = TAG + "0D";
        final static String LOGIN_BY_ACCOUNT_FAILED = TAG + "0E";


        final static String ACCOUNT_MODIFY_PICTURE = TAG + "0F";
        /**
         * The value fixes the identifier, not where the line is declared. ACCOUNT_CLICK_PICTURE is
         * "WPSMAIL_WPS_ACCOUNT12" even though it sits between the "0F" and "10" entries.
         */
        final static String ACCOUNT_CLICK_PICTURE = TAG + "12";
        final static String ACCOUNT_MODIFY_NICKNAME = TAG + "10";
        final static String ACCOUNT_MODIFY_SEX = TAG + "11";

        final static String ACCOUNT_MODIFY_HOBBY = TAG + "13";
        final static String ACCOUNT_MODIFY_ADDRESS = TAG + "14";
    }


    public static interface SWIP_BACK{
        /**
         * With the trailing underscore, FROM_CHAT_TO_MAIL_LIST is "WPSMAIL_SWIP_BACK_00".
         */
        final static String TAG = "WPSMAIL_SWIP_BACK_";
        final static String FROM_CHAT_TO_MAIL_LIST = TAG + "00";
        final static String FROM_CONVERSATION_TO_MAIL_LIST = TAG + "01";
        final static String FROM_HEAD_TO_MAIL_LIST = TAG + "02";
        final static String FROM_MAIL_LIST_TO_SELECT_FOLDER = TAG + "03";
        final static String FROM_MERGED_CONVERSATION_LIST_TO_MAIL_LIST = TAG + "04";
        final static String FROM_AD_LIST_TO_MAIL_LIST = TAG + "05";
    }

    public static interface COMBINED_ACCOUNT{
        final static String TAG = "WPSMAIL_COMBA_";
        final static String ENTER_DRAFT_FOLDER_COMBINED_ACCOUNT = TAG + "00";
        final static String EDIT_MESSAGE_DRAFT_COMBINED_ACCOUNT = TAG + "01";
        final static String SEND_MESSAGE_DRAFT_COMBINED_ACCOUNT = TAG + "02";
    }

    public static interface QQ_QUIICK_AUTH_CODE_LOGIN {
        final static String TAG = "WPSMAIL_QQ_AUTHCODE_";
        final static String ENTER_SPECIAL_QQ_LOGIN = TAG + "00";
        final static String SPECIAL_QQ_LOGIN_BUTTON_CLICKED = TAG + "01";
        final static String SPECIAL_QQ_LOGIN_BACK_NAME_PASS_ENTER = TAG + "02";
        final static String WEB_QQ_LOGIN_PROCESS_DEFAULT_PASSWORD_SUCCESS = TAG + "03";
        final static String WEB_QQ_LOGIN_PROCESS_DEFAULT_PASSWORD_FAILED = TAG + "04";
        final static String WEB_QQ_LOGIN_PROCESS_INDEPENDENT_PASSWORD_SUCCESS = TAG + "05";
        final static String WEB_QQ_LOGIN_PROCESS_INDEPENDENT_PASSWORD_FAILED = TAG + "06";
        final static String WEB_QQ_LOGIN_PROCESS_AUTH_PASSWORD_SUCCESS = TAG + "07";
        final static String WEB_QQ_LOGIN_PROCESS_AUTH_PASSWORD_FAILED = TAG + "08";
        final static String WEB_QQ_LOGIN_PROCESS_WEB_LOGIN_SUCCESS = TAG + "09";
        final static String WEB_QQ_LOGIN_PROCESS_WEB_LOGIN_FAILED = TAG + "0A";
        final static String WEB_QQ_LOGIN_PROCESS_CLICK_AGENT_CLICKED = TAG + "0B";
        final static String WEB_QQ_LOGIN_PROCESS_SEND_SMS_CLICKED = TAG + "0C";
        final static String WEB_QQ_LOGIN_PROCESS_SERVER_CONFIGURE_PAGE = TAG + "0D";
        final static String WEB_QQ_LOGIN_DOMAIN_SHOW = TAG + "0E";
        final static String WEB_QQ_LOGIN_FAILED_AUTH_CLICK = TAG + "0F";
        final static String WEB_QQ_LOGIN_PAGE_NAME_AND_PASSWD = TAG + "10";
        final static String WEB_QQ_LOGIN_PAGE_INDEPEND = TAG + "11";
        final static String ENTER_SPECIAL_QQ_LOGIN_V2 = TAG + "12";
    }


    public static interface MOB_ADS{
        /**
         * Suffixes count in hexadecimal style, so "09" is followed by "0A", and "2F" by "30".
         */
        final static String TAG = "WPSMAIL_ADS_";
        final static String ON_UNION_ADS_REQUEST = TAG + "00";
        final static String ON_UNION_ADS_REQUEST_FAIL = TAG + "01";
        final static String ON_UNION_ADS_PRESENT = TAG + "02";
        final static String ON_UNION_ADS_CLICKED = TAG + "03";
        final static String ON_UNION_ADS_SKIP_CLICKED = TAG + "04";
        final static String ON_UNION_ADS_BACK_CLICKED = TAG + "05";

        final static String ON_AGG_ADS_REQUEST = TAG + "06";
        final static String ON_AGG_ADS_REQUEST_FAIL = TAG + "07";
        final static String ON_AGG_ADS_PRESENT = TAG + "08";
        final static String ON_AGG_ADS_CLICKED = TAG + "09";
        final static String ON_AGG_ADS_SKIP_CLICKED= TAG + "0A";
        final static String ON_AGG_ADS_BACK_CLICKED= TAG + "0B";
        final static String HAVENOT_SHOWN_FOR_24_HOURS= TAG + "0C";


        final static String ON_FEED_ADS_NANREN_VIEWED = TAG + "0D";
        final static String ON_FEED_ADS_JINGDU_VIEWED = TAG + "0E";
        final static String ON_FEED_ADS_JUNSHI_VIEWED = TAG + "0F";
        final static String ON_FEED_ADS_DUANZI_VIEWED = TAG + "10";
        final static String ON_FEED_ADS_NANREN_CLICK = TAG + "11";
        final static String ON_FEED_ADS_JINGDU_CLICK = TAG + "12";
        final static String ON_FEED_ADS_JUNSHI_CLICK = TAG + "13";
        final static String ON_FEED_ADS_DUANZI_CLICK = TAG + "14";

        final static String ON_NATIVE_ADS_TOUTIAO_VIEWED = TAG + "15";
        final static String ON_NATIVE_ADS_NANREN_VIEWED = TAG + "16";
        final static String ON_NATIVE_ADS_JINGDU_VIEWED = TAG + "17";
        final static String ON_NATIVE_ADS_JUNSHI_VIEWED = TAG + "18";
        final static String ON_NATIVE_ADS_DUANZI_VIEWED = TAG + "19";
        final static String ON_NATIVE_ADS_TOUTIAO_CLICK = TAG + "1A";
        final static String ON_NATIVE_ADS_NANREN_CLICK = TAG + "1B";
        final static String ON_NATIVE_ADS_JINGDU_CLICK = TAG + "1C";
        final static String ON_NATIVE_ADS_JUNSHI_CLICK = TAG + "1D";
        final static String ON_NATIVE_ADS_DUANZI_CLICK = TAG + "1E";


        final static String ON_NATIVE_ADS_TOUTIAOLIST_VIEWED = TAG + "1F";
        final static String ON_NATIVE_ADS_NANRENLIST_VIEWED = TAG + "20";
        final static String ON_NATIVE_ADS_JINGDULIST_VIEWED = TAG + "21";
        final static String ON_NATIVE_ADS_JUNSHILIST_VIEWED = TAG + "22";
        final static String ON_NATIVE_ADS_DUANZILIST_VIEWED = TAG + "23";

        final static String ON_NATIVE_ADS_TOUTIAOLIST_CLICK = TAG + "24";
        final static String ON_NATIVE_ADS_NANRENLIST_CLICK = TAG + "25";
        final static String ON_NATIVE_ADS_JINGDULIST_CLICK = TAG + "26";
        final static String ON_NATIVE_ADS_JUNSHILIST_CLICK = TAG + "27";
        final static String ON_NATIVE_ADS_DUANZILIST_CLICK = TAG + "28";

        final static String ON_AGG_ADD_SKIP_CLICKED_GOTO_VIP = TAG + "29";
        final static String ON_AGG_ADD_SKIP_CLICKED_GOTO_LOGIN = TAG + "2A";
        final static String ON_AGG_ADD_SKIP_CLICKED_TO_BUY_VIP = TAG + "2B";
        final static String ON_AGG_ADD_SKIP_CLICKED_PAY_SUCCESS = TAG + "2C";
        final static String ON_AGG_ADD_SKIP_CLICKED_PAY_FAILED = TAG + "2D";
        final static String DOWNLOAD_WPS_CALENDAR_SUCCESS = TAG + "2E";
        final static String INSTALL_WPS_CALENDAR_SUCCESS = TAG + "2F";
        final static String UPLOAD_WPS_CALENDAR_SUCCESS = TAG + "30";
    }


    public static interface TYPE3_APP_DISTRIBUTE_POSITION {
        /**
         * No underscore here either, so AD_AND_NOTICE_MAIL_LIST_TOP is "WPSMAIL_APP_RCMD_POS00".
         */
        final static String TAG = "WPSMAIL_APP_RCMD_POS";
        final static String  AD_AND_NOTICE_MAIL_LIST_TOP= TAG + "00";
        final static String  AD_AND_NOTICE_MAIL_TEXT_BOTTOM= TAG + "01";
    }

    public static interface OEM_GIONEE_DISCOVERY {
        /**
         * No underscore, so CLICK_DISCOVERY_ENTRANCE is "WPSMAIL_GIONEE_DISCOVERY00".
         */
        final static String TAG = "WPSMAIL_GIONEE_DISCOVERY";
        final static String CLICK_DISCOVERY_ENTRANCE = TAG + "00";
        final static String CLICK_DISCOVERY_ENTRANCE_NUM = TAG + "01";
        final static String EXIT_DISCOVERY = TAG + "02";
    }

    public static interface GMAIL_OAUTH_AND_PROXY {
        final static String TAG = "WPSMAIL_GMAIL_OP_";
        final static String WEB_OAUTH_FAILED_BY_CONNECTION_TIME_OUT = TAG + "00";
        final static String WEB_OAUTH_FAILED_BY_PROXY_CONNNECTION_FAILED = TAG + "01";
        final static String WEB_OAUTH_FAILED_BY_OTHER_ERROR = TAG + "02";
        final static String WEB_OAUTH_FAILED_BY_REQUEST_TOKEN_REJECTED = TAG + "03";
        final static String WEB_OAUTH_FAILED_BY_REQUEST_TOKEN_FAILED_OTHER_ERROR = TAG + "04";
        final static String WEB_OAUTH_SUCCESS_IN_LOGIN = TAG + "05";
        final static String WEB_OAUTH_FAILED_IN_LOGIN = TAG + "06";
        final static String WEB_OAUTH_CANCELLED_IN_LOGIN = TAG + "07";
        final static String GMAIL_HTTP_PROXY_ERROR_BY_PARSE_LOCAL_CONFIG_EXCEPTION = TAG + "08";
        final static String GMAIL_WEB_PROXY_ERROR_BY_PARSE_LOCAL_CONFIG_EXCEPTION = TAG + "09";
        final static String GMAIL_HTTP_PROXY_ERROR_BY_FETCH_FROM_SERVER_FAILED = TAG + "0A";
        final static String GMAIL_WEB_PROXY_ERROR_BY_FETCH_FROM_SERVER_FAILED = TAG + "0B";
        final static String OPEN_GMAIL_PROXY_IN_ACCOUNT_SEVER_SETUP_ACTIVITY = TAG + "0C";
        final static String NOT_OPEN_GMAIL_PROXY_IN_ACCOUNT_SEVER_SETUP_ACTIVITY = TAG + "0D";
        final static String WEB_OAUTH_FROM_ACCOUNT_SERVER_SETUP_ACTIVITY = TAG + "0E";
        final static String WEB_OAUTH_SUCCESS_IN_ACCOUNT_SERVER_SETUP_ACTIVITY = TAG + "0F";
        final static String WEB_OAUTH_FAILED_IN_ACCOUNT_SERVER_SETUP_ACTIVITY = TAG + "10";
        final static String WEB_OAUTH_CANCELLED_IN_ACCOUNT_SERVER_SETUP_ACTIVITY = TAG + "11";
        final static String OPEN_GMAIL_PROXY_IN_ACCOUNT_CHECKING_SETTING_FRAGMENT = TAG + "12";
        final static String NOT_OPEN_GMAIL_PROXY_IN_ACCOUNT_CHECKING_SETTING_FRAGMENT = TAG + "13";
        final static String RECERT_GMAIL_IN_ACCOUNT_CHECKING_SETTING_FRAGMENT = TAG + "14";
        final static String GMAIL_AUTH_FAILED_IN_SYNCING = TAG + "15";
        final static String CLICK_NORMAL_GMAIL_PROXY_BUTTON_TO_BUY_VIP = TAG + "16";
        final static String CLICK_NORMAL_GMAIL_PROXY_BUTTON_PAY_SUCCESS = TAG + "17";
        final static String CLICK_NORMAL_GMAIL_PROXY_BUTTON_PAY_FAILED = TAG + "18";
    /**
     * This value is "WPSMAIL_GMAIL_OP_21" wherever the line is placed. Suffixes are plain text, so
     * "19", "1A", "20" and "21" are four distinct strings.
     */
    final static String WEB_GMAIL_LOGIN_DOMAIN_SHOW = TAG + "21";
        final static String CLICK_GMAIL_LOGIN_WITHOUT_PROXY = TAG + "19";

        final static String CLICK_GMAIL_LOGIN_USE_PROXY = TAG + "20";
        final static String WEB_OAUTH_GMAIL_SHOW = TAG + "1A";
    }

    public static interface OutLook_OAUTH {
        /**
         * Several names repeat those in GMAIL_OAUTH_AND_PROXY with the same suffixes, but the
         * different TAG keeps the strings apart. WEB_OAUTH_FAILED_IN_LOGIN is
         * "WPSMAIL_OUTLOOK_OP_06" here and "WPSMAIL_GMAIL_OP_06" there. Callers must qualify the
         * name with the interface to pick the right one.
         */
        final static String TAG = "WPSMAIL_OUTLOOK_OP_";
        final static String WEB_OAUTH_FAILED_BY_CONNECTION_TIME_OUT = TAG + "00";
        final static String WEB_OAUTH_FAILED_BY_PROXY_CONNNECTION_FAILED = TAG + "01";
        final static String WEB_OAUTH_FAILED_BY_OTHER_ERROR = TAG + "02";
        final static String WEB_OAUTH_FAILED_BY_REQUEST_TOKEN_REJECTED = TAG + "03";
        final static String WEB_OAUTH_FAILED_BY_REQUEST_TOKEN_FAILED_OTHER_ERROR = TAG + "04";
        final static String WEB_OAUTH_FAILED_IN_LOGIN = TAG + "06";
        final static String WEB_OAUTH_CANCELLED_IN_LOGIN = TAG + "07";

        final static String WEB_OAUTH_FROM_ACCOUNT_SERVER_SETUP_ACTIVITY = TAG + "08";
    }

    public static interface USER_CAMPAIGN_INFO {
        final static String TAG = "WPSMAIL_CAMPAIGN_";
        final static String ENTER_CAMPAIGN_PAGE = TAG + "00";
        final static String EXIT_CAMPAIGN_PAGE = TAG + "01";
        final static String CLICK_CAMPAIGN_BUTTON = TAG + "02";
        final static String CLICK_BIND_ACCOUNT_SUCCESS = TAG + "03";
        final static String CLICK_SHARE_TO_FRIEND_CIRCLE_BUTTON = TAG + "04";
        final static String CLICK_SHARE_TO_FRIEND_BUTTON = TAG + "05";
        final static String CLICK_PROMOTION_INLOGIN = TAG + "06";
        final static String CLICK_PROMOTION_INCONVERSATIONLIST = TAG + "07";
        final static String CLICK_PROMOTION_SUCESS_SHARE = TAG + "08";
        final static String REQUEST_PROMOTION_SUCCESS = TAG + "09";
        final static String CLICK_PROMOTION_FAILURE_SHARE = TAG + "0A";
        final static String PROMOTION_SWITCH_ON = TAG + "0B";
        final static String SHOW_PROMOTION_ITEM = TAG + "0C";
        final static String CLICK_PROMOTION_BODY_JOIN_ACTIVITY = TAG + "0D";
        final static String CLICK_PROMOTION_QUICK_BUTTON_JOIN_ACTIVITY = TAG + "0E";
    }

    /**
     * Unlike the other groups, these are int codes, not strings.
     */
    public static interface OTHER_EXCEPTION_TYPE {
        final static int DELETE_LAST_ACCOUNT_TYPE = 1000;
        /**
         * Each code is derived from the one before, so changing the base or inserting a line in
         * the chain renumbers every later code. As written the deletion codes are 1000, 1001 and
         * 1002.
         */
        final static int DELETE_NOT_LAST_ACCOUNT_TYPE = DELETE_LAST_ACCOUNT_TYPE + 1;

        final static int DELETE_EVERY_ACCOUNT_REASONS_TYPE = DELETE_NOT_LAST_ACCOUNT_TYPE + 1;

        /**
         * This is a separate run with its own base: ADS_SPLASH_TYPE_KMAIL is 2001 and
         * ADS_SPLASH_TYPE_TENCENT is 2002. The deletion run can grow by up to 997 more codes
         * before it reaches 2000, after which the two runs would start to collide.
         */
        final static int ADS_SPLASH_TYPE_KMAIL = 2001;
        final static int ADS_SPLASH_TYPE_TENCENT = ADS_SPLASH_TYPE_KMAIL + 1;


    }

}
