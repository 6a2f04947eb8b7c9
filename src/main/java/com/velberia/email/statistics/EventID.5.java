package com.velberia.email.statistics;

/**
 * Holds only nested interfaces of string constants, and each interface groups the event IDs for
 * one feature. Interface fields are implicitly public static final. Each value is a compile-time
 * constant, so callers have it inlined, and code using a changed ID must be recompiled.
 */
public class EventID {

    // 超级会员相关
    public interface VIP {
        /**
         * The prefix ends in an underscore, so VIP_PERSON_COLLECT is "WPSMAIL_VIP_00". Suffixes
         * here count in two-digit uppercase hex from 00 to 47, and a new entry must use a pair not
         * already taken in this interface.
         */
        String TAG = "WPSMAIL_VIP_";
        // 设置中心
        String VIP_PERSON_COLLECT = TAG + "00";
        String VIP_PERSON_CLOUD = TAG + "01";
        String VIP_PERSON_MAILACCOUNT = TAG + "02";
        String VIP_PERSON_WPSMEMBER = TAG + "03";
        String VIP_PERSON_MAILSTORE = TAG + "04";
        String VIP_PERSON_SETTING = TAG + "05";
        String VIP_PERSON_FEEDBACK = TAG + "06";
        String VIP_PERSON_PIC = TAG + "07";
        String VIP_SLIDE_VIPMEMBER = TAG + "08";
        String VIP_SLIDE_MAILSTORE = TAG + "09";
        String VIP_SLIDE_CLOUDSERVICE = TAG + "0A";
        // 超级会员
        String VIP_MEMBER_CONTRACT = TAG + "0B";
        String VIP_MEMBER_CONTRACT_MANAGER = TAG + "0C";
        String VIP_MEMBER_BANNER01 = TAG + "0D";
        String VIP_MEMBER_BANNER02 = TAG + "0E";
        String VIP_MEMBER_BANNER03 = TAG + "0F";
        String VIP_MEMBER_BANNER04 = TAG + "10";
        String VIP_MEMBER_BANNER05 = TAG + "11";
        String VIP_MEMBER_MORE_PRIVILEGE = TAG + "12";
        String VIP_MEMBER_BUY_ITEM01 = TAG + "13";
        String VIP_MEMBER_BUY_ITEM02 = TAG + "14";
        String VIP_MEMBER_BUY_ITEM03 = TAG + "15";
        String VIP_MEMBER_BUY_ITEM04 = TAG + "16";
        String VIP_BUY_ITEM01 = TAG + "17";
        String VIP_BUY_ITEM02 = TAG + "18";
        String VIP_BUY_ITEM03 = TAG + "19";
        String VIP_BUY_ITEM04 = TAG + "1A";
        String VIP_BUY_AGREEMENT = TAG + "1B";
        // 购买页
        String VIP_PAY_ALIPAY = TAG + "1C";
        String VIP_PAY_WECHAT = TAG + "1D";
        String VIP_PAY_CLICK = TAG + "1E";
        String VIP_PAY_AGREEMENT = TAG + "1F";
        //支付结果页
        String VIP_PAY_SUCCEED = TAG + "20";
        String VIP_PAY_FAIL = TAG + "21";
        // 成功后超级会员页
        String VIP_MEMBER_CREATE = TAG + "22";
        // 超级会员容量不足
        String VIP_PAY_CREATE = TAG + "23";
        String VIP_OFFICE_PRI = TAG + "24";

        // 优先显示超级会员列表，通知栏跳转
        String VIP_CONTRACT_CREATE = TAG + "25";
        // web跳转支付页统计
        String VIP_WEB_SKIP_PAY_CLICK = TAG + "26";
        String VIP_WEB_SKIP_PAY_SUCCEED = TAG + "27";
        String VIP_WEB_SKIP_PAY_FAIL = TAG + "28";
        // 定制通知
        String VIP_NOTIF_SKIP_LIST = TAG + "29";
        String VIP_NOTIF_SKIP_MALL = TAG + "2A";
        String VIP_NOTIF_SKIP_VIP = TAG + "2B";

        /*  免费券相关移动端统计  */
        // 个人页点击进入
        String VIP_DUIBA_MEMBER_CENTER_CLICK_RECHARGE = TAG + "2C";
        String VIP_DUIBA_MEMBER_CENTER_CLICK_REWARD= TAG + "2D";
        String VIP_DUIBA_MAIL_MALL_CLICK_RECHARGE = TAG + "2E";
        String VIP_DUIBA_MAIL_MALL_CLICK_REWARD= TAG + "2F";
        String VIP_DUIBA_START_APP_CLICK_RECHARGE = TAG + "30";
        String VIP_DUIBA_START_APP_CLICK_REWARD= TAG + "31";
        // 弹框-限免页点击成为尊享用户
        String VIP_DUIBA_FAKE_MAIL_CLICK_RECHARGE = TAG + "32";
        String VIP_DUIBA_FAKE_MAIL_CLICK_REWARD= TAG + "33";
        String VIP_SLIDE_TO_VIPPAGE_CREATED= TAG + "34";
        String VIP_SLIDE_TO_VIPPAGE_PAYSUCCESS= TAG + "35";
        String VIP_SLIDE_TO_VIPPAGE_PAYFAIL= TAG + "36";
        String VIP_SLIDE_TO_VIP_PAYSUCCESS= TAG + "37";
        String VIP_SLIDE_TO_VIP_PAYFAIL= TAG + "38";
        String SKIN_VIP_FREE_CREATED= TAG + "39";
        String SKIN_VIP_FREE_PAYSUCCESS= TAG + "3A";
        String SKIN_VIP_FREE_PAYFAIL= TAG + "3B";

        // email_start中b5的免费兑换区域
        String VIP_DUIBA_MAIL_MALL_TO_BUY_VIP = TAG + "3F";
        // 个人页增加的免费兑换入口
        String VIP_DUIBA_MEMBER_CENTER_TO_BUY_VIP = TAG + "3C";
        String VIP_DUIBA_MEMBER_CENTER_PAY_SUCCESS = TAG + "3D";
        String VIP_DUIBA_MEMBER_CENTER_PAY_FAILED = TAG + "3E";
        /**
         * Suffix 3F is already used by VIP_DUIBA_MAIL_MALL_TO_BUY_VIP above, after the 3C to 3E
         * block, so this group continues at 40.
         */
        String VIP_DUIBA_MAIL_MALL_PAY_SUCCESS = TAG + "40";
        String VIP_DUIBA_MAIL_MALL_PAY_FAILED = TAG + "41";

        String VIP_DUIBA_START_APP_TO_BUY_VIP = TAG + "42";
        String VIP_DUIBA_START_APP_PAY_SUCCESS = TAG + "43";
        String VIP_DUIBA_START_APP_PAY_FAILED = TAG + "44";
        String VIP_DUIBA_FAKE_MAIL_TO_BUY_VIP = TAG + "45";
        String VIP_DUIBA_FAKE_MAIL_PAY_SUCCESS = TAG + "46";
        String VIP_DUIBA_FAKE_MAIL_PAY_FAILED = TAG + "47";
    }

    //积分商城
    public interface INTEGRAL_STORE {
        /**
         * The same two-digit hex suffixes are reused across interfaces. The differing TAG is the
         * only thing keeping IDs apart, so two interfaces must never share a prefix.
         */
        String TAG = "WPSMAIL_INTEGRAL_";

        String INTEGRAL_SIGN_IN = TAG + "00";
        String INTEGRAL_STAMP_STORE = TAG + "01";
        String INTEGRAL_CENTER_HEAD = TAG + "02";
        String INTEGRAL_CENTER_RECORD = TAG + "03";
        String INTEGRAL_CENTER_STAMP_STORE = TAG + "04";
        String INTEGRAL_CENTER_STAMP_BANNER01 = TAG + "05";
        String INTEGRAL_CENTER_STAMP_BANNER02 = TAG + "06";
        String INTEGRAL_CENTER_STAMP_BANNER03 = TAG + "07";
        String INTEGRAL_CENTER_STAMP_BANNER04 = TAG + "08";
        String INTEGRAL_CENTER_STAMP_BANNER05 = TAG + "09";
        String INTEGRAL_CENTER_STAMP_PERSON = TAG + "0A";
        String INTEGRAL_CENTER_STAMP_BIND = TAG + "0B";
        String INTEGRAL_CENTER_STAMP_INVITE = TAG + "0C";
        String INTEGRAL_CENTER_STAMP_SCORE = TAG + "0D";
        String INTEGRAL_CENTER_STAMP_ITEMSTORE = TAG + "0E";
        String INTEGRAL_RECORD_INCOME = TAG + "0F";
        String INTEGRAL_RECORD_EXPAND = TAG + "10";
        String INTEGRAL_RECORD_LOADMORE = TAG + "11";
        String INTEGRAL_PERSON_SEX = TAG + "12";
        String INTEGRAL_RECORD_PROFESSION = TAG + "13";
        String INTEGRAL_RECORD_CAREER = TAG + "14";
        String INTEGRAL_RECORD_AREA = TAG + "15";
        // PC页面跳转移动
        //积分商城首页
        String INTEGRAL_CENTER_RICE_STORE = TAG + "16";
        //积分商城点击跳转购买米粒按钮
        String INTEGRAL_CENTER_MAILSTORE_CREATE = TAG + "17";
        //米粒交易明细打开
        String INTEGRAL_CENTER_TRANSACTIONS_CREATE = TAG + "18";
        //米粒兑换列表打开
        String INTEGRAL_CENTER_RICE_EXCHANGE = TAG + "19";
        //米粒商城购买米粒协议
        String INTEGRAL_CENTER_RICE_TO_BUY_RICE = TAG + "1A";
        //米粒充值页点击5元购买
        String RICE_STORE_BUY_5_RICE = TAG + "1B";
        //米粒充值页点击10元购买
        String RICE_STORE_BUY_10_RICE = TAG + "1C";
        //米粒充值页点击30元购买
        String RICE_STORE_BUY_30_RICE = TAG + "1D";
        //米粒充值页点击50元购买
        String RICE_STORE_BUY_50_RICE = TAG + "1E";
        //米粒充值页点击100元购买
        String RICE_STORE_BUY_100_RICE = TAG + "1F";
        //米粒充值页点击200元购买
        String RICE_STORE_BUY_200_RICE = TAG + "20";
        //米粒充值页点击自定义金额购买
        String RICE_STORE_BUY_CUSTOM_RICE = TAG + "21";
        //米粒充值页点击购买协议
        String RICE_STORE_BUY_READ_RULE = TAG + "22";
        //米粒充值页形成订单
        String RICE_BUY_OPEN = TAG + "23";
        //米粒充值成功
        String RICE_BUY_SUCCESS = TAG + "24";
        //米粒充值失败
        String RICE_BUY_FAILED = TAG + "25";
    }


    //多窗口相关
    public interface MULTI_WINDOW {
        /**
         * This prefix has no trailing underscore, so ENTER_MULTI_WINDOW is
         * "WPSMAIL_MULTI_WINDOW00", not "..._00". Adding an underscore here would change every
         * reported ID in this group.
         */
        String TAG = "WPSMAIL_MULTI_WINDOW";
        String ENTER_MULTI_WINDOW = TAG + "00";
    }

    public interface MEETING {
        String TAG = "WPSMAIL_MEETING_";
        String CLICK_SETTING_BUTTON = TAG + "00";
        String CLICK_MEETING_ITEM = TAG + "01";
        String CLICK_ACCEPT_BUTTON = TAG + "02";
        String CLICK_DECLINE_BUTTON = TAG + "03";
        String CLICK_TENTATIVE_BUTTON = TAG + "04";
        String CLOSE_AUTO_REMIND = TAG + "05";
        /**
         * EMAIL_PARSE declares constants with these same names but different values
         * ("WPSMAIL_EMAIL_PARSE_0C" against "WPSMAIL_MEETING_06"). Callers must qualify with the
         * interface name to report the intended event.
         */
        String OPEN_CALENDAR_SYNC_SWITCH = TAG + "06";
        String CLOSE_CALENDAR_SYNC_SWITCH = TAG + "07";
        String CLICK_CALENDAR_DOWNLOAD_BUTTON = TAG + "08";
    }

    public interface FILTER_EMAIL {
        String TAG = "WPSMAIL_FILTER_EMAIL_";
        String CLICK_FILTER_ICON = TAG + "00";
        String CLICK_UNREAD_ITEM = TAG + "01";
        String CLICK_TODO_ITEM = TAG + "02";
        String CLICK_TO_ME_ITEM = TAG + "03";
        String CLICK_CC_ME_ITEM = TAG + "04";
        String CLICK_WITH_ATTACHMENT_ITEM = TAG + "05";
        String ENTER_UNREAD_MODE = TAG + "06";
        String ENTER_TODO_MODE = TAG + "07";
        String ENTER_TO_ME_MODE = TAG + "08";
        String ENTER_CC_ME_MODE = TAG + "09";
        String ENTER_WITH_ATTACHMENT_MODE = TAG + "0A";
    }

    public interface IDENTIFY_CODE {
        String TAG = "WPSMAIL_IDENTIFY_CODE_";
        String IDENTIFY_SUCCESS = TAG + "00";
        String CLICK_COPY_IDENTIFY_CODE = TAG + "01";
    }

    public interface CLEAR_CENTER {
        String TAG = "WPSMAIL_CLEAR_CENTER_";
        String CLICK_CLEAR_CENTER_DRAWER = TAG + "00";
        String CLICK_STOP_SCAN = TAG + "01";
        String CLICK_CLEAR_BUTTON = TAG + "02";
        String CLICK_SHARE_BUTTON = TAG + "03";
        String SHOW_CLEAR_RESULT = TAG + "04";
        String PERFORM_SCANNING_PROCESS = TAG + "05";
    }


    public interface AD_MAIL {
        String TAG = "WPSMAIL_AD_MAIL_";
        String CLICK_AD_IN_LIST = TAG + "00";
        String CLICK_CIRCULAR_IN_LIST = TAG + "01";
        String SHOW_AD_CONVERSATION = TAG + "02";
        String SHOW_CIRCULAR_CONVERSATION = TAG + "03";
        String CLICK_AD_MESSAGE_ALL = TAG + "04";
        String CLICK_PROMOTION_ADS = TAG + "05";
        String CLICK_ACCOUNT_PWD = TAG + "06";
        String CLICK_FINANCIAL_SERVICES = TAG + "07";
        String CLICK_OTHERS = TAG + "08";
        String CLICK_TRASH = TAG + "09";

        String CLICK_SOCIAL_NETWORKS = TAG + "0A";
        String CLICK_JOURNEY = TAG + "0B";
        /**
         * 0D is declared before 0C, so declaration order does not follow suffix order. Check the
         * whole list before picking a new suffix; the next unused one is 10.
         */
        String CLICK_ORDER_FORM = TAG + "0D";
        String CLICK_RECRUITMENT_INFO = TAG + "0C";
        String CLICK_BANK_BILL = TAG + "0E";
        String CLICK_CIRCULAR_MESSAGE_ALL = TAG + "0F";

    }


    // edm邮件查看pdf悬浮按钮的点击量，pdf插件的安装量和 下载量，以及pdf插件下载的弹框点击率
    public interface EMAIL_PDF_PLUGIN {
        /**
         * Suffix 00 (ENTER_PDF_MAIL) is declared last, below 0B. The used range is 00 to 0B, so a
         * new entry starts at 0C.
         */
        String TAG = "WPSMAIL_EMAIL_PDF_PLUGIN_";
        // item  detail_overflow_pdf   点击量
        String  CLICK_PDF_MORE = TAG + "01";
        // item  detail_overflow_pdf_open_pdf_button  点击打开量
        String CLICK_OPEN_PDF = TAG + "02";
        // item  detail_overflow_pdf_open_pdf_use_mail_button 点击右上角的”打开“按钮后，点击”使用WPS邮箱打开“
        String CLICK_EOPN_WITH_MAIL = TAG + "03";
        // item  detail_overflow_pdf_open_pdf_use_other_button 点击右上角的”打开“按钮后，点击”使用其他应用打开“
        String CLICK_EOPN_WITH_OTHER = TAG + "04";
        // item  detail_overflow_pdf_open_pdf_add_sign_button  针对未开通关联云文档的账户，点击右上角的”添加签名“按钮量
        String CLICK_ADD_SIGN = TAG + "05";
        // item  detail_overflow_pdf_open_pdf_cloud_cf_button  针对开通关联云文档的账户，点击右上角的”添加签名“按钮量
        String CLICK_SEND_SIGNED_ATTATCHMENT = TAG + "06";
        // 弹框量 detail_overflow_pdf_open_pdf_download_plugin
        String DOWNLOAD_PLUGIN_DIALOG_SHOW = TAG + "07";
        // item  detail_overflow_pdf_open_pdf_download_plugin_button  打开按钮量
        String CLICK_DOWNLOAD_PLUGIN = TAG + "08";
        // 插件安装成功
        String PLUGIN_INTALL_SUCCESS = TAG + "09";
        // 插件安装失败
        String PLUGIN_INTALL_FAILURE = TAG + "0A";
        // 发送附件编辑后附件态势量
        String PDF_MODIFYED_SUCCESS = TAG + "0B";
        // 打开PDF邮件的量
        String ENTER_PDF_MAIL = TAG + "00";
    }

    // 解析邮件
    public interface EMAIL_PARSE {
        /**
         * Suffix 00 (PARSE_NOTIFICATION_SHOW) sits at the end of this interface. The used range is
         * 00 to 10, so a new entry starts at 11.
         */
        String TAG = "WPSMAIL_EMAIL_PARSE_";
        // 邮件信息通知点击量
        String CLICK_PARSE_NOTIFICATION = TAG + "01";
        // 邮件采集点击量
        String CLICK_PARSE_EMAIL_DRAWER = TAG + "02";
        // 导入邮箱邮件点击量
        String CLICK_IMPORT_MAIL = TAG + "03";
        // 采集列表详情item点击量
        String CLICK_DETAIL_ITEM_TO_EMAIL = TAG + "04";
        // 采集列表右上角设置点击量
        String CLICK_SETTING = TAG + "05";
        // 采集设置页解绑点击量
        String CLICK_UNBIND = TAG + "06";
        // 解绑小弹框"是"点击量
        String CLICK_UNBIND_DIALOG_TRUE = TAG + "07";
        // 采集设置页绑定点击量
        String CLICK_BIND = TAG + "08";
        // 采集设置页设置导入邮箱邮件点击量
        String CLICK_IMPORT_SETTING = TAG + "09";
        // 自动提醒开启点击量
        String AUTO_REMIND_OPEN = TAG + "0A";
        // 自动提醒关闭点击量
        String AUTO_REMIND_CLOSE = TAG + "0B";
        // 同步日历开启点击量
        String OPEN_CALENDAR_SYNC_SWITCH = TAG + "0C";
        // 同步日历关闭点击量
        String CLOSE_CALENDAR_SYNC_SWITCH = TAG + "0D";
        // 日历下载点击量
        String CLICK_CALENDAR_DOWNLOAD_BUTTON = TAG + "0E";
        // 自动识别开启点击量
        String AUTO_RECOGNIZE_OPEN = TAG + "0F";
        // 自动识别关闭量
        String AUTO_RECOGNIZE_CLOSE = TAG + "10";
        // 邮件采集弹窗显示量
        String PARSE_NOTIFICATION_SHOW = TAG + "00";
    }

    public interface LOGIN_WITHOUT_MAIL {
        /**
         * The lowercase part of the prefix is kept exactly as written, so APP is
         * "WPSMAIL_login_without_mail_00".
         */
        String TAG = "WPSMAIL_login_without_mail_";
        String APP = TAG + "00";
        String MAIL_LIST = TAG + "01";
        String DISCOVER = TAG + "02";
        String BILL = TAG + "03";//没有邮箱账号下账单已经设置icon并打开
        String CONTACT = TAG + "04";
        String SETTING = TAG + "05";
        String TODO = TAG + "06";
        // 填写账号密码页面进行索取权限的点击量
        String CLICK_ADD_ACCOUNT = TAG + "10";
    }

    //邮箱草稿
    public interface MAILBOX_DRAFTS {
        /**
         * Also a mixed-case prefix. CLICK_DRAFT ("01") is declared after 02 and 03, and the used
         * range is 00 to 05.
         */
        String TAG = "WPSMAIL_mailbox_drafts_";
        String ENTER_DRAFTS_EAS = TAG + "00";
        String CLICK_DRAFT_EAS = TAG + "02";
        String REFRESH_DRAFTS = TAG + "03";
        String CLICK_DRAFT = TAG + "01";
        String CREATE_DRAFT = TAG + "04";
        String EDIT_AND_SAVE_DRAFT = TAG + "05";
    }

    public interface DOMAIN_STAT {
        /**
         * Only the prefix is declared here; this interface defines no complete event ID.
         */
        String TAG = "WPSMAIL_DOMAIN_";
    }

    // 到应用商店给邮箱好评的相关上报事件
    public interface GO_PRAISE {
        /**
         * Suffixes 00 to 03 are used in declaration order, so a new entry takes 04.
         */
        String TAG = "WPSMAIL_GO_PRAISE_";
        // 好评界面展示的次数
        String DISPLAY_INTERFACE = TAG + "00";
        // 点击”好评“的次数
        String CLICK_PRAISE = TAG + "01";
        // 点击”吐槽一下“的次数
        String CLICK_COMPLAIN = TAG + "02";
        // 点击”你好煩“的次数
        String CLICK_CANCEL = TAG + "03";
    }

}
