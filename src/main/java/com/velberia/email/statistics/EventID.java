package com.velberia.email.statistics;

/**
 * Holds the launch states as ints and every statistics event id as a String. Ids are told apart by
 * their text alone, so a new id must not reuse any value already listed here or in a nested
 * interface.
 */
public class EventID {
    /**
     * first start of the application
     */
    public static final int STATE_FIRST_START = 0;
    /**
     * normal start
     */
    public static final int STATE_START = 1;
    /**
     * normal exit
     */
    public static final int STATE_EXIT = 2;

    public static final String APP_START = "START";
    public static final String APP_EXIT = "EXIT";
    public static final String EVENT_SYNC_TIMES = "ST1"; // sync次数
    public static final String EVENT_LOGIN_QNL = "L1"; // 通过QNL接口登陆成功的次数
    public static final String EVENT_MENU_SEARCH = "A01"; // 主页搜索按钮
    public static final String EVENT_MENU_ATTACHMENT = "A02"; // 主页附件管理按钮
    public static final String EVENT_DELETE_CABMODE = "A03"; // 左滑删除按钮的cab模式进入与点击次数
    public static final String EVENT_DELETE_SLIDE = "A04"; // 左滑删除点击直接删除的次数
    public static final String EVENT_INPUT_ADDRESS_MANUAL = "A05"; // 手动添加地址
    public static final String EVENT_INPUT_ADDRESS_SELECT = "A06"; // 通过联系人列表选择地址
    public static final String EVENT_ATTACHMENT_SLIDE = "A07"; // 主页左滑附件事件
    public static final String EVENT_ACTIONBAR_DELETE = "A08"; // 信息开窗页删除按钮
    public static final String EVENT_ACTIONBAR_REPLY = "A09"; // 信息开窗页快捷回复按钮
    public static final String EVENT_HOME_STAR = "A10"; // 信息查看页单个收藏
    public static final String EVENT_DRAWER_CHANGEACCOUNT = "A11"; // 主页左菜栏切换账号
    // 快捷回复
    public static final String SUBTYPE_REPLY_MAIL_QUICK = "A13"; // 信息查看页快捷回复类型
    public static final String EVENT_ADD_ACCOUNT_MANUAL = "A14"; // 后台添加账号
    public static final String EVENT_ACCOUNT_SETTING = "A16"; // 账户设置
    public static final String EVENT_MARKREAD_SLIDE = "A17"; // 添加左滑标为已读事件ID
    public static final String EVENT_MARKREAD_MENU = "A18"; // 添加左菜栏标为已读

    public static final String EVENT_INTERNAL_SYNC = "A19"; // 添加同步到服务器的事件
    public static final String EVENT_INTERNAL_ACCOUNT = "A20"; // 统计当前用户开启的各种协议数
    public static final String EVENT_INTERNAL_OUTBOX = "A21"; // 发件箱的邮件分为三种类型发送中、发送失败、发送成功
    public static final String EVENT_ACTIONBAR_REPLY_ALL = "A22"; // 回复全部入口的点击次数
    public static final String EVENT_SELECT_MULTI_BTN = "A23"; // 主页多选退出键事件统计
    public static final String EVENT_SELECT_LONG = "A24"; // 主页长按事件统计
    /**
     * Top-level ids are not declared in value order. "A15" sits here and "A12" further down, and
     * "A13" belongs to SUBTYPE_REPLY_MAIL_QUICK. Search the whole class before picking a new "A"
     * number.
     */
    public static final String EVENT_DRAWER_FOLDER = "A15"; // 主页文件夹切换事件统计

    public static final String SUBTYPE_SEND_MAIL_NEW = "A25"; // 发件页新邮件
    public static final String SUBTYPE_REPLY_MAIL_POP = "A26"; // 回复邮件
    public static final String SUBTYPE_REPLY_MAIL_FROM = "A27"; // 回复发件人（偏离标题）
    public static final String SUBTYPE_REPLY_MAIL_ALL = "A28"; // 回复全部（偏离标题与联系人）
    public static final String SUBTYPE_SEND_MAIL_FORWARD = "A29"; // 转发

    /**
     * 手动编辑一个联系人时的统计事件id
     */
    public static final String EVENT_EDIT_CONTACT_IMAGE = "E1";
    /**
     * "E1" to "E3" and "E01" to "E05" differ as strings, so EVENT_EDIT_CONTACT_VIP ("E2") and
     * EVENT_MAILEDITOR_FONT_ITALIC ("E02") are separate events.
     */
    public static final String EVENT_EDIT_CONTACT_VIP = "E2";
    public static final String EVENT_EDIT_CONTACT_BLACK = "E3";
    public static final String EVENT_MAILEDITOR_FONT_BOLD = "E01";
    public static final String EVENT_MAILEDITOR_FONT_ITALIC = "E02";
    public static final String EVENT_MAILEDITOR_FONT_UNDERLINE = "E03";
    public static final String EVENT_MAILEDITOR_FONT_SIZE = "E04";
    public static final String EVENT_MAILEDITOR_FONT_COLOR = "E05";

    public static final String EVENT_MAILEDITOR_BULLET_CHAR = "E50";
    public static final String EVENT_MAILEDITOR_BULLET_NUMBER = "E60";

    public static final String EVENT_HEAD_POLY = "A12";

    // 信息中心 信息详情
    public static final String EVENT_CHAT_ITEM_LONGCLICK_REPLY = "C01"; // 长按
    public static final String EVENT_CHAT_ITEM_LONGCLICK_REPLYALL = "C02";
    public static final String EVENT_CHAT_ITEM_LONGCLICK_FORWARD = "C03";
    public static final String EVENT_CHAT_ITEM_LONGCLICK_MOVE_TO = "C04";
    public static final String EVENT_CHAT_ITEM_LONGCLICK_STAR = "C05";
    public static final String EVENT_CHAT_ITEM_LONGCLICK_UNREAD = "C06";
    public static final String EVENT_CHAT_ITEM_LONGCLICK_QUICK_REPLY = "C07";
    public static final String EVENT_CHAT_ITEM_LONGCLICK_DELETE = "C08";
    public static final String EVENT_CHAT_MENU_CLICK_REPLY = "C09"; // 列表页中菜单
    public static final String EVENT_CHAT_MENU_CLICK_REPLYALL = "C10";
    public static final String EVENT_CHAT_MENU_CLICK_FORWARD = "C11";
    public static final String EVENT_CHAT_MENU_CLICK_MOVE_TO = "C12";
    public static final String EVENT_CHAT_MENU_CLICK_STAR = "C13";
    public static final String EVENT_CHAT_MENU_CLICK_UNREAD = "C14";
    public static final String EVENT_CHAT_MENU_CLICK_QUICK_REPLY = "C15";
    public static final String EVENT_CHAT_MENU_CLICK_DELETE = "C16";

    public static final String EVENT_CHAT_CHATLIST2MERGELIST = "C17"; // 信息中心、链接到列表
    public static final String EVENT_CHAT_FASTREPLY = "C18"; // 信息中心 快速回复

    // 原始未读列表
    public static final String EVENT_CHAT_UNREAD2DETAIL = "C19"; // 列表
    public static final String EVENT_CHAT_READ2DETAIL = "C20"; // 详情页

    public static final String USER_CHANGE_ACCOUNT = "B01"; // 换帐号频率

    public static final String USER_RECIEVE_MAIL = "B02"; // 收信频率

    public static final String USER_SEND_MAIL = "B03"; // 发信频率

    public static final String USER_SET_SYNCFOLDER = "B04"; // 调整同步邮箱文件夹次数

    public static final String EVENT_163_SYNC_ERR = "NE2"; // 163同步错误

    // 信息详情
    public static final String EVENT_ATTACHMENT_CHAT = "T40"; // 信息详情下打开附件总数

    public static final String EVENT_ATTACHMENT_CHAT_COLLAPSE = "T41"; // 信息详情下用户点击收起

    public static final String EVENT_ATTACHMENT_CHAT_EXPAND = "T42"; // 信息详情下用户点击展开

    public static final String EVENT_ATTACHMENT_CHAT_DOWNLOAD_INLINES = "T43"; // 信息详情下用户点击下载全部

    // 附件服务开启关闭
    public static final String EVENT_ATTACHMENT_BG = "T50"; // 后台点击[附件服务开启关闭]

    public static final String EVENT_ATTACHMENT_BG_DISABLED = "T51"; // 打开信息，[如果用户关闭了附件服务]

    // 压缩包部分统计
    public static final String EVENT_ATTACHMENT_ZIP_UNZIP = "T61"; // 信息详情下用户点击解压
                                                               // 按钮
    public static final String EVENT_ATTACHMENT_ZIP_UNRAR = "T62"; // 信息详情下用户点击解压RMR文件
    public static final String EVENT_ATTACHMENT_ZIP_SORT = "T63"; // 信息详情下用户点击排序（zip部分）
    public static final String EVENT_ATTACHMENT_ZIP_ENCRYPTED = "T64"; // 信息详情下用户查看一个加密档
    public static final String EVENT_ATTACHMENT_ZIP_DELETE = "T65"; // 信息详情下用户点击删除ZIP文件

    public static final String EVENT_ATTACHMENT_ZIP = "T60"; // zip解压页访问次数

    // 转发部分统计
    public static final String EVENT_ATTACHMENT_FWD = "T30"; // 列表№点击转发列表项
    public static final String EVENT_ATTACHMENT_FWD_DEL = "T32"; // 列表页点击删除,详情页点击删除.

    public static final String EVENT_ATTACHMENT_FWD_ADD = "T31"; // 详情页点击转发

    public static final String EVENT_ATTACHMENT_FWD_DOWNLOAD = "T33"; // 列表页点击下载，详情页点击下载

    // 管理部分统计
    public static final String EVENT_ATTACHMENT_MGR = "T10"; // 列表№点击附件管理
    public static final String EVENT_ATTACHMENT_MGR_SORT = "T11"; // 列表页点击排序按钮
    public static final String EVENT_ATTACHMENT_MGR_SEARCH = "T12"; // 列表页点击搜索按钮
    public static final String EVENT_ATTACHMENT_MGR_DELETE = "T13"; // 列表页单击计数，详情界面点击删除
    public static final String EVENT_ATTACHMENT_MGR_FWD = "T14"; // 列表页双击计数，详情页点击转发
    public static final String EVENT_ATTACHMENT_MGR_SHARE = "T15"; // 列表页长按计数，详情界面点击分享
    public static final String EVENT_ATTACHMENT_MGR_MULTIPLE = "T16"; // 列表页点击序号

    // 打开附件统计
    public static final String EVENT_ATTACHMENT_OPEN_ATT = "T29"; // 打开一个附件次数

    public static final String EVENT_ATTACHMENT_SEND_INFO = "T17"; // 用户已发送消息中附件总量
    public static final String EVENT_ATTACHMENT_RECIEVE_INFO = "T18"; // 用户已接收消息中附件总量
    public static final String EVENT_ATTACHMENT_MSG = "T20"; // 用户已收发消息数(包括已发送信息，也包括已接收消息)
    public static final String EVENT_ATTACHMENT_MSG_WITH_ATT = "T21"; // 用户收发的带附件消息个数
    public static final String EVENT_ATTACHMENT_MSG_TOTAL_ATT = "T22"; // 用户收发消息中附件总量
    public static final String EVENT_ATTACHMENT_MSG_SEND_WITH_ATT = "T24"; // 用户已发送消息中带附件消息总量
    public static final String EVENT_ATTACHMENT_MSG_SEND_ATT_TOTAL = "T25"; // 用户已发送消息中带附件总量

    public static final String EVENT_ATTACHMENT_DOWNLOADED = "T23"; // 列表和二级页面点击下载，并且下载完成
    public static final String EVENT_SETTINGS_FOLDER = "T70"; // 在设置中修改邮件同步的文件夹

    /**
     * Unlike the coded ids around them, these two are plain words. They still share the same value
     * space and must not be reused elsewhere.
     */
    public static final String EVENT_ATTACHMENT_SIZE = "SIZE"; // 用来统计某些邮箱中某个附件是否在下载限制容量内
    public static final String EVENT_ATTACHMENT_MIME = "MIME"; // 用来统计某些邮箱中的附件是不是process当前类型

    /**
     * "SS01" and "SS02" stay taken while these constants remain, so another setting id should not
     * reuse them. The next one in this run would be "SS04".
     */
    @Deprecated
    public static final String EVENT_SETTING_DISTURB_SWITCH = "SS01";
    @Deprecated
    public static final String EVENT_SETTING_REDUCE_SYNC_FREQUENCY = "SS02";
    public static final String EVENT_SETTING_UPLOAD_LOG_FILE = "SS03";

    // oppo sdk统计
    public interface OPPO_AD_SDK {
        /**
         * This tag spells out the same leading text as WPSMAIL_EVENT_ID_PREFIX instead of reusing
         * it, so editing the prefix leaves these ids unchanged. Example: OPPO_SDK_MAIL_BANNER_SHOW
         * is "WPSMAIL_OPPOSDK_00".
         */
        String TAG = "WPSMAIL_OPPOSDK_";
        String OPPO_SDK_MAIL_BANNER_SHOW = TAG + "00";
        String OPPO_SDK_MAIL_BANNER_CLICK = TAG + "01";
        String OPPO_SDK_MAIL_BANNER_CLOSE = TAG + "02";
        String OPPO_SDK_MAIL_BANNER_FAILED = TAG + "03";
        String OPPO_SDK_MAIL_SPLASH_SHOW = TAG + "04";
        String OPPO_SDK_MAIL_SPLASH_CLICK = TAG + "05";
        String OPPO_SDK_MAIL_SPLASH_SKIP = TAG + "06";
        String OPPO_SDK_MAIL_SPLASH_FAILED = TAG + "07";
    }

    /**
     * Private, yet the nested interfaces below may read it because they are members of this class.
     * Every concatenation here joins constants, so each id is a compile-time constant copied into
     * the code that uses it. Changing a value means rebuilding those users too.
     */
    private static final String WPSMAIL_EVENT_ID_PREFIX = "WPSMAIL_";

    public interface SERVER_CERTIFICATE {
        /**
         * The tag is lower case and includes "changed_", so these ids never equal those in
         * CERTIFICATE below. For example, CERTIFICATE_CHANGED is
         * "WPSMAIL_server_certificate_changed_00" while CERTIFICATE_MYCOUPONPACKAGE is
         * "WPSMAIL_CERTIFICATE_00".
         */
        String TAG = WPSMAIL_EVENT_ID_PREFIX + "server_certificate_changed_";
        /** 用户点击  */
        String CERTIFICATE_CHANGED = TAG + "00";
        /** 动态密钥验证成功  */
        String CERTIFICATE_CHANGED_VERIFY_SUCCESS = TAG + "01";
        /** 动态密钥验证失败  */
        String CERTIFICATE_CHANGED_VERIFY_FAILED = TAG + "02";
    }

    public interface MI_ACCOUNT_MIGRATION{
        String TAG = WPSMAIL_EVENT_ID_PREFIX + "account_migration_";
        String CLICK_LOGIN = TAG + "00";
        String CLICK_SKIP = TAG + "01";
        String CLICK_MORE = TAG + "02";
        String CLICK_RETURN = TAG + "03";
        String ALL_FAILED = TAG + "04";
        String PART_FAILED = TAG + "05";
        String ALL_SUCCESS = TAG + "06";
    }

    public interface INVOICE {
        /**
         * Suffixes run as two-digit hexadecimal from "00" to "2f", so the next free one is "30".
         * Take a new suffix from the values rather than from the declaration order, which places
         * "1d" ahead of "1c".
         */
        String TAG = WPSMAIL_EVENT_ID_PREFIX + "invoice_";

        String MESSAGE_BODY_LAYER_CLICK = TAG + "00";
        String MESSAGE_BODY_PRINT_INVOICE = TAG + "01";
        String DRAWER_INVOICE = TAG + "02";
        String INVOICE_LIST_IMPORT = TAG + "03";
        String INVOICE_LIST_IMPORT_OTHER = TAG + "04";
        String CANCEL_EMAIL_PROTOCOL = TAG + "05";
        String CLICK_INVOICE_TITLE = TAG + "06";
        String CLICK_ADD_INVOICE = TAG + "07";
        String CLICK_INVOICE_ITEM = TAG + "08";
        String INVOICE_LIST_SWIPE_DELETE = TAG + "09";
        String LIST_DELETE_DIALOG_DELETE_ALL = TAG + "0a";
        String LIST_DELETE_DIALOG_DELETE_INVOICE = TAG + "0b";
        String ENTER_CAB_MODE = TAG + "0c";
        String CAB_CLICK_PRINT = TAG + "0d";
        String CAB_CLICK_BACKUP_TO_CLOUD = TAG + "0e";
        String CAB_CLICK_DELETE = TAG + "0f";
        String CAB_COPY_SHARE = TAG + "10";
        String CAB_DELETE_DIALOG_DELETE_ALL = TAG + "11";
        String CAB_DELETE_DIALOG_DELETE_INVOICE = TAG + "12";
        String DETAIL_CLICK_PRINT = TAG + "13";
        String DETAIL_CLICK_SHARE = TAG + "14";
        String DETAIL_BACKUP_TO_CLOUD = TAG + "15";
        String DETAIL_OPEN_MESSAGE_BODY = TAG + "16";
        String INVOICE_DETAIL_COPY_SHARE = TAG + "17";
        String ADD_INVOICE_OPEN_PARSE = TAG + "18";
        String ADD_INVOICE_CLOSE_PARSE = TAG + "19";
        String ADD_INVOICE_IMPORT_OTHER = TAG + "1a";
        String ADD_INVOICE_LOGIN_SUCCESS = TAG + "1b";
        String PAGE_EMPTY_TITLE_ADD_TITLE = TAG + "1d";
        String TITLE_LIST_ADD_TITLE = TAG + "1c";
        String TITLE_LIST_CLICK_ITEM_PERSONAL = TAG + "1e";
        String TITLE_LIST_CLICK_ITEM_COMPANY = TAG + "1f";
        String TITLE_LIST_SWIPE_DELETE = TAG + "20";
        String TITLE_DETAIL_CLICK_EDIT = TAG + "21";
        String TITLE_DETAIL_CLICK_SHARE = TAG + "22";
        String ADD_TITLE_ADD_PERSONAL_TITLE = TAG + "23";
        String ADD_TITLE_ADD_COMPANY_TITLE = TAG + "24";

        String PAGE_INVOICE_IMPORT = TAG + "25";
        String PAGE_INVOICE_EMPTY = TAG + "26";
        String PAGE_INVOICE_LIST = TAG + "27";
        String PAGE_INVOICE_DETAIL_NORMAL = TAG + "28";
        String PAGE_INVOICE_DETAIL_ABNORMAL = TAG + "29";

        String PAGE_TITLE_LIST = TAG + "2a";
        String PAGE_TITLE_NULL = TAG + "2b";

        String PARSE_INVOICE_PDF = TAG + "2c";
        String PARSE_INVOICE_EMAIL = TAG + "2d";

        String LIST_PRINT_DIALOG_LONG_PRESS = TAG + "2e";
        String DETAIL_PRINT_DIALOG_LONG_PRESS = TAG + "2f";
    }

    public interface CERTIFICATE {
        String TAG = WPSMAIL_EVENT_ID_PREFIX + "CERTIFICATE_";

        String CERTIFICATE_MYCOUPONPACKAGE = TAG + "00";

        /** 点击兑换按钮  */
        String CERTIGICATE_RODEEM_CLICK = TAG + "01";

        String ADD_CERTIGICATE = TAG + "02";

        String CLICK_CERTIGICATE_INPUT = TAG + "03";

        String CLICK_CERTIGICATE_ASSUER = TAG + "04";

        /** 点击兑换按钮  */
        String CLICK_CERTIGICATE_RODEEM = TAG + "05";

        /** 取消输入密码  */
        String CLICK_CERTIGICATE_CANCEL = TAG + "06";

        /** 临时兑换  */
        String CLICK_CERTIGICATE_TEMPORARY_EXCHAGE = TAG + "07";

        String CLICK_CERTIGICATE_KNOWN = TAG + "08";

        /** 我的密码  */
        String CLICK_CERTIGICATE_MYNUMBER = TAG + "09";

        String CLICK_ADD_CERTIGICATE_BUTTON = TAG + "0a";

        String CLICK_RODEEM_CERTIGICATE_BUTTON = TAG + "0b";

        String CLICK_RODEEM_CERTIGICATE_FAIL_BUTTON = TAG + "0c";

        String CLICK_RODEEM_CERTIGICATE_NOEXISTENT_BUTTON = TAG + "0d";

        String CLICK_RODEEM_CERTIGICATE_LIST_ITEM = TAG + "0e";

        String CLICK_RODEEM_CERTIGICATE_RODEEM_FOR_ADD_CERTIGICATE_ACTIVITY = TAG + "0f";

        String CLICK_PAY_DIALOG_USE_COUPON = TAG + "10";

        String CLICK_PAY_DIALOG_NO_USE_COUPON = TAG + "11";

        String COUPON_TO_BUY_VIP = TAG + "12";

        String COUPON_TO_BUY_VIP_PAY_SUCCESS = TAG + "13";

        String COUPON_TO_BUY_VIP_PAY_FAIL = TAG + "14";

    };

    public interface HOTFIX {
        String TAG = WPSMAIL_EVENT_ID_PREFIX + "hotfix_";

        /** hotfix 包下载成功  */
        String HOTFIX_PATCH_DOWNLOAD_SUCCESS = TAG + "00";

        /** hotfix 包下载失败  */
        String HOTFIX_PATCH_DOWNLOAD_FAILD = TAG + "01";

        /** hotfix 包注入成功  */
        String HOTFIX_PATCH_INJECT_SUCCESS = TAG + "02";

        /** hotfix 包注入失败  */
        String HOTFIX_PATCH_INJECT_FAILD = TAG + "03";

    }

    public interface WIDGET {
        String TAG = WPSMAIL_EVENT_ID_PREFIX + "widget_";

        String CREATION = TAG + "00";

        String WRITE_CLICK = TAG + "01";

        String MESSAGE_CLICK = TAG + "02";

        String DELETE = TAG + "03";
    }

    public interface SETTING {
        String TAG = WPSMAIL_EVENT_ID_PREFIX + "SET_";

        /**
         * USERPRIVACYSETTINGS also declares SETTING_BACK, with value "WPSMAIL_user_privacy_02",
         * while this one is "WPSMAIL_SET_00". Callers must qualify the name with its interface to
         * get the intended event.
         */
        String SETTING_BACK = TAG + "00";       // 返回多少次
        String CLICK_ACCOUNT_SYNC = TAG + "01"; // 邮箱账户同步进入多少次
        String CLICK_GENERAL_SETUP = TAG + "02"; // 邮箱通用设置点击多少
        String CLICK_ACCOUNTLIST_ITEM = TAG + "03"; // 账户列表项被点击多少次
        String CLICK_ADD_ACCOUNT = TAG + "04"; // 点击添加账户多少次
        String CLICK_ABOUT = TAG + "05"; // 点击关于你的邮箱
    }

    public interface USERPRIVACYSETTINGS {
        String TAG = WPSMAIL_EVENT_ID_PREFIX + "user_privacy_";
        /** 个人信息收集协议  */
        String CLICK_AGREE = TAG + "00";

        String CLICK_SETTING_PATH = TAG + "01";

        String SETTING_BACK = TAG + "02";

        String CLICK_USER_SETTINGS = TAG + "03";

        String PRESONAL_DATA_COLLECTION_ON = TAG + "04";

        String PRESONAL_DATA_COLLECTION_OFF = TAG + "05";

        String RESOURCE_RECOMMENDATION_ON = TAG + "06";

        String RESOURCE_RECOMMENDATION_OFF = TAG + "07";
    }

    public interface MIUI_QUICK_REPLY {
        /**
         * Suffixes "00" to "07" cover the chat view and "08" to "0b" repeat some of those actions
         * for the detail view. Pairs with the same Javadoc differ only in suffix, e.g.
         * SWITCH_TO_REPLY_CHAT "…_01" and SWITCH_TO_REPLY_DETAIL "…_08".
         */
        String TAG = WPSMAIL_EVENT_ID_PREFIX + "quick_reply_";

        /** 点击快捷回复框  */
        String CLICK_QUICK_REPLY_BOX_CHAT = TAG + "00";

        /** 回复/转发切换到回复  */
        String SWITCH_TO_REPLY_CHAT = TAG + "01";

        /** 回复/转发切换到回复全部  */
        String SWITCH_TO_REPLY_ALL_CHAT = TAG + "02";

        /** 回复放大  */
        String CLICK_BTN_ENLARGE_REPLY_CHAT = TAG + "03";

        /** 回复放大切换到回复全部  */
        String CLICK_BTN_ENLARGE_REPLY_ALL_CHAT = TAG + "04";

        /** 点击发送回复  */
        String CLICK_BTN_SEND_REPLY_CHAT = TAG + "05";

        /** 点击灰色区域关闭  */
        String CLICK_GREY_LAYER_CHAT = TAG + "06";

        /** 点击转发  */
        String CLICK_BTN_FORWARD_CHAT = TAG + "07";

        /** 回复/转发切换到回复  */
        String SWITCH_TO_REPLY_DETAIL = TAG + "08";

        /** 回复/转发切换到回复全部  */
        String SWITCH_TO_REPLY_ALL_DETAIL = TAG + "09";

        /** 点击发送回复  */
        String CLICK_BTN_SEND_REPLY_DETAIL = TAG + "0a";

        /** 点击灰色区域关闭  */
        String CLICK_GREY_LAYER_DETAIL = TAG + "0b";
    }

}
