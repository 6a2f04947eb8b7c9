package com.velberia.email.statistics;

/**
 * Event ID strings grouped by feature, one nested interface per group. Each ID is the group's TAG
 * followed by a two-character uppercase hexadecimal counter. IDs stay unique only while no two
 * members of a group share a suffix. Every field is a compile-time constant, so callers compile
 * the literal text into their own code; changing a value takes effect only once those callers are
 * rebuilt.
 */
public class EventID {

	public static interface Intelligent_Classification{
		/**
		 * TAG has no trailing separator, so the suffix is appended directly. CLICK_SIDEBAR_MEETING
		 * is "WPSMAIL_Intelligent_Classification00".
		 */
		public static final String TAG = "WPSMAIL_Intelligent_Classification";

		public static final String CLICK_SIDEBAR_MEETING = TAG + "00";
		public static final String CLICK_SIDEBAR_EDUCATION = TAG + "01";
		public static final String CLICK_SIDEBAR_BANK = TAG + "02";
		public static final String CLICK_SIDEBAR_TRAVEL = TAG + "03";
		public static final String CLICK_SIDEBAR_JOBS = TAG + "04";
		public static final String CLICK_SIDEBAR_SHOPPING = TAG + "05";
		public static final String CLICK_SIDEBAR_SOCIAL = TAG + "06";
		public static final String CLICK_SIDEBAR_NOTICE = TAG + "07";
		public static final String CLICK_SIDEBAR_OTHER = TAG + "08";

		public static final String CLICK_MEETING_MAILLIST = TAG + "09";
		/**
		 * Counting is hexadecimal, so the suffix after "09" is "0A", not "10". This group runs
		 * from "00" to "2E" (47 IDs), so the next free suffix is "2F". Two characters allow at
		 * most "FF", which is 256 IDs per group.
		 */
		public static final String CLICK_MEETING_MAILLIST_MAIL = TAG + "0A";
		public static final String CLICK_BANK_MAILLIST = TAG + "0B";
		public static final String CLICK_BANK_MAILLIST_MAIL = TAG + "0C";
		public static final String CLICK_TRAVER_MAILLISL = TAG + "0D";
		public static final String CLICK_TRAVER_MAILLIST_MAIL = TAG + "0E";
		public static final String CLICK_EDUCATION_MAILLIST_MAIL = TAG + "0F";
		public static final String CLICK_SOCIAL_MAILLIST_MAIL = TAG + "10";
		public static final String CLICK_OTHERS_MAILLIST_MAIL = TAG + "11";
		public static final String CLICK_NOTICE_MAILLIST_MAIL = TAG + "12";
		/**
		 * This pair is declared out of suffix order. The string value is the ID, not the position
		 * of the line, so moving lines is harmless. Swapping the suffixes would change which event
		 * each name records.
		 */
		public static final String CLICK_JOBS_MAILLIST_MAIL = TAG + "14";
		public static final String CLICK_SHOPPING_MAILLIST_MAIL = TAG + "13";

		public static final String CLICK_MAILBODY_ACTIONBAR_MORE = TAG + "15";
		public static final String CLICK_MAILBODY_ACTIONBAR_CLASSMAIL = TAG + "16";
		public static final String CLICK_CONTACT_DETAIL_CLASS = TAG + "17";
		public static final String CLICK_MAILBODY_POPWINDOW_NORMAL = TAG + "18";
		public static final String CLICK_MAILBODY_POPWINDOW_IMPORTANT = TAG + "19";
		public static final String CLICK_MAILBODY_POPWINDOW_TRUSH = TAG + "1A";
		public static final String CLICK_MAIKBODY_POPWINDOW_BANK = TAG + "1B";
		public static final String CLICK_MAIKBODY_POPWINDOW_TRAVER = TAG + "1C";
		public static final String CLICK_MAIKBODY_POPWINDOW_EDUCATION = TAG + "1D";
		public static final String CLICK_MAIKBODY_POPWINDOW_JOBS = TAG + "1E";
		public static final String CLICK_MAIKBODY_POPWINDOW_SHOPPING = TAG + "1F";
		public static final String CLICK_MAIKBODY_POPWINDOW_SOCIAL = TAG + "20";
		public static final String CLICK_MAIKBODY_POPWINDOW_NOTICE = TAG + "21";
		public static final String CLICK_MAIKBODY_POPWINDOW_OTHER = TAG + "22";

		public static final String CLICK_CONTACT_POPWINDOW_NORMAL = TAG + "23";
		public static final String CLICK_CONTACT_POPWINDOW_IMPORTANT = TAG + "24";
		public static final String CLICK_CONTACT_POPWINDOW_TRUSH = TAG + "25";
		public static final String CLICK_CONTACT_POPWINDOW_BANK = TAG + "26";
		public static final String CLICK_CONTACT_POPWINDOW_TRAVER = TAG + "27";
		public static final String CLICK_CONTACT_POPWINDOW_EDUCATION = TAG + "28";
		public static final String CLICK_CONTACT_POPWINDOW_JOBS = TAG + "29";
		public static final String CLICK_CONTACT_POPWINDOW_SHOPPING = TAG + "2A";
		public static final String CLICK_CONTACT_POPWINDOW_SOCIAL = TAG + "2B";
		public static final String CLICK_CONTACT_POPWINDOW_NOTICE = TAG + "2C";
		public static final String CLICK_CONTACT_POPWINDOW_OTHER = TAG + "2D";

		public static final String IMPORTANT_MAIL_ADD_DOMAIN = TAG + "2E";
	}

	public static interface FILTER{
		/**
		 * No separator here either, so CLICK_ADD_MAILBOX_IN_SETTINGS is "WPSMAIL_FILTER_RULE00".
		 * Suffixes run from "00" to "2C", so the next free one is "2D".
		 */
		public static final String TAG = "WPSMAIL_FILTER_RULE";

		public static final String CLICK_ADD_MAILBOX_IN_SETTINGS = TAG + "00";
		public static final String ADD_MAILBOX_IN_SETTINGS_SUCCESS = TAG + "01";
		public static final String ENTER_LOCAL_MAILBOX = TAG + "02";
		public static final String EDIT_LOCAL_MAILBOX = TAG + "03";
		public static final String DELETE_LOCAL_MAILBOX = TAG + "04";
		public static final String SHOW_MOVETO_SINGLE = TAG + "05";
		public static final String SHOW_MOVETO_CONVERSATIONS = TAG + "06";
		public static final String CLICK_ADD_FILTER_INMOVETO = TAG + "07";
		public static final String CLICK_ADD_FILTER_INMOVETO_SUCCESS = TAG + "08";
		public static final String CLICK_MOVE_TO_LOCAL = TAG + "09";
		public static final String CLICK_FILTER_LOCAL = TAG + "0A";
		public static final String CLICK_ADD_MAILBOX_IN_FILTERS = TAG + "0B";
		public static final String ADD_MAILBOX_IN_FILTERS_SUCCESS = TAG + "0C";
		public static final String FILTER_MAILBOX_CHECK_STATE = TAG + "0D";
		public static final String CLICK_OPEN_VIP_IN_FILTERS = TAG + "0E";
		public static final String PERCHASE_VIP_IN_FILTERS_START = TAG + "0F";
		public static final String PERCHASE_OPEN_VIP_IN_FILTERS_SUCCESS = TAG + "10";
		public static final String PERCHASE_OPEN_VIP_IN_FILTERS_FAILURE = TAG + "11";

		public static final String CLICK_FILTERS_INSETTINGS = TAG + "12";
		public static final String PERCHASE_VIP_IN_SETTINGS_START = TAG + "13";
		public static final String PERCHASE_OPEN_VIP_IN_SETTINGS_SUCCESS = TAG + "14";
		public static final String PERCHASE_OPEN_VIP_IN_SETTINGS_FAILURE = TAG + "15";

		/**
		 * These two are also declared out of suffix order ("17" before "16"). Only the values
		 * matter.
		 */
		public static final String CLICK_FILTERS_IN_LIST = TAG + "17";
		public static final String CLICK_ADD_FILTERS_IN_LIST = TAG + "16";
		public static final String ADD_RULE_TO = TAG + "18";
		public static final String ADD_RULE_FROM = TAG + "19";
		public static final String ADD_RULE_SUBJECT = TAG + "1A";
		public static final String ADD_JOIN_AND = TAG + "1B";
		public static final String ADD_JOIN_OR = TAG + "1C";
		public static final String ADD_FIRSET_RULE = TAG + "1D";
		public static final String DELETE_RULE = TAG + "1E";
		public static final String CHOOSE_MAILBOX = TAG + "1F";
		public static final String SHOW_ADD_MAILBOX_DIALOG = TAG + "20";
		public static final String CREATE_MAILBOX_SUCCESS = TAG + "21";
		public static final String CLICK_FILTER_FINISH = TAG + "22";

		public static final String EDIT_FILTER = TAG + "23";
		public static final String EDIT_FILTER_DELETE = TAG + "24";
		public static final String EDIT_FILTER_SUCCESS = TAG + "25";

		public static final String WORK_FILTER_SUCESS = TAG + "26";
		public static final String WORK_FILTER_FAILURE = TAG + "27";

		public static final String ENTER_FILTERD_CONGERSATION_LIST = TAG + "28";
		public static final String PERCHASE_VIP_IN_DIALOG_START = TAG + "29";
		public static final String PERCHASE_OPEN_VIP_IN_DIALOG_SUCCESS = TAG + "2A";
		public static final String PERCHASE_OPEN_VIP_IN_DIALOG_FAILURE = TAG + "2B";
		public static final String ADD_FILTER_SUCCESS = TAG + "2C";
	}

	public static interface ENCRYPT{
		/**
		 * This TAG ends with an underscore, so IDs read like "WPSMAIL_NEW_ENCRYPT_00". Removing
		 * the underscore would change every ID in the group. The next free suffix is "17".
		 */
		public static final String TAG = "WPSMAIL_NEW_ENCRYPT_";

		public static final String ENCRYPT_BUTTON_OPEN = TAG + "00";
		public static final String ENCRYPT_BUTTON_CLOSE = TAG + "01";
		public static final String CLICK_SEND_BUTTON = TAG + "02";
		public static final String POP_REGISTER_VIP_WINDOW = TAG + "03";
		public static final String CLICK_CANCEL_REGISTER_VIP_WINDOW = TAG + "04";
		public static final String BEGIN_ENCRYPT_EMAIL = TAG + "05";
		public static final String SEND_ENCRYPT_EMAIL_SUCCESS = TAG + "06";
		public static final String SEND_ENCRYPT_EMAIL_FAILED = TAG + "07";
		public static final String RECEIVE_ENCRYPT_EMAIL = TAG + "08";
		public static final String DECRYPT_EMAIL_SUCCESS = TAG + "09";
		public static final String DECRYPT_EMAIL_FAILED = TAG + "0A";
		public static final String CLICK_DECRYPT_AGAIN_BUTTON = TAG + "0B";
		public static final String CLICK_COPY_DECRYPT_PASSWORD = TAG + "0C";
		public static final String FORWARD_DECRYPT_EMAIL = TAG + "0D";
		public static final String REPLY_DECRYPT_EMAIL = TAG + "0E";
		public static final String FORWARD_ENCRYPT_EMAIL = TAG + "0F";
		public static final String REPLY_ENCRYPT_EMAIL = TAG + "10";
		public static final String ENCRYPT_ENTER_VIP_BUY = TAG + "11";
		public static final String ENCRYPT_VIP_BUY_SUCCESS = TAG + "12";
		public static final String ENCRYPT_VIP_BUT_FAILED = TAG + "13";
		public static final String ENCRYPT_ENTER_NEW_MAIL_PAGE_FORWARD = TAG + "14";
		public static final String ENCRYPT_ENTER_NEW_MAIL_PAGE_REPLY = TAG + "15";
		public static final String DECRYPT_EMAIL_FAILED2 = TAG + "16";
	}

	public static interface PAYMENT_MODULE{
		/**
		 * No separator, so CLICK_ALIPAY_AUTOPAY is "WPSMAIL_PAYMENT_MODULE00". The next free
		 * suffix is "12".
		 */
		public static final String TAG = "WPSMAIL_PAYMENT_MODULE";
		public static final String CLICK_ALIPAY_AUTOPAY = TAG + "00";
		public static final String CLICK_WXPAY_AUTOPAY = TAG + "01";

		public static final String CLICK_ALIPAY_TWELVE_MONTH = TAG + "02";
		public static final String CLICK_WXPAY_TWELVE_MONTH = TAG + "03";
		public static final String CLICK_ALIPAY_THREE_MONTH = TAG + "04";
		public static final String CLICK_WXPAY_THREE_MONTH = TAG + "05";
		public static final String CLICK_ALIPAY_ONE_MONTH = TAG + "06";
		public static final String CLICK_WXPAY_ONE_MONTH = TAG + "07";

		public static final String BUY_ALPAY_SUCCESS = TAG + "08";
		public static final String BUY_ALIPAY_PROCESSING = TAG + "09";
		public static final String BUY_ALIPAY_CANCEL = TAG + "0A";
		public static final String BUY_ALIPAY_UNKONWN = TAG + "0B";
		public static final String BUY_ALIPAY_NETERROR = TAG + "0C";
		public static final String BUY_ALIPAY_ORDERERROR = TAG + "0D";
		public static final String BUY_ALIPAY_OTHER = TAG + "0E";

		public static final String BUY_WXPAY_SUCCESS = TAG + "0F";
		public static final String BUY_WXPAY_ERROR = TAG + "10";
		public static final String BUY_WXPAY_CANCEL = TAG + "11";
	}

	public static interface EDIT_AGAIN{
		/**
		 * The trailing underscore is part of the ID, so the single constant is
		 * "WPSMAIL_NEW_EDIT_AGAIN_00". A new entry here would take "01".
		 */
		public static final String TAG = "WPSMAIL_NEW_EDIT_AGAIN_";

		public static final String CLICK_EDIT_AGAIN_BUTTON = TAG + "00";
	}
}
