package com.velberia.email.statistics;

/**
 * Groups the statistics event ID strings by feature, one nested interface per feature. Every ID is
 * a compile-time constant, so javac copies the literal into each class that uses it. Changing a
 * value takes effect only where callers are recompiled.
 */
public class EventID {
    /**
     * Fields of an interface are public, static and final whether or not they say so. Each ID is
     * TAG plus a two-character suffix. For example, TAG + "0A" gives "WPSMAIL_H5_VIP_0A".
     */
    public interface H5_VIP{
        /**
         * Shared prefix for every ID in this interface. Editing it renames all of them at once, so
         * events recorded before and after the change no longer carry the same names.
         */
        static final String TAG = "WPSMAIL_H5_VIP_";
        /**
         * No two constants in this interface share a suffix. A reused suffix would give two events
         * the same string, and their counts could not be told apart. Check the whole list,
         * including the entries at the end, before picking a new one.
         */
        static final String H5_VIP_MY_ORDER = TAG + "00";
        static final String H5_VIP_BAN_1 = TAG + "01";
        static final String H5_VIP_BAN_2 = TAG + "02";
        static final String H5_VIP_BAN_3 = TAG + "03";
        static final String H5_VIP_BAN_4 = TAG + "04";

        static final String H5_VIP_MAIL_PACKAGE = TAG + "05";
        static final String H5_VIP_MAIL_PACKAGE_CONTRCT = TAG + "06";
        static final String H5_VIP_MAIL_BTN = TAG + "07";
        static final String H5_VIP_WPS_PACKAGE = TAG + "08";
        static final String H5_VIP_WPS_BTN = TAG + "09";

        static final String H5_VIP_WPS_SERVICE_ITEM = TAG + "0A";
        static final String H5_VIP_WPS_OPTION_ONE = TAG + "0B";
        static final String H5_VIP_WPS_OPTION_TWO = TAG + "0C";
        static final String H5_VIP_WPS_OPTION_THREE = TAG + "0D";
        static final String H5_VIP_WPS_OPTION_FOUR = TAG + "0E";

        static final String H5_VIP_PAY_ALI = TAG + "10";
        static final String H5_VIP_PAY_WX = TAG + "11";
        static final String H5_VIP_CONFIRM_PAY = TAG + "12";
        static final String H5_VIP_MAIL_PACKAGE_BTN = TAG + "15";
        static final String H5_VIP_WPS_PACKAGE_BTN = TAG + "16";
        static final String H5_VIP_PAG_SUCCESS_ONE = TAG + "17";
        static final String H5_VIP_PAG_SUCCESS_TWO = TAG + "18";
        static final String H5_VIP_SUCCESS_PAY_ALI = TAG + "19";
        static final String H5_VIP_SUCCESS_PAY_WX = TAG + "1A";
        static final String H5_VIP_FAIL_PAY_ALI = TAG + "1B";
        static final String H5_VIP_FAIL_PAY_WX = TAG + "1C";
        static final String H5_VIP_WPS_CREATE = TAG + "1E";

        static final String H5_VIP_PDF_LONG_CLICK = TAG + "20";
        static final String H5_VIP_PDF_SAVE_CLICK = TAG + "21";
        static final String H5_VIP_PDF_GO_BUY = TAG + "22";
        static final String H5_VIP_PDF_NO_SIGN = TAG + "23";
        static final String H5_VIP_PDF_CREATE = TAG + "24";
        static final String H5_VIP_PDF_PAYSUCCESS = TAG + "25";
        static final String H5_VIP_PDF_PAYFAIL = TAG + "26";

        static final String H5_VIP_PRIVILEGE_CARD_SUCCESS = TAG + "27";
        static final String H5_VIP_WPS_CARD_SUCCESS = TAG + "28";
        static final String H5_VIP_PRIVILEGE_CARD_FAIL = TAG + "29";
        static final String H5_VIP_WPS_CARD_FAIL = TAG + "2A";
        /**
         * The suffix, not the declaration order, is what is reported. Here 2D is declared before
         * 2C, and further down 31 comes before 30.
         */
        static final String OPEN_VIP_PRIVILEGE_CARD_SUCCESS = TAG + "2B";
        static final String OPEN_VIP_WPS_CARD_SUCCESS = TAG + "2D";
        static final String OPEN_VIP_PRIVILEGE_CARD_FAIL = TAG + "2C";
        static final String OPEN_VIP_WPS_CARD_FAIL = TAG + "2E";
        static final String VIP_SLIDE_TO_PRIVILEGE_CARD_SUCCESSS = TAG + "2F";
        static final String VIP_SLIDE_TO_WPS_CARD_SUCCESSS = TAG + "31";
        static final String VIP_SLIDE_TO_PRIVILEGE_CARD_FAIL = TAG + "30";
        static final String VIP_SLIDE_TO_WPS_CARD_FAIL = TAG + "32";

        static final String PERCHASE_VIP_IN_SETTINGS_PRIVILEGE_CARD_SUCCESS = TAG + "33";
        static final String PERCHASE_VIP_IN_SETTINGS_PRIVILEGE_CARD_FAIL = TAG + "34";
        static final String PERCHASE_VIP_IN_SETTINGS_WPS_CARD_SUCCESS = TAG + "35";
        static final String PERCHASE_VIP_IN_SETTINGS_WPS_CARD_FAIL = TAG + "36";
        static final String PERCHASE_VIP_IN_FILTERS_PRIVILEGE_CARD_SUCCESS = TAG + "37";
        static final String PERCHASE_OPEN_VIP_IN_PRIVILEGE_CARD_FAIL = TAG + "38";
        static final String PERCHASE_OPEN_VIP_IN_WPS_CARD_SUCCESS = TAG + "39";
        static final String PERCHASE_OPEN_VIP_IN_WPS_CARD_FAIL = TAG + "3A";
        static final String PERCHASE_VIP_IN_DIALOG_PRIVILEGE_CARD_SUCCESS = TAG + "3B";
        static final String PERCHASE_OPEN_VIP_IN_DIALOG_PRIVILEGE_CARD_FAIL = TAG + "3C";
        static final String PERCHASE_OPEN_VIP_IN_DIALOG_WPS_CARD_SUCCESS = TAG + "3D";
        static final String PERCHASE_OPEN_VIP_IN_DIALOG_WPS_CARD_FAIL = TAG + "3E";


        static final String ON_AGG_ADD_SKIP_CLICKED_PRIVILEGE_CARD_SUCCESS = TAG + "3F";
        static final String ON_AGG_ADD_SKIP_CLICKED_PRIVILEGE_CARD_FAIL = TAG + "40";
        static final String ON_AGG_ADD_SKIP_CLICKED_WPS_CARD_SUCCESS = TAG + "41";
        static final String ON_AGG_ADD_SKIP_CLICKED_WPS_CARD_FAIL = TAG +"42";

        static final String VIP_WEB_SKIP_PAY_PRIVILEGE_CARD_SUCCESS = TAG + "43";
        static final String VIP_WEB_SKIP_PAY_PRIVILEGE_CARD_FAIL = TAG + "44";
        static final String VIP_WEB_SKIP_PAY_WPS_CARD_SUCCESS = TAG + "45";
        static final String VIP_WEB_SKIP_PAY_WPS_CARD_FAIL = TAG + "46";

        static final String VIP_DUIBA_MEMBER_CENTER_PRIVILEGE_CARD_SUCCESS = TAG + "47";
        static final String VIP_DUIBA_MEMBER_CENTER_PRIVILEGE_CARD_FAIL = TAG + "48";
        static final String VIP_DUIBA_MEMBER_CENTER_WPS_CARD_SUCCESS = TAG + "49";
        /**
         * Suffixes run up to 50 here, and the next group starts at 5A. Any new suffix must be
         * compared against every existing string.
         */
        static final String VIP_DUIBA_MEMBER_CENTER_WPS_CARD_FAIL = TAG + "50";

        static final String VIP_DUIBA_MAIL_MAIL_PRIVILEGE_CARD_SUCCESS = TAG + "5A";
        static final String VIP_DUIBA_MAIL_MAIL_PRIVILEGE_CARD_FAIL = TAG + "5B";
        static final String VIP_DUIBA_MAIL_MAIL_WPS_CARD_SUCCESS = TAG + "5C";
        static final String VIP_DUIBA_MAIL_MAIL_WPS_CARD_FAIL = TAG + "5D";

        static final String VIP_DUIBA_START_PRIVILEGE_CARD_SUCCESS = TAG + "5E";
        static final String VIP_DUIBA_START_PRIVILEGE_CARD_FAIL = TAG + "5F";
        static final String VIP_DUIBA_START_WPS_CARD_SUCCESS = TAG + "60";
        static final String VIP_DUIBA_START_WPS_CARD_FAIL = TAG + "61";

        static final String ENCRYPT_ENTER_PRIVILEGE_CARD_SUCCESS = TAG + "62";
        static final String ENCRYPT_VIP_PRIVILEGE_CARD_FAIL = TAG + "63";
        static final String ENCRYPT_VIP_WPS_CARD_SUCCESS = TAG + "64";
        static final String ENCRYPT_VIP_WPS_CARD_FAIL = TAG + "65";

        static final String CLICK_NORMAL_GMAIL_PROXY_BUTTON_PRIVILEGE_CARD_SUCCESS = TAG + "66";
        static final String CLICK_NORMAL_GMAIL_PROXY_BUTTON_PRIVILEGE_CARD_FAIL = TAG + "67";
        static final String CLICK_NORMAL_GMAIL_PROXY_BUTTON_WPS_CARD_SUCCESS = TAG + "68";
        static final String CLICK_NORMAL_GMAIL_PROXY_BUTTON_WPS_CARD_FAIL = TAG + "69";

        static final String VIP_DUIBA_FAKE_MAIL_PRIVILEGE_CARD_SUCCESS = TAG + "6A";
        static final String VIP_DUIBA_FAKE_MAIL_PRIVILEGE_CARD_FAIL = TAG + "6B";
        static final String VIP_DUIBA_FAKE_MAIL_WPS_CARD_SUCCESS = TAG + "6C";
        static final String VIP_DUIBA_FAKE_MAIL_WPS_CARD_FAIL = TAG + "6D";

        static final String H5_VIP_PDF_PRIVILEGE_CARD_SUCCESS = TAG + "6E";
        static final String H5_VIP_PDF_PRIVILEGE_CARD_FAIL = TAG + "6F";
        static final String H5_VIP_PDF_WPS_CARD_SUCCESS = TAG + "70";
        static final String H5_VIP_PDF_WPS_CARD_FAiL = TAG + "71";

        static final String H5_VIP_GIFT_SUCCESS_LIST = TAG + "72";
        static final String H5_VIP_GIFT_SUCCESS_LOGIN = TAG + "73";
        static final String H5_VIP_WPS_PAY_SUCCESS = TAG + "74";
        static final String H5_VIP_EMAIL_PAY_SUCCESS = TAG + "75";

        static final String H5_VIP_SKIN_PRIVILEGE_CARD_SUCCESS = TAG + "76";
        static final String H5_VIP_SKIN_PRIVILEGE_CARD_FAIL = TAG + "77";
        static final String H5_VIP_SKIN_WPS_CARD_SUCCESS = TAG + "78";
        static final String H5_VIP_SKIN_WPS_CARD_FAiL = TAG + "79";

        static final String H5_VIP_PAY_TYPE = TAG + "OF";


        /**
         * Declared apart from the others, these fill the 1D, 13 and 14 suffixes left open in the
         * blocks above.
         */
        static final String H5_VIP_CENTER_CREATE = TAG + "1D";

        /**
         * 点击加载更多
         */
        static final String H5_VIP_LOAD_MORE = TAG + "13";

        static final String H5_VIP_RELOAD = TAG + "14";
    }

    /**
     * Event IDs for the womail flow. There are thirteen entries with suffixes 00 through 0C, each
     * used once, declared out of suffix order.
     */
    public interface WoMail {
        /**
         * The prefix is mixed case, so for example TAG + "0A" gives "WPSMAIL_womail_0A". Keep the
         * exact case when matching these strings elsewhere.
         */
        static final String TAG = "WPSMAIL_womail_";
        static final String WOMAIL_CLCIK_AGREE_AUTO_REGISTER = TAG + "05";
        static final String WOMAIL_SEND_CODE_FAIL = TAG + "09";
        static final String WOMAIL_CODE_LOGIN_FAIL = TAG + "0B";
        static final String WOMAIL_CODE_LOGIN_SUCCESS = TAG + "0A";
        static final String WOMAIL_GET_PHONENUMBER_FAIL = TAG + "07";
        static final String WOMAIL_GET_PHONENUMBER_SUCCESS = TAG + "06";
        static final String WOMAIL_SEND_CODE_SUCCESS = TAG + "08";
        static final String WOMIAL_CLICK_CANCEL_AUTO_REGISTER = TAG + "04";
        static final String WOMIAL_CLICK_GUIDE_BLACK_BUTTON = TAG + "01";
        static final String WOMIAL_CLICK_GUIDE_BUTTON = TAG + "02";
        static final String WOMIAL_CLICK_SEND_VERIFY_CODE_BUTTON = TAG + "0C";
        static final String WOMIAL_SHOW_AUTO_REGISTER = TAG + "03";
        static final String WOMIAL_SHOW_GUIDE_BLACK_BUTTON = TAG + "00";
    }

    /**
     * Event IDs for skins. Suffixes run without gaps from 00 to 1A in declaration order, so the
     * next free one is 1B.
     */
    public interface SKIN {
        static final String TAG = "WPSMAIL_SKIN_";
        static final String SKIN_ENTRY_SLIDE = TAG + "00";
        static final String SKIN_ENTRY_MALL = TAG + "01";

        static final String SKIN_ITEM_MALL = TAG + "02";
        static final String SKIN_ITEM_LIST = TAG + "03";
        static final String SKIN_ITEM_OWN = TAG + "04";
        static final String SKIN_DETAIL_CREATE = TAG + "05";
        static final String SKIN_ACTIONBAR_OWN = TAG + "06";
        static final String SKIN_ACTIONBAR_RESTORE = TAG + "07";
        static final String SKIN_DETAIL_DOWLOAD = TAG + "08";
        static final String SKIN_DETAIL_USE = TAG + "09";
        static final String SKIN_DETAIL_VIPFREE = TAG + "0A";
        static final String SKIN_DETAIL_EXCHANGE = TAG + "0B";
        static final String SKIN_DETAIL_USEFREE= TAG + "0C";
        static final String SKIN_DETAIL_IMAGE = TAG + "0D";

        /**
         * The eight item-click IDs are numbered consecutively, 0E through 15, one per position
         * from ONE to EIGHT.
         */
        static final String SKIN_ITEM_CLICK_ONE = TAG + "0E";
        static final String SKIN_ITEM_CLICK_TWO = TAG + "0F";
        static final String SKIN_ITEM_CLICK_THREE = TAG + "10";
        static final String SKIN_ITEM_CLICK_FOUR = TAG + "11";
        static final String SKIN_ITEM_CLICK_FIVE = TAG + "12";
        static final String SKIN_ITEM_CLICK_SIX = TAG + "13";
        static final String SKIN_ITEM_CLICK_SEVEN = TAG + "14";
        static final String SKIN_ITEM_CLICK_EIGHT = TAG + "15";

        static final String SKIN_PERIPHRY_MORE = TAG + "16";
        static final String SKIN_EXCHANGE_ENTRY = TAG + "17";
        static final String SKIN_DETAIL_TO_BUY_VIP = TAG + "18";
        static final String SKIN_DETAIL_TO_BUY_VIP_PAY_SUCCESS = TAG + "19";
        static final String SKIN_DETAIL_TO_BUY_VIP_PAY_FAIL = TAG + "1A";
    }
}
