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

    /**
     * Groups the statistics event ids by feature. Fields in these interfaces are implicitly public
     * static final compile-time constants, so Java copies their values into calling classes; changing
     * a value only reaches callers once those callers are recompiled.
     */
    /**
     * Every value here is TAG plus two lowercase hex digits. They run 00 to 49 with no gaps or
     * repeats, so the next free id is "WPSMAIL_archive_4a". A duplicated value could not be told
     * apart from the first as a string.
     */
    public interface ARCHIVE {
        String TAG = "WPSMAIL_archive_";
        //云存档首页
        String CLICK_TAB_CLOUD = "WPSMAIL_archive_00"; //点击返回云存档首页tab
        String CLICK_LOGIN = "WPSMAIL_archive_01";//点击登录按钮
        String LOGIN_SUCCESS = "WPSMAIL_archive_02";   //登录成功
        String CLICK_EXPANSION = "WPSMAIL_archive_03";   //点击扩容
        String CLICK_CREATE_FOLDER = "WPSMAIL_archive_04";   //点击创建文件夹
        String CLICK_CREATE_FOLDER_OK = "WPSMAIL_archive_05";   //点击创建文件夹的确定按钮
        String CLICK_CREATE_FOLDER_CANCEL = "WPSMAIL_archive_06";   //点击创建文件夹的取消按钮
        String CLICK_SEARCH = "WPSMAIL_archive_07";   //点击搜索查询按钮触发统计
        String CLICK_SEARCH_ALL = "WPSMAIL_archive_08";   //点击搜索全部按钮触发统计
        String CLICK_SEARCH_SUBJECT = "WPSMAIL_archive_09";   //点击搜索主题按钮触发统计
        /**
         * The suffix is hexadecimal, so 0a comes after 09, not 10.
         */
        String CLICK_SEARCH_SENDER = "WPSMAIL_archive_0a";   //点击搜索发件按钮触发统计
        String CLICK_SEARCH_ATTACHMENT = "WPSMAIL_archive_0b";   //点击搜索附件按钮触发统计
        String CLICK_SEARCH_CANCEL = "WPSMAIL_archive_0c";   //点击搜索取消按钮触发统计
        String CLICK_FOLDER_AUTO = "WPSMAIL_archive_0d";   //点击自动创建的文件夹触发统计
        String CLICK_FOLDER_BLANK = "WPSMAIL_archive_0e";   //点击空白列表的点击去看看的触发统计
        String CLICK_FOLDER_VISIT = "WPSMAIL_archive_0f";   //点击自定义创建文件夹栏目下的点击去看看的触发统计
        /**
         * 10 follows 0f, which is decimal 16, not 10.
         */
        String CLICK_FOLDER_CUSTOM = "WPSMAIL_archive_10";   //点击自定义创建的文件夹触发统计
        String CLICK_MAIL = "WPSMAIL_archive_11"; //邮件列表项点击触发统计
        String CLICK_ATT = "WPSMAIL_archive_12";  //打开邮件详情页面权限内附件的点击事件触发统计
        String CLICK_INLINE = "WPSMAIL_archive_13"; //打开邮件详情页面权限外附件的点击事件触发统计
        String CLICK_FILE = "WPSMAIL_archive_14"; //在打开权限内附件时点击查看文件触发统计
        String LONG_CLICK_FOLDER = "WPSMAIL_archive_15"; //文件夹长按触发统计
        String LONG_CLICK_OTHERS = "WPSMAIL_archive_16"; //其他邮箱文件夹点击触发统计
        String CANCEL_LONG_CLICK = "WPSMAIL_archive_17";//取消长按触发统计
        String CLICK_RENAME = "WPSMAIL_archive_18";//重命名文件夹触发统计
        String DIALOG_RENAME_OK = "WPSMAIL_archive_19"; //重命名对话框点击确定触发统计
        String DIALOG_RENAME_NO = "WPSMAIL_archive_1a"; //重命名对话框点击取消触发统计
        String CLICK_MOVE = "WPSMAIL_archive_1b";//移动文件夹按钮点击触发统计
        String CLICK_DELETE = "WPSMAIL_archive_1c";//文件夹右侧的delete按钮触发统计
        String DIALOG_DELETE_OK = "WPSMAIL_archive_1d";//文件夹或邮件删除提示对话框点击删除触发统计
        String DIALOG_DELETE_NO = "WPSMAIL_archive_1e";//文件夹删除对话框点击取消按钮触发统计
        String CLICK_TOP = "WPSMAIL_archive_1f"; //邮件列表顶部的 “返回” 按钮触发统计
        String CLICK_CANCEL_TOP = "WPSMAIL_archive_20"; //邮件列表顶部的 “关闭” 按钮触发统计
        String CLICK_SELECT_ALL = "WPSMAIL_archive_21"; //点击邮件全选的checkbox 进行全选的触发统计
        String CLICK_SELECT_ALL_CANCEL = "WPSMAIL_archive_22"; //点击邮件全选的checkbox 取消全选的触发统计
        String CLICK_MOVE_CREATE_FOLDER = "WPSMAIL_archive_23";/*移动弹窗中点击创建文件夹按钮的点击触发统计*/
        String CLICK_MOVE_HERE = "WPSMAIL_archive_24";/*移动弹窗点击移动按钮的点击触发统计*/
        String CLICK_BACK_BTN = "WPSMAIL_archive_25";/*点击邮件详情的返回按钮*/
        String CLICK_MAIL_DETAIL_FORWARD = "WPSMAIL_archive_26";/*转发*/
        String CLICK_MAIL_DETAIL_MOVE = "WPSMAIL_archive_27";/*移动*/
        String CLICK_MAIL_DETAIL_DELETE = "WPSMAIL_archive_28";/*删除*/
        String CLICK_MAIL_DETAIL_DETAIL_BTN = "WPSMAIL_archive_29";/*点击查看详情*/
        String CLICK_MAIL_DETAIL_ATTACHMENT_DOWNLOAD = "WPSMAIL_archive_2a";/*附件下载按钮的点击*/
        String CLICK_MAIL_DETAIL_ATTACHMENT_VIEW = "WPSMAIL_archive_2b";/*所有附件查看按钮的点击*/
        String CLICK_MAIL_DETAIL_ATTACHMENTS_EXPANSION = "WPSMAIL_archive_2c";/*附件展开收起按钮点击*/
        String CLICK_MAIL_DETAIL_BACK_BTN = "WPSMAIL_archive_2d";/*点击返回按钮*/

        //附件扩容提示的tab
        String DIALOG_VIP_CLOUD_YES = "WPSMAIL_archive_2e";//点击两种弹窗的开通会员按钮点击触发统计
        String DIALOG_VIP_CLOUD_NO = "WPSMAIL_archive_2f";//点击两种弹窗的将会员关闭的按钮触发统计

        //附件扩容常态化弹窗下拉页面的状态
        String CLICK_SNACKBAR_VIP_CLOUD = "WPSMAIL_archive_30"; //点击福利菜单下的附件扩容条目的点击触发统计
        String AUTO_ARCHIVE_OPEN = "WPSMAIL_archive_31";/*自动归档开启*/
        String AUTO_ARCHIVE_CLOSE = "WPSMAIL_archive_32";/*自动归档关闭*/

        String DIALOG_AUTO_ARCHIVE_YES = "WPSMAIL_archive_33";//自动归档未开启弹窗点击自动归档条目的确定触发统计
        String DIALOG_AUTO_ARCHIVE_NO = "WPSMAIL_archive_34";//自动归档未开启弹窗点击自动归档条目的取消触发统计

        /**
         * Ids 35 to 3b, 3c to 42 and 43 to 49 form three groups of seven in the same order. Each
         * group starts with the open-vip-page id, then has the vip page, privilege card and wps
         * card success/fail pairs. Keep that order when adding to a group.
         */
        String EXPANSION_TO_VIPPAGE = "WPSMAIL_archive_35";/*点击对应banner条目的点击开通会员触发统计*/
        String EXPANSION_TO_VIPPAGE_PAYSUCCESS = "WPSMAIL_archive_36";/*banner开通会员到会员页面 支付成功*/
        String EXPANSION_TO_VIPPAGE_PAYFAIL = "WPSMAIL_archive_37";/*banner开通会员到会员页面 支付失败*/
        String EXPANSION_TO_PRIVILEGE_CARD_SUCCESSS = "WPSMAIL_archive_38";/*banner附件扩容提示面板 云接收特权卡 支付成功*/
        String EXPANSION_TO_PRIVILEGE_CARD_FAIL = "WPSMAIL_archive_39";/*banner附件扩容提示面板 云接收特权卡 支付失败*/
        String EXPANSION_TO_WPS_CARD_SUCCESSS = "WPSMAIL_archive_3a";/*banner附件扩容提示面板 wps会员 支付成功*/
        String EXPANSION_TO_WPS_CARD_FAIL = "WPSMAIL_archive_3b";/*banner附件扩容提示面板 wps会员 支付失败*/

        /**
         * Takes the same place in the snackbar group as EXPANSION_TO_VIPPAGE does in the banner
         * group.
         */
        String SNACKBAR_TO_VIPPAGE = "WPSMAIL_archive_3c";
        String SNACKBAR_TO_VIPPAGE_PAYSUCCESS = "WPSMAIL_archive_3d";/*snackbar开通会员到会员页面 支付成功*/
        String SNACKBAR_TO_VIPPAGE_PAYFAIL = "WPSMAIL_archive_3e";/*snackbar开通会员到会员页面 支付失败*/
        String SNACKBAR_TO_PRIVILEGE_CARD_SUCCESSS = "WPSMAIL_archive_3f";/*snackbar附件扩容提示面板 云接收特权卡 支付成功*/
        String SNACKBAR_TO_PRIVILEGE_CARD_FAIL = "WPSMAIL_archive_40";/*snackbar附件扩容提示面板 云接收特权卡 支付失败*/
        String SNACKBAR_TO_WPS_CARD_SUCCESSS = "WPSMAIL_archive_41";/*snackbar附件扩容提示面板 wps会员 支付成功*/
        String SNACKBAR_TO_WPS_CARD_FAIL = "WPSMAIL_archive_42";/*snackbar附件扩容提示面板 wps会员 支付失败*/

        /**
         * Takes the same place in the dialog group as EXPANSION_TO_VIPPAGE does in the banner
         * group.
         */
        String DIALOG_TO_VIPPAGE = "WPSMAIL_archive_43";
        String DIALOG_TO_VIPPAGE_PAYSUCCESS = "WPSMAIL_archive_44";/*DIALOG开通会员到会员页面 支付成功*/
        String DIALOG_TO_VIPPAGE_PAYFAIL = "WPSMAIL_archive_45";/*DIALOG开通会员到会员页面 支付失败*/
        String DIALOG_TO_PRIVILEGE_CARD_SUCCESSS = "WPSMAIL_archive_46";/*dialog附件扩容提示面板 云接收特权卡 支付成功*/
        String DIALOG_TO_PRIVILEGE_CARD_FAIL = "WPSMAIL_archive_47";/*dialog附件扩容提示面板 云接收特权卡 支付失败*/
        String DIALOG_TO_WPS_CARD_SUCCESSS = "WPSMAIL_archive_48";/*dialog附件扩容提示面板 wps会员 支付成功*/
        String DIALOG_TO_WPS_CARD_FAIL = "WPSMAIL_archive_49";/*dialog附件扩容提示面板 wps会员 支付失败*/
    }

    /**
     * 会员
     */
    public interface numberDay {
        /*会员挂件相关*/
        String TAG = "WPSMAIL_numberDay";

        /**
         * Unlike the other groups, TAG has no trailing underscore and the suffix is decimal, so
         * TAG + "11" gives this value. The numbers skip 21, 22, 29 and 30.
         */
        String NUMBER_VIP_DAY_WPS_CONTINUOUS_MONTHLY_PAYMENT = "WPSMAIL_numberDay11"; //连续包月提交订单
        String NUMBER_VIP_DAY_WPS_ONE_MONTHLY_PAYMENT = "WPSMAIL_numberDay12";//立即购买主动点击购买
        String NUMBER_VIP_DAY_WPS_THREE_MONTHLY_PAYMENT = "WPSMAIL_numberDay13";//续费主动点击购买
        String NUMBER_VIP_DAY_WPS_TWELVE_MONTHLY_PAYMENT = "WPSMAIL_numberDay14";
        String NUMBER_VIP_DAY_WPS_PAYMENT_FOR_Alipay = "WPSMAIL_numberDay15";//订单提交时针对支付宝
        String NUMBER_VIP_DAY_WPS_PAYMENT_FOR_WeChat = "WPSMAIL_numberDay16";//订单提交时针对微信
        String NUMBER_VIP_DAY_WPS_PAYMENT_FOR_DEFAULT = "WPSMAIL_numberDay17";//订单提交时默认
        String NUMBER_VIP_DAY_WPS_CONFIRM_PAYMENT = "WPSMAIL_numberDay18";//确认支付（点击立即支付弹框出来的支付按钮）
        String NUMBER_VIP_DAY_WPS_PAYMENT_SUCCESS = "WPSMAIL_numberDay19";//主动支付 支付成功
        String NUMBER_VIP_DAY_WPS_PAYMENT_FAIL = "WPSMAIL_numberDay20";//主动支付 支付失败
        String NUMBER_VIP_DAY_WPS_RECEIVE_IMMEDIATELY = "WPSMAIL_numberDay23";//立即领取
        String NUMBER_VIP_DAY_WPS_LUCK_DRAW = "WPSMAIL_numberDay24";//抽奖
        String NUMBER_VIP_DAY_WPS_FAKE_EMAIL = "WPSMAIL_numberDay25";//购买虚拟邮箱
        String NUMBER_VIP_DAY_WPS_BANNER_AD = "WPSMAIL_numberDay26";//点击banner广告
        String NUMBER_VIP_DAY_WPS_MY_OPERATING_AD_POSITION = "WPSMAIL_numberDay27";//我的运营广告位曝光
        String NUMBER_VIP_DAY_WPS_PRIVILEGE_PACKAGE_NOW_PAYMENT = "WPSMAIL_numberDay28";//特权礼包立即支付
        /**
         * Numbering jumps from 28 to 31 here.
         */
        String NUMBER_VIP_DAY_WPS_PRIVILEGE_PACKAGE_0NE_MONTHLY_PAYMENT1 = "WPSMAIL_numberDay31";
        String NUMBER_VIP_DAY_WPS_PRIVILEGE_PACKAGE_THREE_MONTHLY_PAYMENT2 = "WPSMAIL_numberDay32";
        String NUMBER_VIP_DAY_WPS_PRIVILEGE_PACKAGE_0NE_MONTHLY_PAYMENT3 = "WPSMAIL_numberDay33";
        String NUMBER_VIP_DAY_WPS_PRIVILEGE_PACKAGE_THREE_MONTHLY_PAYMENT4 = "WPSMAIL_numberDay34";
    }



    /**
     * 下方的导航栏的统计
     */
    public interface Bottombar {
        /*下方navbar的统计*/
        String TAG = "WPSMAIL_bottom_bar_";

        /**
         * Suffixes are hex like ARCHIVE, but with uppercase letters (0A to 0F). String comparison
         * is case-sensitive, so "0a" would not match these values.
         */
        String BOTTOM_BAR_CLICK_MAILLIST = "WPSMAIL_bottom_bar_01"; //邮件列表页
        String BOTTOM_BAR_CLICK_CLOUD = "WPSMAIL_bottom_bar_02";    //云存档
        String BOTTOM_BAR_CLICK_ME = "WPSMAIL_bottom_bar_03";       //我的页面
        String BOTTOM_BAR_CLICK_ME_HEADER = "WPSMAIL_bottom_bar_04";//我的顶部用户头像部分
        String BOTTOM_BAR_CLICK_ME_LOGIN = "WPSMAIL_bottom_bar_05"; //我的点击登录
        String BOTTOM_BAR_CLICK_ME_SIGN = "WPSMAIL_bottom_bar_06";  //我的点击签到
        String BOTTOM_BAR_CLICK_ME_VIP_CENTER = "WPSMAIL_bottom_bar_07";//我的 会员中心正文
        String BOTTOM_BAR_CLICK_ME_SHOP = "WPSMAIL_bottom_bar_08";  //我的 点击WPS商城
        String BOTTOM_BAR_CLICK_ME_ADS = "WPSMAIL_bottom_bar_09";   //我的 点击广告位
        /**
         * 0A follows 09 as hexadecimal.
         */
        String BOTTOM_BAR_CLICK_ME_BIND_ACCOUNT = "WPSMAIL_bottom_bar_0A";//我的 点击绑定账号
        String BOTTOM_BAR_CLICK_ME_ORDER = "WPSMAIL_bottom_bar_0B"; //我的 点击会员订单
        String BOTTOM_BAR_CLICK_ME_COURSE = "WPSMAIL_bottom_bar_0C";//我的 点击课程
        String BOTTOM_BAR_CLICK_ME_SKIN = "WPSMAIL_bottom_bar_0D";  //我的 点击皮肤
        String BOTTOM_BAR_CLICK_ME_SETING = "WPSMAIL_bottom_bar_0E";//我的 点击设置
        /**
         * 0F is the last single-digit hex suffix, so the next id here would be
         * "WPSMAIL_bottom_bar_10".
         */
        String BOTTOM_BAR_CLICK_WPS_CLOUD = "WPSMAIL_bottom_bar_0F";//我的 WPS云文档
    }

    /**
     * Groups the statistics event ID strings by feature, one nested interface per feature. Every ID is
     * a compile-time constant, so javac copies the literal into each class that uses it. Changing a
     * value takes effect only where callers are recompiled.
     */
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

        static final String H5_VIP_PAY_TYPE = TAG + "0F";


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

    /**
     * Event ID strings grouped by feature, one nested interface per group. Each ID is the group's TAG
     * followed by a two-character uppercase hexadecimal counter. IDs stay unique only while no two
     * members of a group share a suffix. Every field is a compile-time constant, so callers compile
     * the literal text into their own code; changing a value takes effect only once those callers are
     * rebuilt.
     */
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

    /**
     * Holds only nested interfaces of string constants, and each interface groups the event IDs for
     * one feature. Interface fields are implicitly public static final. Each value is a compile-time
     * constant, so callers have it inlined, and code using a changed ID must be recompiled.
     */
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

    /**
     * Statistics event IDs, grouped into nested interfaces, each one a set of
     * event ID string constants for a feature area of the mail app.
     */
    /**
     * This TAG has no trailing underscore, so the suffix joins the name directly:
     * CLICK_DRAWER_DROPBOX is "WPSMAIL_DROPBOX00" and CLICK_STOP_DOWNLOAD_ICON_OF_FILE_ITEM is
     * "WPSMAIL_DROPBOX17".
     */
    public interface DROPBOX {
        /**
         * Every ID is TAG plus a two-character suffix, and both are constant expressions, so Java
         * copies the finished string into every class that reads it. Changing TAG or a suffix
         * changes the reported ID and takes effect only after those classes are recompiled.
         */
        static final String TAG = "WPSMAIL_DROPBOX";

        static final String CLICK_DRAWER_DROPBOX = TAG + "00";// 点击drawer的dropbox
        static final String ENTER_DROPBOX_SIGNIN_ACTIVITY = TAG + "01";// 进入SignIn界面
        static final String CLICK_CONNECT_DROPBOX_BUTTON = TAG + "02";// 点击连接按钮
        static final String CONNECT_DROPBOX_ACCOUNT_SUCCESS = TAG + "03";// 连接成功
        static final String CONNECT_DROPBOX_ACCOUNT_FAILED = TAG + "04";// 连接失败
        static final String CLICK_LOGOUT_BUTTON = TAG + "05";// 点击注销按钮
        static final String CLICK_FILE_ITEM = TAG + "06";// 点击文件
        static final String CLICK_FOLDER_ITEM = TAG + "07";// 点击文件夹进入下一层
        static final String CLICK_DOWNLOAD_ICON_OF_FILE_ITEM = TAG + "08";// 点击文件对应的下载按钮进行下载

        // 批量下载
        static final String ENTER_MULTI_SELECT_MODE = TAG + "09";// 进入多选模式
        /**
         * Suffixes count in hex digits, so 09 is followed by 0A and 0F by 10. The next unused
         * suffix in this group is 18.
         */
        static final String CLICK_DOWNLOAD_IN_MULTI_SELECT_MODE = TAG + "0A";// 多选模式下点击下载

        // 批量转发
        static final String CLICK_FORWARD_IN_MULTI_SELECT_MODE = TAG + "0B";// 多选模式下点击转发
        /**
         * In the DROPBOX group, events in the same feature flow sit next to each other, but the
         * suffix alone sets the ID. Moving a line does not change what is reported.
         */
        static final String CLICK_SHARE_IN_MULTI_SELECT_MODE = TAG + "0C";// 多选模式下点击分享

        // 大附件上传
        static final String CLICK_LARGE_ATTACHMENT_UPLOAD = TAG + "0D"; // 点击上传大附件按钮
        static final String CLICK_LARGE_ATTACHMENT_CANCEL = TAG + "0E"; // 取消上传大附件

        // Attachment Bar 下载上传弹窗
        static final String CLICK_ATTACHMENT_BAR_MORE_BUTTON = TAG + "0F"; // 点击attachment bar 的更多按钮
        static final String CLICK_ATTACHMENT_BAR_DIALOG_DOWNLOAD = TAG + "10"; // attachment bar 的弹窗中的下载按钮
        static final String CLICK_ATTACHMENT_BAR_DIALOG_UPLOAD = TAG + "11"; // attachment bar 的弹窗中的上传按钮
        // 下载流程
        static final String CLICK_ATTACHMENT_BAR_DROPBOX_BUTTON = TAG + "12"; // 点击attachment bar dropbox按钮起下载流程
        static final String DOWNLOAD_ATTACHMENT_FROM_DROPBOX_SERVER_OK = TAG + "13";// 通过网络成功请求到Attachment
        static final String DOWNLOAD_ATTACHMENT_FROM_DROPBOX_SERVER_FAILED = TAG + "14";// 通过网络未成功请求到Attachment

        // 注销流程
        static final String CLICK_LOGOUT_DIALOG_CONFIRM = TAG + "15";// 注销弹窗的确认按钮
        static final String CLICK_LOGOUT_DIALOG_CANCEL = TAG + "16";// 注销弹窗的取消按钮
        static final String CLICK_STOP_DOWNLOAD_ICON_OF_FILE_ITEM = TAG + "17";// 取消下载文件
    }

    /**
     * This TAG ends with an underscore, so SET_HALR_HOUR is "WPSMAIL_TODO_03". Suffixes run
     * without a break from 00 to 24 in hex, so the next new event takes 25.
     */
    public static interface TODO {
        static final String TAG = "WPSMAIL_TODO_";
        static final String SWIPE_ENABLE_ALARM = TAG + "00"; // 滑动小时钟(一下以红旗后面的小时钟为例)
        static final String SWIPE_UNABLE_ALARM = TAG + "01"; // 滑动取消小时钟
        static final String SET_DEFAULT_TODOINTERVAL = TAG + "02"; // 设置默认提醒时间
        static final String SET_HALR_HOUR = TAG + "03"; // 设置半小时后
        static final String SET_ONE_HOUR = TAG + "04"; // 设置一小时后
        static final String SET_THREE_HOUR = TAG + "05"; // 设置三小时后
        static final String SET_ONE_DAY = TAG + "06"; // 设置一天后
        static final String SET_THREE_DAY = TAG + "07"; // 设置三天后
        static final String SET_SEVEN_DAY = TAG + "08"; // 设置七天后

        static final String SET_DEFAULT_TIME = TAG + "09"; // 选择默认时间(一下以红旗后面的小时钟为例)
        static final String SET_ALARM_WITHOUT_NOTIFICATION = TAG + "0A"; // 设置提醒时间(不设置提醒)

        static final String CLICK_ALARM_BUTTON = TAG + "0B"; // 点击红旗后面的小时钟
        static final String CLICK_ALARM_DEFAULT = TAG + "0C"; // 不勾选默认时间直接设置提醒时间

        static final String CLICK_CANCEL_ALARM = TAG + "0D"; // 点击取消提醒(一以下为例)
        static final String CLICK_ALARM_MANUAL_SET = TAG + "0E"; // 手动设置提醒时间(以下为例)
        static final String CLICK_ALARM_HALF_HOUR = TAG + "0F"; // 点击半小时后弹窗，自动返回会话列表
        static final String CLICK_ALARM_ONE_HOUR = TAG + "10"; // 点击一小时后弹窗，自动返回会话列表
        static final String CLICK_ALARM_THREE_HOUR = TAG + "11"; // 点击三小时弹窗，自动返回会话列表
        static final String CLICK_ALARM_ONE_DAY = TAG + "12"; // 点击一天后弹窗，自动返回会话列表
        static final String CLICK_ALARM_THREE_DAY = TAG + "13"; // 点击三天后弹窗，自动返回会话列表
        static final String CLICK_ALARM_NO_NOTIFICATION = TAG + "14"; // 不提醒(以下为例)

        static final String CLICK_CANCEL_ALARM_INCONVERSATION = TAG + "15"; // 会话列表内点击减号取消提醒
        static final String SHOW_NOTIFICATION_TODO = TAG + "16"; // 会话列表添加提醒的推送展示

        static final String CLICK_CANCEL_ALARM_INNOTIFICATION = TAG + "17"; // 推送上点击减号取消提醒
        static final String CLICK_DELAY_ALARM_INNOTIFICATION = TAG + "18"; // 推送上点击延后提醒
        static final String SHOW_NOTIFICATION_NEW_EMAIL = TAG + "19"; // 添加提醒期间有新邮件时的展示
        static final String CLICK_READ_INNOTIFICATION = TAG + "1A"; // 推送上点击标记已读按钮
        static final String CLICK_DELETE_EMAIL = TAG + "1B"; // 推送上点击删除邮件按钮
        static final String CLICK_ALARM_IN_NOTIFICATION = TAG + "1C"; // 推送上点击小时钟设置提醒

        static final String CLICK_TODO_LIST = TAG + "1D"; // 点击侧边栏todolist
        static final String LONG_PRESS_IN_TODOLIST = TAG + "1E"; // todolist中长按邮件列表,自动返回会话列表

        static final String CLICK_CANCEL_ALARM_BOTTOM = TAG + "1F"; // 底部操作栏选中后点击减号取消提醒

        static final String LONG_PRESS_SET_ALARM = TAG + "20"; // 长按小时钟弹出todo弹窗

        static final String SWIPE_RIGHT_SET_ALARM = TAG + "21"; // 邮件列表中右滑选择设置提醒
        static final String SWIPE_LEFT_SET_ALARM = TAG + "22"; // 邮件列表中左滑选择设置提醒

        static final String VIEW_NO_NOTIFICATION_EMAIL = TAG + "23"; // 进入不接收推送的todo邮件

        static final String VIEW_NOTIFICATION_EMAIL = TAG + "24"; // 进入接受推送的todo邮件
    }

    /**
     * Suffixes must stay unique within this TAG, since two constants with the same suffix would be
     * reported as one event. The highest suffix used here is 19, so the next is 1A.
     */
    public static interface MAIL_SEARCH {
        static final String TAG = "WPSMAIL_MAIL_SEARCH_";  //搜索功能

        static final String INPUT_SEARCH_WORD = TAG + "00";  //输入搜索的关键字
        static final String CLICK_MORE_MAIL = TAG + "01"; //点击更多邮件
        static final String CLICK_MORE_ATTACHMENT = TAG + "02";   //点击更多附件
        static final String CLICK_SEARCH_FROM_REMOTE = TAG + "03";   //从远端搜索邮件是否包含关键字
        static final String CLICK_SEARCH_RESULT_MAIL = TAG + "04";   //查看搜索结果邮件
        static final String CLICK_SEARCH_RESULT_ATTACHMENT = TAG + "05";   //查看搜索结果附件
        static final String ENTER_SEARCH = TAG + "06";   //进入搜索
        static final String ENTER_SEARCH_EAS = TAG + "07";   //进入普通搜索
        static final String ENTER_SEARCH_NOAMAL = TAG + "08";   //进入获取服务器
        static final String CLICK_SEARCH_TAB_ALL = TAG + "09";   //点击搜索标签all
        static final String CLICK_SEARCH_TAB_FROM = TAG + "0A";   //点击搜索标签from
        static final String CLICK_SEARCH_TAB_TO = TAG + "0B";   //点击搜索标签to
        static final String CLICK_SEARCH_TAB_SUBJECT = TAG + "0C";   //点击搜索标签主题
        static final String CLICK_MORE_MAIL_ALL = TAG + "0D";   //点击更多搜索
        static final String CLICK_MORE_MAIL_FROM = TAG + "0E";   //点击更多搜索FROM
        /**
         * No constant in this group uses suffix 0F: CLICK_MORE_MAIL_FROM is 0E and this one is 10.
         * Do not renumber the later ones to close that space, because that would change IDs that
         * are already reported.
         */
        static final String CLICK_MORE_MAIL_TO = TAG + "10";   //点击更多搜索TO
        static final String CLICK_MORE_MAIL_SUBJECT = TAG + "11";   //点击更多搜索SUBJECT
        static final String CLICK_SEARCH_ALL_FROM_REMOTE = TAG + "12";   //从远端搜索邮件是否包含关键字
        static final String CLICK_SEARCH_FROM_FROM_REMOTE = TAG + "13";   //从远端搜索邮件from是否包含关键字
        static final String CLICK_SEARCH_TO_FROM_REMOTE = TAG + "14";   //从远端搜索邮件to是否包含关键字
        static final String CLICK_SEARCH_SUBJECT_FROM_REMOTE = TAG + "15";   //从远端搜索邮件主题是否包含关键字
        static final String CLICK_SEARCH_ALL_FROM_REMOTE_MORE = TAG + "16";   //从远端搜索邮件是否包含关键字
        static final String CLICK_SEARCH_FROM_FROM_REMOTE_MORE = TAG + "17";   //从远端搜索邮件from是否包含关键字
        static final String CLICK_SEARCH_TO_FROM_REMOTE_MORE = TAG + "18";   //从远端搜索邮件to是否包含关键字
        static final String CLICK_SEARCH_SUBJECT_FROM_REMOTE_MORE = TAG + "19";   //从远端搜索邮件主题是否包含关键字

    }

    /**
     * Suffixes run from 00 to 03, so LINK_WIFI_SUCCESS is "WPSMAIL_WIFI_01" and a new wifi event
     * takes 04.
     */
    public static interface HOTWIFI {

        static final String TAG = "WPSMAIL_WIFI_";
        static final String CLICK_BUTTON_SHOW_WIFI_LISTVIEW = TAG + "00"; //点击太二搜索进入wifi设置列表
        static final String LINK_WIFI_SUCCESS = TAG + "01";    //点击连接wifi成功
        static final String CLICK_WIFI_LISTVIEW_ITEM = TAG + "02";    //选择连接热点
        static final String SHOW_WIFI_BUTTON = TAG + "03";

    }

    /**
     * Suffixes run from 00 to 21 in hex without a break, so the next drawer event takes 22. Each
     * value is "WPSMAIL_DRAWER_" followed by the suffix, for example OPEN_DRAWER is
     * "WPSMAIL_DRAWER_00".
     */
    public static interface DRAWER {
        static final String TAG = "WPSMAIL_DRAWER_";

        static final String OPEN_DRAWER = TAG + "00"; //打开侧栏
        static final String CLICK_BANK_BILL = TAG + "01";//点击银行账单
        static final String CLICK_CLOUD_FILE = TAG + "02";//点击云文件
        static final String CLICK_ARCHIVE = TAG + "03";	//点击云存档
        static final String CLICK_CIRCLE = TAG + "04";		//点击朋友圈
        static final String CLICK_CLOUD_MAIL = TAG + "05";	//点击清邮
        static final String CLICK_CONTACT = TAG + "06";
        static final String CLICK_MEETING = TAG + "07";		//点击会议
        static final String CLICK_WPS_TRAINING = TAG + "08";	//点击WPS培训
        static final String CLICK_SETTING_BTN = TAG + "09";  //点击设置按钮
        static final String CLICK_FEEDBACK_BTN = TAG + "0A"; //点击反馈按钮
        static final String CLICK_ATTACHMENT = TAG + "0B"; //点击附件
        static final String CLICK_ADD_ACCOUNT = TAG + "0C";//点击添加账户
        static final String CHANGE_ACCOUNT = TAG + "0D";//点击切换账户
        static final String CHANGE_COMBINE_ACCOUNT = TAG + "0E";//点击组合账户
        static final String ENTER_CHILD_FOLDER = TAG + "0F";//点击子文件夹
        static final String ENTER_DRAFT = TAG + "10";//进入草稿箱页面
        static final String ENTER_INBOX = TAG + "11";//进入收件箱页面
        static final String ENTER_START = TAG + "12";//进入星标邮件页面
        static final String RNTER_UNREAD = TAG + "13";//进入未读邮件页面
        static final String ENTER_OUTBOX = TAG + "14";//进入发件箱页面
        static final String ENTER_SENT = TAG + "15";//进入已发送页面
        static final String ENTER_TRASH = TAG + "16";//进入已删除页面
        static final String ENTER_JUNK = TAG + "17";//进入垃圾邮件页面
        static final String ENTER_DRAWER = TAG + "18";//点击邮件夹按钮打开feedback抽屉
        static final String EXPAND_LIST = TAG + "19";//展开组合账户列表
        static final String COLLAPSE_LIST = TAG + "1A";//点击组合账户列表
        static final String CLICK_OTHER_FILE = TAG + "1B";//点击安卓文件按钮
        static final String DRAWER_ENTER_CLOUD = TAG + "1C";  //点击云页签
        static final String DRAWER_ENTER_MINE = TAG + "1D";  //点击我的页签
        static final String DRAWER_ADD_ACCOUNT = TAG + "1E";  //点击添加账户
        static final String DRAWER_NOACCOUNT_MEETING = TAG + "1F";  //进入无全局会议页面
        static final String DRAWER_NOACCOUNT_TRIP = TAG + "20";  //进入无全局行程页面
        static final String SETTING_DRAWER_TEXT = TAG + "21";  //设置抽屉文本
    }

    /**
     * Suffixes run from 00 to 17 in hex without a break, so the next bill event takes 18. Each
     * value is "WPSMAIL_BANK_BILL_" followed by the suffix, for example UPLOAD_MAIL_SUCESS is
     * "WPSMAIL_BANK_BILL_00".
     */
    public static interface BANK_BILL {
        /**
         * Interface fields are always public, static and final, so every event in this group is
         * readable as EventID.BANK_BILL followed by the constant name, without an instance.
         */
        static final String TAG = "WPSMAIL_BANK_BILL_";
        static final String UPLOAD_MAIL_SUCESS= TAG + "00";  //上传邮件成功
        static final String UPLOAD_MAIL_FAILURE = TAG + "01";//上传邮件失败
        static final String GET_PARSE_RESULT_SUCESS = TAG + "02";//获取解析结果成功
        static final String GET_PARSE_RESULT_FAILURE = TAG + "03";//获取解析结果失败
        static final String CLICK_BANK_BILL_DRAWER = TAG + "04";   //点击银行账单邮件夹
        static final String CLICK_PROTOCOL_CHECK_BOX = TAG + "05"; //点击协议checkbox
        static final String CLICK_IMPORT_MAIL = TAG + "06";        //点击导入所有邮件
        static final String CLICK_SETTING = TAG + "07";      //点击设置按钮
        static final String CLICK_BIND = TAG + "08";   //点击绑定按钮
        static final String CLICK_UNBIND = TAG + "09";     //点击解绑按钮
        static final String CLICK_UNBIND_DIALOG_TRUE = TAG + "0A";   //解绑对话框确定
        static final String CLICK_IMPORT_SETTING = TAG + "0B";       //点击导入账单设置
        static final String ADD_ACCOUNT_SUCESS = TAG + "0C";         //添加账户返回码为0
        static final String AUTO_REMIND_OPEN = TAG + "0D";           //开启自动提醒
        static final String AUTO_REMIND_CLOSE = TAG + "0E";          //关闭自动提醒
        static final String BILL_NOTIFICATION_SHOW= TAG + "0F";      //通知栏弹出
        static final String CLICK_BILL_NOTIFICATION= TAG + "10";     //点击账单通知
        static final String CLICK_TO_BILL_DETAIL = TAG + "11";       //点击详情按钮
        static final String CLICK_DETAIL_ITEM_TO_EMAIL = TAG + "12";       //点击详情item跳转邮件
        static final String OPEN_CALENDAR_SYNC_SWITCH = TAG + "13";       //打开日历同步开关
        static final String CLOSE_CALENDAR_SYNC_SWITCH = TAG + "14";       //打关日历同步开关
        static final String CLICK_CALENDAR_DOWNLOAD_BUTTON = TAG + "15";    //点击日历悬浮下载按钮
        static final String AUTO_RECOGNIZE_OPEN = TAG + "16";       //点击账单识别开关
        static final String AUTO_RECOGNIZE_CLOSE = TAG + "17";       //关闭账单识别开关
    }

    /**
     * This TAG also has no trailing underscore, so IS_INTERNAL_DEVELOPMENT_VERSION is
     * "WPSMAIL_MIVER04". The deprecated constants still hold suffixes 00–03, and keeping them
     * stops a new constant from taking one of those IDs.
     */
    public static interface MIUI_VERSION {
        static final String TAG = "WPSMAIL_MIVER";

        /** 作废，不再统计。 @see EventID#MIUI_VERSION#IS_INTERNAL_DEVELOPMENT_VERSION */
        @Deprecated
        static final String IS_DEVELOPMENT_VERSION = TAG + "00"; // 开发版
        /** 作废，不再统计。 @see EventID#MIUI_VERSION#IS_INTERNAL_ALPHA_BUILD */
        @Deprecated
        static final String IS_ALPHA_BUILD = TAG + "01"; // 内测版
        /** 作废，不再统计。 @see EventID#MIUI_VERSION#IS_INTERNAL_STABLE_VERSION */
        @Deprecated
        static final String IS_STABLE_VERSION = TAG + "02"; // 正式版
        /** 作废，不再统计。 @see EventID#MIUI_VERSION#IS_INTERNATIONAL_DEVELOPMENT_VERSION */
        @Deprecated
        static final String IS_INTERNATIONAL_BUILD = TAG + "03"; // 国际版

        /**
         * The current version IDs start at 04, so they stay distinct from the deprecated 00–03 IDs
         * above.
         */
        static final String IS_INTERNAL_DEVELOPMENT_VERSION = TAG + "04"; // 开发版
        static final String IS_INTERNAL_ALPHA_BUILD = TAG + "05"; // 内测版
        static final String IS_INTERNAL_STABLE_VERSION = TAG + "06"; // 正式版
        static final String IS_INTERNATIONAL_ALPHA_BUILD = TAG + "07"; // 国际内测版
        static final String IS_INTERNATIONAL_DEVELOPMENT_VERSION = TAG + "08"; // 国际开发版
        static final String IS_INTERNATIONAL_STABLE_VERSION = TAG + "09"; // 国际正式版
    }

    /**
     * Suffixes cover 00 to 2C in hex with each value used once, though not in declaration order.
     * The next free suffix is 2D, and each value is "WPSMAIL_MIAD_" followed by the suffix.
     */
    public static interface MI_AD {
        static final String TAG = "WPSMAIL_MIAD_";

        static final String CLICK_AD_IN_DRAWER = TAG + "00";//点击抽屉广告栏

        static final String LOAD_AD_IN_DRAWER = TAG + "01";//抽屉广告栏被成功内容加载

        static final String LOAD_INFO_ITEM_INBOX = TAG + "02";//收件箱清邮内容加载

        static final String CLICK_INFO_ITEM_INBOX = TAG + "03";//点击收件箱清邮内容

        static final String CLICK_INFO_MENU_INBOX = TAG + "04";//点击清邮顶部菜单

        static final String LOAD_BANNER_PIC_1 = TAG + "05";//加载抽屉清邮栏内容

        static final String LOAD_BANNER_PIC_2 = TAG + "06";//加载抽屉清邮栏内容

        static final String LOAD_BANNER_PIC_3 = TAG + "07";//加载抽屉清邮栏内容

        static final String LOAD_BANNER_PIC_4 = TAG + "08";//加载抽屉清邮栏内容

        static final String LOAD_INFO_TOP_1 = TAG + "09";//加载抽屉顶部文字内容

        static final String LOAD_INFO_TOP_2 = TAG + "0A";//加载抽屉顶部文字内容

        static final String LOAD_INFO_TOP_3 = TAG + "0B";//加载抽屉顶部文字内容

        static final String LOAD_INFO_TOP_4 = TAG + "0C";//加载抽屉顶部文字内容

        static final String LOAD_INFO_ITEM_1 = TAG + "0D";//加载抽屉广告item内容

        static final String LOAD_INFO_ITEM_2 = TAG + "0E";//加载抽屉广告item内容

        static final String LOAD_INFO_ITEM_3 = TAG + "0F";//加载抽屉广告item内容

        static final String LOAD_INFO_ITEM_4 = TAG + "10";//加载抽屉广告item内容

        static final String LOAD_INFO_ITEM_5 = TAG + "11";//加载抽屉广告item内容


        static final String CLICK_CHANNEL_BUTTON = TAG + "12";//点击抽屉头图广告位

        static final String SHOW_INFO_GUIDE= TAG + "13";//展示引导页

        static final String SHOW_SUBSCRIBE_FRAGMENT= TAG + "14";//展示订阅页面

        /**
         * The number in a CHOOSE_CHANNEL name is not its suffix. For example, CHOOSE_CHANNEL_1
         * sends "WPSMAIL_MIAD_15" and CHOOSE_CHANNEL_10 sends "WPSMAIL_MIAD_19". Keep the suffix
         * in step with the 15–21 run, not with the name.
         */
        static final String CHOOSE_CHANNEL_1 = TAG + "15";//选中没有订阅的ITEM

        static final String CHOOSE_CHANNEL_2 = TAG + "16";//选中没有订阅的ITEM

        static final String CHOOSE_CHANNEL_4 = TAG + "17";//选中没有订阅的ITEM

        static final String CHOOSE_CHANNEL_8 = TAG + "18";//选中没有订阅的ITEM

        static final String CHOOSE_CHANNEL_10 = TAG + "19";//选中没有订阅的ITEM

        static final String CHOOSE_CHANNEL_20 = TAG + "1A";//选中没有订阅的ITEM

        static final String CHOOSE_CHANNEL_40 = TAG + "1B";//选中没有订阅的ITEM

        static final String CHOOSE_CHANNEL_80 = TAG + "1C";//选中没有订阅的ITEM

        static final String CHOOSE_CHANNEL_100 = TAG + "1D";//选中没有订阅的ITEM


        static final String CHOOSE_CHANNEL_200 = TAG + "1E";//选中没有订阅的ITEM

        static final String CHOOSE_CHANNEL_400 = TAG + "1F";//选中没有订阅的ITEM

        static final String CHOOSE_CHANNEL_800 = TAG + "20";//选中没有订阅的ITEM

        static final String CHOOSE_CHANNEL_1000 = TAG + "21";//选中没有订阅的ITEM

        static final String SETTING_TURN_ON_INFO = TAG + "22";//设置里面打开广告

        static final String SETTING_TURN_OFF_INFO = TAG + "23";//设置里面关闭广告

        static final String CLICK_CHANNEL_BUTTON_IN_GUIDE = TAG + "24";//点击引导页里面的widget_icon

        static final String CLICK_INFO_ITEM= TAG + "25";//点击item

        /**
         * HIDE_AD is declared before SHOW_AD but has the higher suffix (27 against 26). Check a
         * new suffix against every value in the group, not against the last line.
         */
        static final String HIDE_AD= TAG + "27";//FEEDBACK面板滑动取消展开

        static final String SHOW_AD= TAG + "26";//FEEDBACK面板滑动展开

        static final String CLICK_BANNER_1= TAG + "28";//点击抽屉栏的第一个

        static final String CLICK_DATETPYE_1= TAG + "29";//点击时间（今天，昨天）的模块

        static final String CLICK_DISCOVER_MARKET_BTN= TAG + "2A";//点击发现更多清邮的按钮

        static final String CLICK_AD_CONTENT_URL= TAG + "2B";//点击广告推送内容的地址内容

        static final String CLICK_AD_CONTENT_BUTTON1= TAG + "2C";//点击广告推送内容的第一个按钮内容
    }

    /**
     * Holds the event identifiers, grouped by feature. Every field in these nested interfaces is
     * implicitly public, static and final, and each is a compile-time constant. Its value is therefore
     * copied into every class that reads it, so after changing a value every user must be recompiled
     * or it keeps the old string.
     */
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

    /**
     * EventID groups the string keys recorded as statistics events. Each nested interface has its own
     * TAG prefix, and every key is TAG plus a two-character suffix; for example,
     * ENTER_CONVERSATION_PAGE is "WPSMAIL_CON_00". Interface fields are implicitly public static final
     * compile-time constants, so javac copies the literal into every class that reads them. Changing a
     * value only takes effect in callers that are recompiled. Renaming a constant leaves the recorded
     * key unchanged, but editing its value changes the key.
     */
    public interface CONVERSATION {
        /**
         * Every CONVERSATION key starts with this prefix. Declaration order does not follow suffix
         * order (03 is declared before 02, and 19 before 17), so pick a new suffix by checking
         * every value here, not just the last line.
         */
        String TAG = "WPSMAIL_CON_";

        // 进入邮件会话页面（群邮的、单聊的也叫）数据
        String ENTER_CONVERSATION_PAGE = TAG + "00"; // WPSMAIL_CON_00

        // 退出邮件会话页面
        String EXIT_CONVERSATION_PAGE = TAG + "01";
        // 切到左侧边
        String CLICK_SWITCH_TO_LEFT_VIEW = TAG + "03";
        // 切到右侧边
        String CLICK_SWITCH_TO_RIGHT_VIEW = TAG + "02";
        // 点击回复全部
        String CLICK_REPLAY_ALL_VIEW = TAG + "04";
        // 点击回复
        String CLICK_REPLAY_VIEW = TAG + "05";
        // 点击转发
        String CLICK_FORWARD_VIEW = TAG + "06";
        // 点击移到
        String CLICK_MOVE_TO_VIEW = TAG + "07";
        // 点击取消星标
        String CLICK_CANCEL_STAR_VIEW = TAG + "08";
        // 点击加星标
        String CLICK_MARK_STAR_VIEW = TAG + "09";
        // 点击名片图标
        String CLICK_PICTURE_OF_NAME = TAG + "0A";
        // 点击打印
        String CLICK_PRIINT_VIEW = TAG + "0B";
        // 点击提醒未处理邮件
        String CLICK_REMIND_VIEW = TAG + "0C";
        // 点击分享
        String CLICK_SHARE_VIEW = TAG + "0D";
        // 长按2保存图片
        String LONG_PRESS_2_SAVE_IMAGE = TAG + "0E";
        // 点击回复快
        String CLICK_SEND_QUICK_REPLY = TAG + "0F";
        // 重新下载加载不到正文的邮件
        String LOAD_MESSAGE_BODY_FAILED_REDOWNLOAD = TAG + "10";

        // 邮件会话页面左滑切换邮件
        String SWIP_TO_LEFT_MAIL = TAG + "12";

        // 邮件会话页面右滑切换邮件
        String SWIP_TO_RIGHT_MAIL = TAG + "11";

        // 邮件会话页面切换到普通视图
        String CLICK_SWITCH_TO_NORMAL = TAG + "15";

        // 马上收取
        String CLICK_RECEIVED = TAG + "16";
        // 不包含大附件的详情（未拉取下来完整邮件），但包含附件的邮件
        String IS_HUGE_BODY = TAG + "19";
        /**
         * These take suffixes 17 and 18 even though they are declared after IS_HUGE_BODY's 19. The
         * full strings are "WPSMAIL_CON_17" and "WPSMAIL_CON_18".
         */
        String CLICK_DISAPPROVE = TAG + "17";
        String CLICK_APPROVE = TAG + "18";

        // 邮件正文字体设置为大号
        String SET_BIG_FONT = TAG + "1A";

        // 邮件正文字体设置为中号
        String SET_MID_FONT = TAG + "1B";

        // 邮件正文字体设置为小号
        String SET_SMALL_FONT = TAG + "1C";

        // 邮件详情中点击重新响应本邮件
        String CLICK_RESPOND_INLINE = TAG + "13";

        // 邮件详情中点击下载本邮件
        String CLICK_DOWNLOAD_INLINE = TAG + "1D";
        // 邮件详情中点击显示引用邮件
        String CLICK_SHOW_QUOTE = TAG + "1E";
        // 邮件正文手机模式里右上角点击隐藏引用邮件
        String CLICK_HIDE_QUOTE = TAG + "1F";
        // 显示快速模式
        String SHOW_QUICK_MODE = TAG + "20";
        // 进入广告类型的邮件会话
        String ENTER_CONVERSATION_TYPE_AD = TAG + "14";

        // 打开翻译弹框
        String AUTO_TRANSLATION_POPUPWINDOW_SHOW = TAG + "21";
        // 点击开始智能翻译按钮
        String CLICK_START_IKSCIBA_BTN = TAG + "22";
        // 右划关闭邮件详情界面操作量
        String SWIPE_RIGHT_CLOSE = TAG + "23";

        // 使用详情view
        String SHOW_DETAIL_VIEW = TAG + "24";
        // 隐藏详情view
        String HIDE_DETAIL_VIEW = TAG + "25";
        // 点击未处理的邮件，提示已读的操作量
        String CLICK_READ_MESSAGE = TAG + "26";
        // 点击已读邮件，提示未处理的操作量
        String CLICK_UNREAD_MESSAGE = TAG + "27";

        // 点击全部已处理
        String CLICK_HIDE_VIEW = TAG + "33";

        // 点击联系人
        String CLICK_CONTACT = TAG + "34";

        // 发送邮件成功
        String SHOW_SEND_MESSAGE_SUCCESS = TAG + "29";
        // 开始发送邮件
        String SHOW_START_SEND_MESSAGE = TAG + "28";
        // 发送邮件失败
        String SHOW_SEND_MESSAGE_FAILURE = TAG + "2A";
        // 加密邮件失败
        String SHOW_ENCRIPT_MESSAGE_FAILURE = TAG + "2B";
        // 点击顶部进入发送
        String CLICK_TOP_ENTER_SEND = TAG + "2C";
        // 点击顶部进入草稿
        String CLICK_TOP_ENTER_DRAFT = TAG + "2D";
        // 分享截图
        String CLICK_SHARE_SCREENSHOT = TAG + "2E";

        // 从邮件列表点击邮件，进入邮件详情界面。
        String ENTER_CONVERSATION_FROM_LIST = TAG + "2F";
        // 从消息通知点击进入邮件会话界面。
        String ENTER_CONVERSATION_FROM_NOTIFICATION = TAG + "30";

        // 删除
        String CLICK_DELETE_VIEW = TAG + "31";
        // 点击更多
        String CLICK_MORE_VIEW = TAG + "32";

        // 全部下载
        String CLICK_DOWNLOAD_ALL = TAG + "35";
        // 全部取消
        String CLICK_CANCEL_ALL = TAG + "36";

        // 有附件邮件 会话邮件 的进入会话
        String ENTER_CONVERSATION_TYPE_HAS_ATT = TAG + "37";
        // 有附件邮件 会话邮件 的转发
        String FORWARD_MESSAGE_HAS_ATT = TAG + "38";
        // 类型邮件_广告邮件或通知邮箱_会话邮件_转发
        String FORWARD_MESSAGE_TYPE_AD_OR_CIRCULAR = TAG + "39";

        // 有附件邮件 会话邮件 的回复
        String REPLY_MESSAGE_HAS_ATT = TAG + "3A";
        // 类型邮件_广告邮件或通知邮箱_会话邮件_回复
        String REPLY_MESSAGE_TYPE_AD_OR_CIRCULAR = TAG + "3B";

        // 有附件邮件 会话邮件 的回复全部
        String REPLYALL_MESSAGE_HAS_ATT = TAG + "3C";
        // 类型邮件_广告邮件或通知邮箱_会话邮件_回复全部
        String REPLYALL_MESSAGE_TYPE_AD_OR_CIRCULAR = TAG + "3D";

        /**
         * The suffix here is 3F, which gives "WPSMAIL_CON_3F".
         */
        String ENTER_CONVERSATION_PAGE_FROM_ELECTONIC = TAG + "3F";

        // 点击回复邮件的"我已知道"
        String CLICK_REPLY_I_KOWN = TAG + "41";

        // 进入 账单 的会话
        String ENTER_BANK_CONVERSATION_PAGE = TAG + "42";
        // 进入 差旅 的会话
        String ENTER_TRAVEL_CONVERSATION_PAGE = TAG + "43";
        // 进入 发票消息 的会话
        String ENTER_INVOICE_CONVERSATION_PAGE = TAG + "44";
        // 进入 会议 的会话
        String ENTER_MEETING_CONVERSATION_PAGE = TAG + "45";
        // 进入 广告 的会话
        String ENTER_ADS_CONVERSATION_PAGE = TAG + "46";

        // 会话界面底部分享到-差旅
        String CLICK_SHARE_VIEW_TRAVEL = TAG + "47";
        // 会话界面底部分享到-账单
        String CLICK_SHARE_VIEW_BANK = TAG + "48";
        // 会话界面底部分享到-发票消息
        String CLICK_SHARE_VIEW_INVOICE = TAG + "49";
        // 会话界面底部分享到-会议
        String CLICK_SHARE_VIEW_MEETING = TAG + "4A";

        // 会话界面底部收藏到-差旅
        String CLICK_ARCHIVE_VIEW_TRAVEL = TAG + "4B";
        // 会话界面底部收藏到-账单
        String CLICK_ARCHIVE_VIEW_BANK = TAG + "4C";
        // 会话界面底部收藏到-发票消息
        String CLICK_ARCHIVE_VIEW_INVOICE = TAG + "4D";
        // 会话界面底部收藏到-会议
        String CLICK_ARCHIVE_VIEW_MEETING = TAG + "4E";

        // 会话界面底部标签-差旅
        String CLICK_MARK_VIEW_TRAVEL = TAG + "4F";
        // 会话界面底部标签-账单
        String CLICK_MARK_VIEW_BANK = TAG + "50";
        // 会话界面底部标签-发票消息
        String CLICK_MARK_VIEW_INVOICE = TAG + "51";
        // 会话界面底部标签-会议
        String CLICK_MARK_VIEW_MEETING = TAG + "52";

        // 删除差旅
        String CLICK_DELETE_VIEW_TRAVEL = TAG + "53";
        // 删除账单
        String CLICK_DELETE_VIEW_BANK = TAG + "54";
        // 删除发票消息
        String CLICK_DELETE_VIEW_INVOICE = TAG + "55";
        // 删除会议
        String CLICK_DELETE_VIEW_MEETING = TAG + "56";

        // 接收到 账单 邮件
        String RECEIVED_BANKBILL_EMAIL = TAG + "5B";
        // 接收到 差旅 邮件
        String RECEIVED_TOURISM_EMAIL = TAG + "5C";
        // 接收到 发票通知 邮件
        String RECEIVED_INVOICE_EMAIL = TAG + "5D";

        // 点击 广告 文件夹
        String CLICK_COVERSION_LIST_TO_AD_FOLDER = TAG + "59";
        // 点击 差旅 文件夹
        String CLICK_COVERSION_LIST_TO_TOURISM = TAG + "58";
        // 点击 账单 文件夹
        String CLICK_COVERSION_LIST_TO_BANKBILL = TAG + "57";
        // 点击 发票消息
        String CLICK_COVERSION_LIST_TO_INVOICE = TAG + "5A";

        // 点击会话底部"知道了"
        String CONVERSETION_BOTTOM_TO_KNOW = TAG + "5F";
        // 点击广告邮件
        String CLICK_COVERSION_LIST_TO_AD_EMAIL = TAG + "5E";
        // 通过 uri 打开邮件会话
        String OPEN_EMAIL_FROM_URI = TAG + "61";
        // 发送邮件成功
        String SEND_EMAIL_SUCCESS = TAG + "60";

        // 会话界面右上角显示“更多”按钮，进行查看
        String CLICK_CONVERSATION_MORE_VIEW = TAG + "62";
        // 会话界面“其他”项目中，查看邮件
        String CLICK_CONVERSATION_OTHRE_ITEM = TAG + "63";
    }

    /**
     * WPSMAIL_LINK_ONCLICK_XX 邮件正文的高亮的 电话号码/网页链接，统计点击操作
     *
     */
    public interface CONVERSATION_LINKONCLICK {
        /**
         * Suffixes restart in each interface, so "00" here gives "WPSMAIL_LINK_ONCLICK_00", which
         * differs from CONVERSATION's "WPSMAIL_CON_00". Only the full string has to be unique. As
         * in CONVERSATION, suffixes 17 and 18 are declared in reverse order at the end.
         */
        String TAG = "WPSMAIL_LINK_ONCLICK_";

        // 1.html 的：点击 电话链接 ，展开内部复制等操作 __点击url拨打电话__(邮件会话)
        // __点击url拨打电话__(群邮件会话)
        String CLICK_LINK_TEL_CALL = TAG + "00";
        // ____创建__(邮件会话)
        // ____创建__(群邮件会话)
        String CLICK_LINK_TEL_CREATE = TAG + "01";

        // 添加到通讯录__(邮件会话)
        // 添加到通讯录__(群邮件会话)
        String CLICK_LINK_TEL_ADD = TAG + "02";

        // ____编辑__(邮件会话)
        // ____编辑__(群邮件会话)
        String CLICK_LINK_TEL_EDIT = TAG + "03";

        // ____复制到剪贴板__(邮件会话)
        // ____复制到剪贴板__(群邮件会话)
        String CLICK_LINK_TEL_COPY = TAG + "04";

        // 3.html 的：点击 链接
        // ____打开__(邮件会话)
        // ____打开__(群邮件会话)
        String CLICK_LINK_HTTP_OPEN = TAG + "05";
        // ____复制到剪贴板__(邮件会话)
        // ____复制到剪贴板__(群邮件会话)
        String CLICK_LINK_HTTP_COPY = TAG + "06";

        // 2.html 的：点击 邮箱 ，展开内部
        // ____写邮件__(邮件会话)
        // ____写邮件__(群邮件会话)
        String CLICK_LINK_BODY_EMAIL_COMPOSE = TAG + "07";
        // ____编辑邮箱地址
        String CLICK_LINK_BODY_EMAIL_EDIT = TAG + "08";
        // ____选项
        // ____选项
        String CLICK_LINK_BODY_EMAIL_SETTINGS = TAG + "09";
        // ____添加到通讯录
        // ____添加到通讯录
        String CLICK_LINK_BODY_EMAIL_ADD = TAG + "0A";
        // ____复制到剪贴板
        // ____复制到剪贴板
        String CLICK_LINK_BODY_EMAIL_COPY = TAG + "0B";
        // ____创建新邮箱地址
        // ____创建新邮箱地址
        String CLICK_LINK_BODY_EMAIL_CREATE = TAG + "0C";

        // ____写邮件
        // ____写邮件__(群邮件会话)
        String CLICK_LINK_HEAD_EMAIL_COMPOSE = TAG + "0D";
        // ____编辑邮箱地址
        String CLICK_LINK_HEAD_EMAIL_EDIT = TAG + "0E";
        // ____选项
        // ____选项
        String CLICK_LINK_HEAD_EMAIL_SETTINGS = TAG + "0F";
        // ____添加到通讯录
        // ____添加到通讯录
        String CLICK_LINK_HEAD_EMAIL_ADD = TAG + "10";
        // ____复制到剪贴板
        // ____复制到剪贴板
        String CLICK_LINK_HEAD_EMAIL_COPY = TAG + "11";
        // ____创建新邮箱地址
        // ____创建新邮箱地址
        String CLICK_LINK_HEAD_EMAIL_CREATE = TAG + "12";

        // ____快速回复
        // ____快速回复
        String QUICK_RESPONED_TO_SEND = TAG + "13";
        // ____写邮件
        // ____写邮件
        String WRITE_EMAIL_SEND = TAG + "14";
        // ____分享
        // ____分享
        String SHARE_EMAIL_TO_SEND = TAG + "15";
        // ____点击联系人进入写邮件
        // ____点击联系人进入写邮件
        String CONNECTIONER_WRITE_EMAIL_TO_SEND = TAG + "16";
        // ____再次编辑
        // ____再次编辑
        String REEDIT_TO_SEND = TAG + "18";
        // ____进入草稿箱，点开邮箱，里面选择重新编辑
        // ____进入草稿箱，点开邮箱，里面选择重新编辑
        String DRAFT_TO_SEND = TAG + "17";
    }

    /**
     * This group uses suffixes 00 through 05 with no gaps, producing "WPSMAIL_Z_00" through
     * "WPSMAIL_Z_05".
     */
    public interface ZIP_VIEWER {
        String TAG = "WPSMAIL_Z_";

        String START_ZIP_VIEWER = TAG + "00";
        String UNZIP_ZIP = TAG + "01";
        String UNZIP_RAR = TAG + "02";
        String SORT_UNZIPED_FILES = TAG + "03";
        String UNZIP_ENCRYPTED_ZIP = TAG + "04";
        String DELETE_UNZIPED_FILES = TAG + "05";
    }

    /**
     * The suffixes run 00 through 09 and then continue as 0A, so a new key after
     * EXCEPTION_FROM_OUTLOOK_OAUTH would follow the same hex-style step.
     */
    public interface EXCEPTION {
        String TAG = "WPSMAIL_EXCEPTION_";

        String EXCEPTION_FROM_LOGIN = TAG + "00";

        String EXCEPTION_FROM_GMAIL_OAUTH = TAG + "01";

        String EXCEPTION_FROM_GMAIL_SEARCH = TAG + "02";

        String EXCEPTION_FROM_GMAIL_SYNC = TAG + "03";

        String EXCEPTION_FROM_FETCH_PROXY = TAG + "04";

        String EXCEPTION_FROM_SYNC = TAG + "05";

        String EXCEPTION_FROM_GMAIL_RESPONSE = TAG + "06";

        /**
         * This key carries the EXCEPTION prefix even though its name lacks EXCEPTION_FROM, so it
         * is recorded as "WPSMAIL_EXCEPTION_07".
         */
        String DELETE_ACCOUNT_UPLOAD = TAG + "07";

        String EXCEPTION_FROM_AD = TAG + "08";

        String EXCEPTION_FROM_SEND_WOMAIL_CODE = TAG + "09";

        String EXCEPTION_FROM_OUTLOOK_OAUTH = TAG + "0A";
    }

    /**
     * This group uses suffixes 00 through 07 with no gaps, producing "WPSMAIL_GROUP_00" through
     * "WPSMAIL_GROUP_07".
     */
    public interface LOCAL_GROUP {
        String TAG = "WPSMAIL_GROUP_";

        String CLICK_NEW_GROUP_BUTTON = TAG + "00";

        String CREATE_GROUP_SUCCESS = TAG + "01";

        String EDIT_GROUP_MEMBER_SUCCESS = TAG + "02";

        String EDIT_GROUP_NAME_SUCCESS = TAG + "03";

        String SAVE_EDITING_GROUP_SUCCESS = TAG + "04";

        String DELETE_GROUP_SUCCESS = TAG + "05";

        String USE_GROUP_FOR_SENDING_MAIL = TAG + "06";

        String USE_GROUP_FOR_CIRCLE = TAG + "07";
    }

    /**
     * This group uses suffixes 00 through 07 with no gaps, producing "WPSMAIL_PRA_00" through
     * "WPSMAIL_PRA_07".
     */
    public interface PRAISE {
        String TAG = "WPSMAIL_PRA_";

        String ENTER_PRAISE_LIST_PAGE = TAG + "00";

        String EXIT_PRAISE_LIST_PAGE = TAG + "01";

        String CLICK_OPEN_PRAISE_LIST_VIEW = TAG + "02";

        String CLICK_PRAISE_VIEW = TAG + "03";

        String RECEIVE_NEW_PRAISE = TAG + "04";

        String CLICK_INTO_CONVERSATION_SUCCESS = TAG + "05";

        String CLICK_FIND_CONVERSATION_FAILED = TAG + "06";

        String CLICK_TOAST_BAR_INTO_CONVERSATION = TAG + "07";
    }

    /**
     * The suffixes run 00 through 29, then 30 through 39, then 3A and 3B. A suffix is a plain
     * string and is never computed from a counter, so its next value has to be chosen by reading
     * what is already here.
     */
    public interface CIRCLE {
        String TAG = "WPSMAIL_CIRCLE_";

        String ENTER_CIRCLE = TAG + "00";

        String LEAV_CIRCLE = TAG + "01";

        String CLICK_CIRCLE_PRAISE_BUTTON = TAG + "02";

        String ENTER_NOTICE_LIST_FORM_SETTING_PAGE = TAG + "03";

        String ENTER_NOTICE_LIST_FROM_CIRCLE_TOAST_BAR = TAG + "04";

        String CLICK_CIRCLE_ICON = TAG + "05";

        String CLICK_MAIN_PAGE_FLOATING_NEW_BUTTON = TAG + "06";

        String PUSH_NEW_VOTE_SUCCESS = TAG + "07";

        String PUSH_NEW_VOTE_FAIL = TAG + "08";

        String CLICK_ADD_CONTACT = TAG + "09";

        String CLICK_VOTE_ITEM_SUCCESS = TAG + "0A";

        String CLICK_OVERDUE_VOTE_ITEM = TAG + "0B";

        String CLICK_HAS_VOTED_VOTE_ITEM = TAG + "0C";

        String CLICK_PHOTO_ENTER_GROUP_VOTE = TAG + "0D";

        String CHANGE_USER_HEAD_PHOTO = TAG + "0E";

        String CLICK_COMMENT_BUTTON = TAG + "0F";

        String CLICK_OTHER_COMMENT = TAG + "10";

        String CLICK_SEND_COMMENT_BUTTON = TAG + "11";

        String ENTER_COMMENT_TEXTVIEW = TAG + "12";

        String LEAVE_COMMENT_TEXTVIEW_WITH_TEXT = TAG + "13";

        String LEAVE_COMMENT_TEXTVIEW_WITHOUT_TEXT = TAG + "14";

        String ENTER_CIRCLE_FROM_NOTICE_LIST = TAG + "15";

        String PULL_REFRESH_VOTE_LIST = TAG + "16";

        String PUSH_LOAD_MORE_VOTE_LIST = TAG + "17";

        String CLICK_BACK_BUTTON_EXIT_CIRCLE = TAG + "18";

        String CLICK_BACK_KEY_EXIT_CIRCLE = TAG + "19";

        String CLICK_SELF_PHOTO_ENTER_GROUP_LIST = TAG + "1A";

        String CLICK_NEW_VOTE_PUBLISH_BUTTON = TAG + "1B";

        String CLICK_ADD_NEW_VOTE_ITEM = TAG + "1C";

        String CLICK_DELETE_VOTE_ITEM = TAG + "1D";

        String CLICK_BACK_BUTTON_EXIT_NEW_VOTE_FRAGMENT = TAG + "1E";

        String CLICK_BACK_KEY_EXIT_NEW_VOTE_FRAGMENT = TAG + "1F";

        String CLICK_NEW_VOTE_VOTE_DESCRIPTION_TEXTVIEW = TAG + "20";

        String CLICK_NEW_VOTE_DEADLINE = TAG + "21";

        String CLICK_FINISH_DEADLINE_SETTING = TAG + "22";

        String CLICK_COMPOSE_RAYMENU = TAG + "23";

        String CLICK_COMPOSE_RAYMENU_VOTE = TAG + "24";

        String CLICK_COMPOSE_RAYMENU_PICTURE = TAG + "25";

        String CLICK_FAILED_RESEND = TAG + "26";

        String CLICK_DISCOVERY_ENTRANCE = TAG + "27";

        String ENTER_DISCOVERY = TAG + "28";

        String CLICK_BANNER_ONE = TAG + "29";

        /**
         * After 29 this group continues with 30, so the full key is "WPSMAIL_CIRCLE_30".
         * CONVERSATION also uses suffix 30, but its key is "WPSMAIL_CON_30", so the two do not
         * collide.
         */
        String CLICK_BANNER_TWO = TAG + "30";

        String CLICK_BANNER_THREE = TAG + "31";

        String CLICK_BANNER_FORE = TAG + "32";

        String CLICK_BANNER_FIVE = TAG + "33";

        String CLICK_BANNER_PROMOTION_SHARE = TAG + "34";

        String CLICK_HIDE_DISCOVERY_ENTRY = TAG + "35";

        String SHOW_DISCOVERY_UNREAD_NOTIFICATION = TAG + "36";

        String CLICK_AD_DISCOVERY_ENTRANCE = TAG + "37";

        String SHOW_CIRCLE_BAGUA = TAG + "38";

        String CLICK_ENTRANCE_CIRCLE_BAGUA = TAG + "39";

        String CLICK_ENTRANCE_BOTTOM_BAGUA = TAG + "3A";

        String SHOW_TOAST_BAR = TAG + "3B";
    }

    /**
     * EventID组成 模块标签 + 事件序号<br>
     */
    /**
     * 设置界面增加开关
     */
    public interface MI_BILL {
        /**
         * Each event ID is the module tag followed by a two-character code. This tag alone ends in
         * an underscore, so OPEN_SWITCH_WHEN_LOGIN is "WPSMAIL_MB_00" while the other modules give
         * IDs like "WPSMAIL_MC00". Keep the underscore so existing IDs keep their exact text.
         */
        String TAG = "WPSMAIL_MB_";

        /**
         * 在设置界面中打开开关
         */
        String OPEN_SWITCH_IN_SETTINGS = TAG + "01";

        /**
         * 在设置界面中关闭开关
         */
        String CLOSE_SWITCH_IN_SETTINGS = TAG + "02";

        /**
         * 从小米支付切换开关
         */
        String CHANGE_SWITCH_FROM_NORLATIX = TAG + "03";

        /**
         * 登录时开启开关
         */
        String OPEN_SWITCH_WHEN_LOGIN = TAG + "00";


    }

    /**
     * MI推送服务
     */
    public interface PUSH {
        /**
         * This tag has one letter after WPSMAIL_, so MIPUSH_MESSAGE_RECEIVE_NEW_MAIL is
         * "WPSMAIL_P03". Codes here run 00 to 05, and the next free code is 06.
         */
        String TAG = "WPSMAIL_P";

        /**
         * 普通更新提示对话框
         */
        String INFO_DIALOG_NORMAL_UPDATE = TAG + "00";

        /**
         * 普通更新提示对话框-确定
         */
        String INFO_DIALOG_NORMAL_UPDATE_OK = TAG + "01";

        /**
         * 普通更新提示对话框-取消
         */
        String INFO_DIALOG_NORMAL_UPDATE_CANCEL = TAG + "02";

        /**
         * mipush通道收到新邮件消息
         */
        String MIPUSH_MESSAGE_RECEIVE_NEW_MAIL = TAG + "03";

        /**
         * 发送新邮件到mipush服务器成功
         */
        String SEND_NEW_MAIL_TO_MIPUSH_SERVER_SUCCESS = TAG + "04";

        /**
         * 发送新邮件到mipush服务器失败
         */
        String SEND_NEW_MAIL_TO_MIPUSH_SERVER_FAIL = TAG + "05";
    }

    /**
     * 联系人模块
     */
    public interface CONTACT {
        /**
         * Codes are two uppercase hexadecimal characters. Every code from 00 to 40 is taken, so
         * the next free one is 41. Declaration order does not follow code order: 06 is declared
         * before 05. Always check the values, not the position, before picking a new code.
         */
        String TAG = "WPSMAIL_MC";

        /**
         * 点击联系人按钮，显示所有联系人列表
         */
        String CLICK_DISPLAY_ALL_CONTACTS = TAG + "00";

        /**
         * 点击联系人按钮，显示手机通讯录中全部联系人列表
         */
        String CLICK_DISPLAY_PHONEBOOK_CONTACTS = TAG + "01";

        /**
         * 点击通讯录分组
         */
        String CLICK_MULTI_PHONEBOOK_GROUP = TAG + "02";

        /**
         * 点击普通联系人分组
         */
        String CLICK_MULTI_NORMAL_GROUP = TAG + "03";

        /**
         * 点击发送邮件按钮，发信给某个联系人
         */
        String CLICK_SEND_MAIL_BUTTON = TAG + "04";

        /**
         * 点击联系人打开联系人信息修改页
         */
        String CLICK_EDIT_PHONE_CONTACT = TAG + "06";

        /**
         * 在修改来自手机通讯录联系人信息页面，更换联系人图像
         */
        String CHANGE_CONTACT_IMAGE = TAG + "05";

        /**
         * 在修改来自手机通讯录联系人信息页面，返回，退出编辑
         */
        String CLICK_BACK_LEAVE_EDIT_CONTACT_PAGE = TAG + "07";

        /**
         * 进入联系人主页面
         */
        String ENTER_CONTACT_LIST_PAGE = TAG + "08";

        /**
         * 退出联系人主页面
         */
        String EXIT_CONTACT_LIST_PAGE = TAG + "09";

        /**
         * 在修改来自手机通讯录联系人信息页面，点击右上角完成按钮
         */
        String CLICK_RIGHT_FINISH = TAG + "0A";

        /**
         * 点击BCC按钮
         */
        String CLICK_BCC_BUTTON = TAG + "0B";

        /**
         * 设置联系人黑名单：是
         */
        String CONTACT_SET_BLACKLIST_TRUE = TAG + "0C";

        /**
         * 设置联系人黑名单：否
         */
        String CONTACT_SET_BLACKLIST_FALSE = TAG + "0D";

        /**
         * 联系页面，点击新建联系人按钮
         */
        String CONTACT_CREATE_NEW_CONTACT = TAG + "0E";

        /**
         * 联系页面，点击新建分组按钮
         */
        String CONTACT_CREATE_NEW_GROUP = TAG + "0F";

        /**
         * 添加邮件接收人到黑名单
         */
        String ADD_RECEIVER_INTO_BLACKLIST = TAG + "10";

        /**
         * A constant with no comment still holds its code; 11 is taken here.
         */
        String CLICK_NEW_CONTACT_BUTTON = TAG + "11";
        /**
         * 服务器上已有此联系人
         */
        String NEW_CONTACT_EXIST_IN_SERVER = TAG + "12";
        /**
         * 服务器上无此联系人
         */
        String NEW_CONTACT_BRAND_NEW = TAG + "13";

        String CREATE_CONTACT_SUCCESS = TAG + "14";

        String ADD_FROM_RECEIVER_INTO_BLACKLIST = TAG + "15";

        /**
         *  写邮件给某人
         */
        String CLICK_WRITE_EMAIL_TO_OTHERS = TAG + "16";

        String CLICK_ONES_EMAILS = TAG + "17";
        String CLICK_ONES_VOICES = TAG + "18";

        /**
         * 设置黑名单
         */
        String SET_CONTACT_BLACK = TAG + "19";


        /**
         * 设置VIP联系人
         */
        String SET_CONTACT_VIP = TAG + "1B";

        /**
         * 1A is declared after 1B, and 1C comes after that. All three are distinct, so each ID
         * stays unique.
         */
        String UNSET_CONTACT_BLACK = TAG + "1A";
        String UNSET_CONTACT_VIP = TAG + "1C";

        /**
         * 修改备注名字
         */
        String MODIFY_REMARK_NAME = TAG + "1D";

        /**
         * 点击我的或他人的联系人头像
         */
        String CLICK_MY_CONTACT_IMAGE = TAG + "1E";
        String CLICK_OTHERS_CONTACT_IMAGE = TAG + "1F";


        String CLICK_WRITE_EMAIL_TO_MYSELF = TAG + "20";
        /**
         * 点击我的邮件，语音，通知
         */
        String CLICK_MY_EMAILS = TAG + "21";
        String CLICK_MY_VOICES = TAG + "22";
        String CLICK_MY_NOTIFICATION = TAG + "23";

        /**
         * 联系人删除
         */
        String CLICK_DELETE_BUTTON = TAG + "24";
        String CLICK_DELETE_CONFIRM = TAG + "25";
        String CLICK_DELETE_CANCEL = TAG + "26";

        /**
         * 进入陌生人详情页面
         */
        String ENTER_STRANGER_DETAIL_PAGE = TAG + "27";

        /**
         * 陌生人加入联系人
         */
        String ADD_STRANGER_AS_CONTACT = TAG + "28";
        /**
         * 点击分类箱小图标
         * 点击分类箱大图标
         * 点击分类箱list条目
         */
        String CLICK_CLASSIFIED_ICON = TAG + "29";
        String CLICK_CLASSIFIED_BOTTON = TAG + "2A";
        String CLICK_CLASSIFIED_MESSAGE = TAG + "2B";

        /**
         * 一键清理
         */
        String CLICK_CLEANUP_TOASTBAR = TAG + "2C";
        String CLICK_CLEANUP_CHECKBOX = TAG + "2D";
        String CLICK_CLEANUP_DONE = TAG + "2E";
        String CLEANUP_CANCEL = TAG + "2F";

        String DELETE_UNREAD_MSG = TAG + "30";


        /**
         * 标记对话框：
         * 标记为普通，VIP，通知，黑名单，取消
         */
        String CLICK_MARK_DIALOG_NORMAL = TAG + "31";
        String CLICK_MARK_DIALOG_VIP = TAG + "32";
        String CLICK_MARK_DIALOG_NOTIFY = TAG + "33";
        String CLICK_MARK_DIALOG_BLACK = TAG + "34";
        String CLICK_MARK_DIALOG_CANCEL = TAG + "35";
        /**
         * 点击编辑联系人按钮
         */
        String CLICK_EDIT_CONTACT_BUTTON = TAG + "36";

        /**
         * 写邮件给一组联系人
         */
        String CONTACT_WRITE_EMAIL_TO_GROUP = TAG + "37";

        /**
         * 点击帐号下拉框
         */
        String CLICK_ACCOUNT_SPINNER = TAG + "38";
        /**
         * The space before the semicolon does not change the value, which is "WPSMAIL_MC39".
         */
        String CLICK_DISPLAY_NORMAL_CONTACTS = TAG + "39" ;


        /**
         * 进入联系人页面-单帐号
         */
        String ENTER_CONTACT_LIST_PAGE_SINGULAR_ACCOUNT = TAG + "3A";

        /**
         * 点击写邮件
         */
        String CLICK_COMPOSE_EMAIL = TAG + "3B";

        /**
         * 联系人，附件
         */
        String CLICK_ATTACHMENT = TAG + "3C";

        /**
         * 点击编辑
         */
        String CLICK_EDIT = TAG + "3D";


        /**
         * 搜索
         */
        String CLICK_SEARCH = TAG + "3E";

        /**
         * 进入联系人消息，返回
         */
        String ENTER_CONTACT_MESSAGE = TAG + "3F";
        String CONTACT_BACK = TAG + "40" ;


    }

    /**
     * 邮件附件云端备份模块<br>
     */

    public interface CLOUD_FILE {
        /**
         * The suffix can repeat across modules because the tags differ: "WPSMAIL_CA00" and
         * "WPSMAIL_MC00" are different IDs. Within this module, codes run from 00 to 74, 40 has no
         * constant, and the next code after the highest is 75. Every field is a compile-time
         * constant, so code that uses it holds a copy of the string. Changing TAG or a code needs
         * those callers rebuilt too.
         */
        String TAG = "WPSMAIL_CA";

        /**
         * Web登录成功，失败
         */
        String WEB_LOGIN_SUCCESS = TAG + "00";
        String WEB_LOGIN_FAIL = TAG + "01";

        /**
         * 云备份服务接口调用
         */
        String API_LOGOUT = TAG + "02";
        String API_GET_ROAM_FILE_LIST = TAG + "03";
        String API_GET_ROAM_FILE_LIST_FAIL = TAG + "04";
        String API_GET_DOWNLOAD_URL = TAG + "05";
        String API_GET_DOWNLOAD_URL_FAIL = TAG + "06";
        // 云盘点击进入
        String CLICK_CLOUD_FILE_MANAGER = TAG + "07";

        //漫游的排序
        String CLICK_MANAGER_SORT = TAG + "08";
        //漫游排序:时间
        String CLICK_MANAGER_SORT_DATE = TAG + "09";
        //漫游排序:名字
        String CLICK_MANAGER_SORT_NAME = TAG + "0A";
        //漫游排序:大小
        String CLICK_MANAGER_SORT_SIZE = TAG + "0B";

        //漫游管理:搜索
        String CLICK_MANAGER_SEARCH = TAG + "0C";

        //漫游管理:多选
        String CLICK_MANAGER_MULTI_SELECT = TAG + "0D";
        /**
         * The multi-select events take consecutive codes 0E to 14 in declaration order.
         */
        String CLICK_MANAGER_MULTI_SELECT_SELECT = TAG + "0E";
        String CLICK_MANAGER_MULTI_SELECT_DESELECT = TAG + "0F";
        String CLICK_MANAGER_MULTI_SELECT_SELECT_ALL = TAG + "10";
        String CLICK_MANAGER_MULTI_SELECT_DESELECT_ALL = TAG + "11";
        String CLICK_MANAGER_MULTI_SELECT_EXIT = TAG + "12";
        String CLICK_MANAGER_MULTI_SELECT_FORWARD = TAG + "13";

        String CLICK_MANAGER_MULTI_SELECT_SHARE = TAG + "14";

        /**
         * 写邮件时选择云附件
         */
        String CLICK_CLOUD_FILE_SELECTION = TAG + "15";
        String CLICK_SELECTION_SELECT = TAG + "16";
        String CLICK_SELECTION_DESELECT = TAG + "17";
        String CLICK_SELECTION_COMPLETE = TAG + "18";

        //获取漫游组ID
        String API_GET_ROAM_GROUP_ID = TAG + "19";
        String API_GET_ROAM_GROUP_ID_FAIL = TAG + "1A";

        //获取文件链接
        String API_GET_FILE_LINK = TAG + "1B";
        String API_GET_FILE_LINK_FAIL = TAG + "1C";

        String WPS_CLOUD_LOGOUT = TAG + "1D";
        String API_GET_FILE_LINK_DOWNLOAD_URL = TAG + "1E";
        String API_GET_FILE_LINK_DOWNLOAD_URL_FAIL = TAG + "1F";
        String API_LOGOUT_FAIL = TAG + "20";

        //需要将附件上传到云服务器
        String NEED_UPLOAD_TO_CLOUD_SERVER = TAG + "21";

        //将附件添加为云附件
        String ADD_ATTACHMENT_AS_CLOUD_FILE = TAG + "22";
        String CANCEL_ATTACHMENT_AS_CLOUD_FILE = TAG + "23";
        String UPLOAD_ATTACHMENT_OK = TAG + "24";
        String UPLOAD_ATTACHMENT_FAILED = TAG + "25";

        //从云服务器下载附件
        String DOWNLOAD_ATTACHMENT_FROM_CLOUD_SERVER_OK = TAG + "26";
        String DOWNLOAD_ATTACHMENT_FROM_CLOUD_SERVER_FAILED = TAG + "27";

        //转发云附件
        String FORWARD_CLOUD_ATTACHMENT = TAG + "28";
        String API_UPLOAD_ATTACHMENT_FAIL = TAG + "29";
        String CLICK_PROGRESS_NOTIFICATION = TAG + "2A";
        String CANCEL_PROGRESS_NOTIFICATION = TAG + "2B";

        //点击、发送WPS绑定邮件
        String CLICK_WPS_BIND_EMAIL = TAG + "2F";
        /**
         * 2F is declared before 2E, and 2C and 2D come right after them. Together they fill 2C to
         * 2F.
         */
        String SEND_WPS_BIND_EMAIL = TAG + "2E";
        //用户登录联想ID
        String LOGIN_LENOVO_ACCOUNT = TAG + "2C";
        String USE_CLOUD_ATT_WITH_LENOVO_ACCOUNT = TAG + "2D";


        //绑定WPS帐号成功，失败
        String BIND_WPS_ACCOUNT_SUCCESS = TAG + "30";
        String BIND_WPS_ACCOUNT_FAIL = TAG + "31";

        // 点击进入邮件归档
        String CLICK_ENTRANCE_OF_ARCHIVE = TAG + "32";

        // 点击进入邮件云盘
        String CLICK_ENTRANCE_OF_CLOUD_FILE = TAG + "33";

        // 显示未登录云盘
        String SHOW_NOT_LOGIN_CLOUD_SERVER = TAG + "34";

        // 未登录云盘 点击登录云盘事件
        String CLICK_LOGIN_IN_CLOUD_MANAGER = TAG + "35";

        /**
         * 36 and 37 are assigned here. 38 is assigned much further down, to ARCHIVE_EDIT_SEARCH,
         * so search the whole interface before reusing a code.
         */
        String CLICK_ARCHIVE_TAB = TAG + "36";

        String CLICK_CLOUD_TAB = TAG + "37";

        /**
         * 3A is declared before 39.
         */
        String SHOW_CLOUD_LIST = TAG + "3A";

        String SHOW_ARCHIVE_LIST = TAG + "39";

        // 从标签页显示归档
        String SHOW_ARCHIVE_FROM_TAB = TAG + "3B";

        // 从标签页显示云盘
        String SHOW_CLOUD_FILE_FROM_TAB = TAG + "3C";

        // 长按归档邮件列表
        String LONGCLICK_ARCHIVE_ITEM = TAG + "3D";

        //归档多选操作--删除
        String MUTI_ARCHIVE_DELETE = TAG + "3E";

        /**
         * After 3F the next assigned code is 41, for MUTI_ARCHIVE_SHARE.
         */
        String MUTI_ARCHIVE_FOWARD = TAG + "3F";

        String MUTI_ARCHIVE_SHARE = TAG + "41";


        String SHOW_ARCHIVE_DETAIL = TAG + "42";
        String DELETE_IN_ARCHIVE_DETAIL = TAG + "43";
        String FOWARD_IN_ARCHIVE_DETAIL = TAG + "44";

        String SHOW_ARCHIVE_TOAST_BAR = TAG + "45";
        String CLICK_ARCHIVE_TOAST_BAR = TAG + "46";
        String SHOW_ARCHIVE_DIALOG = TAG + "47";
        String CLICK_ARCHIVE_IN_DIALOG = TAG + "48";
        /**
         * 邮件详情页更多--云端下载附件
         */
        String EMAIL_ATTACHMENT_MORE_DOWNLOAD = TAG + "49";

        /**
         * 邮件详情页更多--云端上传附件
         */
        String EMAIL_ATTACHMENT_UPLOAD = TAG + "4A";

        /**
         * 写信页面 插入云备份附件按钮
         */
        String EMAIL_COMPOSE_SELECT_CLOUD = TAG + "4B";

        /**
         * 邮件详情页，点击归档按钮
         */
        String CLICK_ARCHIVE_IN_ACTIONBAR = TAG + "4D";

        /**
         * 归档按钮，归档成功
         */
        String ARCHIVE_SUCCESS = TAG + "4E";

        /**
         * 点击进入云邮件
         */
        String CLICK_ENTRANCE_OF_CLOUD_MAIL = TAG + "4F";

        /**
         * 6B and 6C are declared before 6A.
         */
        String SHOW_CLOUD_MAIL = TAG + "6B";

        String SHOW_CLOUD_MAIL_FROM_TAB = TAG + "6C";


        String CLICK_CLOUD_MAIL_TAB = TAG + "6A";

        /**
         * 4C sits out of sequence, and it fills the gap between 4B and 4D.
         */
        String CLOUD_DRIVE_FULL = TAG + "4C";
        /**
         * This is where 38 is assigned.
         */
        String ARCHIVE_EDIT_SEARCH = TAG + "38";

        /**
         * 同意绑定邮箱
         */
        String AGREE_BIND_MAIL = TAG + "50";
        String SHOW_BIND_TIP_ABOVE_LIST = TAG + "51";
        String AGREE_BIND_MAIL_ABOVE_LIST = TAG + "52";

        //显示云邮件信息
        String SHOW_CLOULD_MAIL_INFO = TAG + "53";

        String CLICK_EDIT_PASSWORD = TAG + "54";
        String EDIT_PASSWORD_OK = TAG + "55";

        String REMEMBER_PASSWORD_TRUE = TAG + "56";
        String REMEMBER_PASSWORD_FALSE = TAG + "57";
        String CLICK_REMOVE_ACCOUNT = TAG + "58";
        String REMOVE_ACCOUNT_OK = TAG + "59";
        String CLICK_RETRY_LOGIN = TAG + "5A";
        String RETRY_LOGIN_SUCCESS = TAG + "5B";
        String RETRY_LOGIN_FAILED = TAG + "5C";
        String CLICK_MANUAL_CONFIG = TAG + "5D";
        /**
         * 5F is declared before 5E.
         */
        String BIND_NEW_MAIL = TAG + "5F";
        String CLICK_BIND_MAIL = TAG + "5E";
        String BIND_LOCAL_MAIL = TAG + "60";
        String HAVE_BIND_MAIL_TRUE = TAG + "61";
        String HAVE_BIND_MAIL_FALSE = TAG + "62";

        //自动登录
        String AUTO_LOGIN_SUCCESS = TAG + "63";
        /**
         * 65 is declared before 64.
         */
        String CANCEL_AUTO_LOGIN = TAG + "65";
        String AUTO_LOGIN_FAILED = TAG + "64";
        //下载云邮件信息成功与失败
        String DOWNLOAD_CLOULD_MAIL_INFO_SUCCESS = TAG + "66";
        String DOWNLOAD_CLOULD_MAIL_INFO_FAILED = TAG + "67";
        //上传云邮件信息成功与失败
        String UPLOAD_CLOULD_MAIL_INFO_SUCCESS = TAG + "68";
        /**
         * 6A to 6F are assigned in other places in this interface, so the block after 69 continues
         * at 70.
         */
        String UPLOAD_CLOULD_MAIL_INFO_FAILED = TAG + "69";

        /**
         * 点击开通会员
         */
        String CLICK_OPEN_VIP = TAG + "70";

        /**
         * 从入口开通会员
         */
        String ENTRANCE_OPEN_VIP = TAG + "72";

        /**
         * 开通会员失败
         */
        String OPEN_VIP_FAIL = TAG + "74";

        /**
         * 开通会员成功
         */
        String OPEN_VIP_SUCCESS = TAG + "73";
        /**
         * 显示开通会员弹框
         */
        String SHOW_VIP_DIALOG = TAG + "6F";
        /**
         * 会员弹框-取消
         */
        String SHOW_USER_VIP_CLICK_CANCEL = TAG + "6E";
        /**
         * 会员弹框-确定
         */
        String SHOW_USER_VIP_CLICK_OK = TAG + "6D";
        /**
         * 取消开通会员
         */
        String CLICK_CANCEL_OPEN_VIP = TAG + "71";
    }

    /**
     * Holder for analytics event identifiers. Each nested interface defines a TAG prefix, and each
     * event value is TAG plus a two-character suffix. Interface fields are implicitly public static
     * final. Because each value is a concatenation of string literals, it is a compile-time constant.
     * The compiler copies it into every class that refers to it, so editing a value here only takes
     * effect in callers that are recompiled. The same property lets these constants serve as switch
     * case labels. A value's identity is its full string, not the constant's name or its position in
     * the file. Renaming a constant leaves the reported identifier unchanged, but editing a suffix or
     * a TAG changes what every caller passes. Uniqueness comes from two things: the TAG values differ
     * between interfaces, and suffixes differ within one interface. The compiler checks neither, so
     * two constants with the same string compile without complaint.
     */
    /**
     * Feedback and about-page events, all prefixed "WPSMAIL_F". For example,
     * ENTER_FEEDBACK_HOMEPAGE is "WPSMAIL_F" + "10", which gives "WPSMAIL_F10". Declaration order
     * does not follow the suffixes: "0C" is declared before "0D", and "0E" and "0F" come last. So
     * to see which suffixes are taken, scan every value rather than the last few lines. The
     * highest suffix in use is "1A". A suffix reused from another interface, such as "00" here and
     * in MAIL_EDIT, is still distinct because the TAG differs: "WPSMAIL_F00" versus "WPSMAIL_E00".
     */
    public interface FEEDBACK {
        /**
         * 标签
         */
        String TAG = "WPSMAIL_F";
        /**
         * 进入反馈主页
         */
        String ENTER_FEEDBACK_HOMEPAGE = TAG + "10";
        /**
         * 退出反馈主页
         */
        String EXIT_FEEDBACK_HOMEPAGE = TAG + "11";
        /**
         * 在主页面点击左上角返回按钮
         */
        String CLICK_RETURN_BUTTON = TAG + "00";
        /**
         * 在主页面点击反馈建议按钮
         */
        String CLICK_SUGGEST_BUTTON = TAG + "01";
        /**
         * 在主页面点击更新按钮
         */
        String CLICK_UPDATE_BUTTON = TAG + "02";
        /**
         * 在主页面点击指南按钮
         */
        String CLICK_GUIDE_BUTTON = TAG + "03";
        /**
         * 在主页面点击动态按钮
         */
        String CLICK_TRENDS_BUTTON = TAG + "04";
        /**
         * 在主页面点击问题反馈按钮
         */
        String CLICK_SUPPORT_BUTTON = TAG + "05";
        /**
         * 在主页面点击官方网站按钮
         */
        String CLICK_OFFICIAL_SITE_BUTTON = TAG + "06";
        /**
         * 在主页面点击使用条款按钮
         */
        String CLICK_TERMS_SERVICE_BUTTON = TAG + "07";
        /**
         * 在感想建议页面点击空白区域
         */
        String CLICK_SUGGEST_EMPTY_BUTTON = TAG + "08";
        /**
         * 在感想建议页面点击添加图片区域
         */
        String CLICK_SUGGEST_SELECT_IMAGE_BUTTON = TAG + "09";
        /**
         * 在感想建议页面点击发送按钮
         */
        String CLICK_SUGGEST_SEND_BUTTON = TAG + "0A";
        /**
         * 在感想建议页面选择上传日志
         */
        String CLICK_SUGGEST_SELECT_UPLOAD_LOG_BUTTON = TAG + "0D";

        /**
         * 在感想建议页面光标进入感想建议文本框
         */
        String FOCUS_SUGGEST_TEXTBOX = TAG + "0C";
        /**
         * 在主页面点击跟随我们——Facebook按钮
         */
        String CLICK_FOLLOW_US_BY_FACEBOOK_BUTTON = TAG + "12";
        /**
         * 在主页面点击关注按钮
         */
        String CLICK_ATTENT_BUTTON = TAG + "13";
        /**
         * 保存二维码图片
         */
        String DOWNLOAD_QR_CODE_PICTURE = TAG + "14";
        /**
         * 进入新的反馈主页
         */
        String ENTER_NEW_FEEDBACK_HOMEPAGE = TAG + "15";
        /**
         * 点击微信
         */
        String ABOUT_WECHAT_CLICK = TAG + "16";
        /**
         * 点击微博
         */
        String ABOUT_WEIBO_CLICK = TAG + "17";
        /**
         * 点击帮助
         */
        String ABOUT_HELP_CLICK = TAG + "18";
        /**
         * 点击是，提交Log文件
         */
        String UPLOAD_LOG_YES = TAG + "19";
        /**
         * 点击否，不提交Log文件
         */
        String UPLOAD_LOG_NO = TAG + "1A";
        /**
         * 在感想建议页面:离开文本框(内容未变)
         */
        String LEAVE_SUGGEST_TEXTBOX_WITHOUT_TEXT_CHANGE = TAG + "0E";
        /**
         * 在感想建议页面:离开文本框(内容有变)
         */
        String LEAVE_SUGGEST_TEXTBOX_WITH_TEXT_CHANGE = TAG + "0F";
    }

    /**
     * Compose-screen events, all prefixed "WPSMAIL_E". For example, CLICK_SEND_BUTTON is
     * "WPSMAIL_E02". The suffixes are mostly uppercase, but "4a" through "4d" are lowercase.
     * String comparison is case-sensitive, so "WPSMAIL_E4b" and "WPSMAIL_E4B" are different
     * identifiers. When picking a new suffix, check both spellings to avoid two constants that
     * differ only by case. The highest suffix in use is "4d", so a new event after it would take
     * "4e" or "4E", and the existing constants do not settle which case to use. The send-failure
     * constants use "0A" to "13", and the send-source constants use "42" to "47". These ranges sit
     * among the click constants, so a free-looking gap in one group may already be used by
     * another.
     */
    public interface MAIL_EDIT {
        /**
         * 标签
         */
        String TAG = "WPSMAIL_E";
        /**
         * 写邮件：进入邮件编辑
         */
        String ENTER_NEW_MAIL_PAGE = TAG + "2C";
        /**
         * 写邮件：退出邮件编辑
         */
        String EXIT_NEW_MAIL_PAGE = TAG + "2D";
        /**
         * 写邮件：写入表单（触发焦点）To
         */
        String FOCUS_EDIT_TO_RECEIVER = TAG + "2F";
        /**
         * 写邮件：写入表单（失去焦点）To无修改
         */
        String LEAVE_RECEIVER_TEXTBOX_WITHOUT_TO_RECEIVER_CHANGE = TAG + "31";
        /**
         * 写邮件：写入表单（失去焦点）To有修改
         */
        String LEAVE_RECEIVER_TEXTBOX_WITH_TO_RECEIVER_CHANGE = TAG + "30";
        /**
         * 写邮件：写入表单（触发焦点）CC
         */
        String FOCUS_EDIT_CC_RECEIVER = TAG + "35";
        /**
         * 写邮件：写入表单（失去焦点）CC有修改
         */
        String LEAVE_RECEIVER_TEXTBOX_WITH_CC_RECEIVER_CHANGE = TAG + "36";
        /**
         * 写邮件：写入表单（失去焦点）CC无修改
         */
        String LEAVE_RECEIVER_TEXTBOX_WITHOUT_CC_RECEIVER_CHANGE = TAG + "37";
        /**
         * 写邮件：写入表单（失去焦点）BCC有修改
         */
        String LEAVE_RECEIVER_TEXTBOX_WITH_BCC_RECEIVER_CHANGE = TAG + "3B";
        /**
         * 写邮件：写入表单（触发焦点）Subject
         */
        String FOCUS_SUBJECT_TEXTBOX = TAG + "32";
        /**
         * 写邮件：写入表单（失去焦点）Subject有修改
         */
        String LEAVE_SUBJECT_TEXTBOX_WITH_SUBJECT_CHANGE = TAG + "33";
        /**
         * 写邮件：写入表单（失去焦点）Subject无修改
         */
        String LEAVE_SUBJECT_TEXTBOX_WITHOUT_SUBJECT_CHANGE = TAG + "34";
        /**
         * 写邮件：点击返回按钮
         */
        String CLICK_RETURN_BUTTON = TAG + "00";
        /**
         * 写邮件：点击发送按钮
         */
        String CLICK_SEND_BUTTON = TAG + "02";
        /**
         * 写邮件：点击切换账户
         */
        String CLICK_SWITCH_ACCOUNT = TAG + "01";
        /**
         * 写邮件：点击添加附件
         */
        String CLICK_ADD_ATTACHMENT = TAG + "04";
        /**
         * 写邮件：点击插入图片
         */
        String CLICK_ADD_MEDIA_PICTURE = TAG + "06";
        /**
         * 写邮件：点击录音
         */
        String CLICK_ADD_MEDIA_RECORD = TAG + "07";
        /**
         * 写邮件：点击摄像
         */
        String CLICK_ADD_MEDIA_CAMERA = TAG + "08";
        /**
         * 写邮件：添加联系人
         */
        String CLICK_ADD_TO_CONTACTS = TAG + "38";
        /**
         * 写邮件：添加抄送联系人
         */
        String CLICK_ADD_CC_CONTACTS = TAG + "39";
        /**
         * 写邮件：联系人列表点击【添加】按钮
         */
        String CLICK_CONTACTS_LIST_ADD_BUTTON = TAG + "3C";
        /**
         * 写邮件：添加附件
         */
        String ATTACHMENT_ADD = TAG + "28";
        /**
         * 写邮件：点击收件人区域的展开图标
         */
        String CLICK_EXPAND_TO_ICON = TAG + "4b";
        /**
         * 写邮件：点击收件人区域的更多（可选择cc，bcc）
         */
        String CLICK_MORE_ICON = TAG + "48";
        /**
		 * 写邮件：点击收件人区域的编辑按钮
		 */
        String CLICK_RECEIVER_EDIT = TAG + "49";
        /**
		 * 写邮件：点击收件人区域的添加按钮
		 */
        String CLICK_ADD_RECEIVER_ICON = TAG + "4a";
        /**
         * 写邮件：点击推荐联系人
         */
        String CLICK_SUGGEST_CONTACT = TAG + "2B";
        /**
         * 写邮件：删除附件
         */
        String ATTACHMENT_DEL = TAG + "29";
        /**
         * 写邮件：点击附件列表某一项
         */
        String CLICK_ATTACHMENT_ITEM = TAG + "27";
        /**
         * 写邮件：仅在内容发生改变时的点击返回且不保存按钮
         */
        String CLICK_NO_SAVE = TAG + "18";
        /**
         * 写邮件：仅在内容发生改变时的点击返回且保存按钮
         */
        String CLICK_SAVE = TAG + "19";
        /**
         * 写邮件：点击继续发送
         */
        String CLICK_CONTINUE_SEND = TAG + "1A";
        /**
         * 写邮件：点击取消发送
         */
        String CLICK_CANCEL_SEND = TAG + "1B";
        /**
         * 写邮件：点击下载附件
         */
        String CLICK_DOWNLOAD = TAG + "1C";
        /**
         * 写邮件：点击放弃下载附件
         */
        String CLICK_GIVE_UP_DOWNLOAD = TAG + "1D";
        /**
         * 写邮件：点击保存附件
         */
        String CLICK_SAVE_ATTACHMENT = TAG + "1E";
        /**
         * 写邮件：点击放弃保存附件
         */
        String CLICK_GIVE_UP_SAVE_ATTACHMENT = TAG + "1F";
        /**
         * 写邮件：点击附件下载功能
         */
        String ATTACHMENT_DOWNLOAD = TAG + "2A";
        /**
         * 写邮件：选择图片存储目录
         */
        String SELECT_PHOTO_FOLDER = TAG + "14";
        /**
         * 写邮件：选择文档
         */
        String SELECT_DOCUMENT = TAG + "15";
        /**
         * 写邮件：选择附件管理
         */
        String SELECT_ATTACHMENT_MANAGER = TAG + "16";
        /**
         * 写邮件：选择其他存储目录
         */
        String SELECT_LOCAL_FOLDER = TAG + "17";
        /**
         * 写邮件：点击邮件编辑区域工具条上的加粗功能
         */
        String MAIL_EDITOR_FONT_BOLD = TAG + "20";
        /**
         * 写邮件：点击邮件编辑区域工具条上的斜体功能
         */
        String MAIL_EDITOR_FONT_ITALIC = TAG + "21";
        /**
         * 写邮件：点击邮件编辑区域工具条上的下划线功能
         */
        String MAIL_EDITOR_FONT_UNDERLINE = TAG + "22";
        /**
         * 写邮件：点击邮件编辑区域工具条上的字体大小功能
         */
        String MAIL_EDITOR_FONT_SIZE = TAG + "23";
        /**
         * 写邮件：点击邮件编辑区域工具条上的字体颜色功能
         */
        String MAIL_EDITOR_FONT_COLOR = TAG + "24";
        /**
         * 写邮件：点击邮件编辑区域工具条上的项目编号功能
         */
        String MAIL_EDITOR_BULLET_NUMBER = TAG + "26";
        /**
         * 写邮件：点击邮件编辑区域工具条上的项目字符功能
         */
        String MAIL_EDITOR_BULLET_CHAR = TAG + "25";
        /**
         * 写邮件：再次编辑后发送邮件
         */
        String SEND_MAIL_BY_EDIT_AGAIN = TAG + "47";
        /**
         * 邮件发送失败：接收者地址（收件人邮箱地址）不存在
         */
        String MAIL_SEND_FAILURE_SMTP_RECIPIENT_NOT_EXIST = TAG + "11";
        /**
         * 邮件发送失败：身份验证错误或登录信息错误
         */
        String MAIL_SEND_FAILURE_SMTP_AUTHENTICATION_FAILED = TAG + "12";
        /**
         * 邮件发送失败：http client error
         */
        String MAIL_SEND_FAILURE_SMTP_HTTP_ERROR = TAG + "13";
        /**
         * 邮件发送失败：文件读写错误，File IO error
         */
        String MAIL_SEND_FAILURE_EAS_FILE_RW_IO = TAG + "0A";
        /**
         * 邮件发送失败：网络读写错误，Network IO error
         */
        String MAIL_SEND_FAILURE_EAS_NETWORK_IO = TAG + "0B";
        /**
         * 邮件发送失败：缺少合法的安全证书，No valid security certificates
         */
        String MAIL_SEND_FAILURE_EAS_CERTIFICATE = TAG + "0C";
        /**
         * 邮件发送失败：安全异常，Security failure
         */
        String MAIL_SEND_FAILURE_EAS_SECURITY = TAG + "0D";
        /**
         * 邮件发送失败：邮件发送错误，Message error
         */
        String MAIL_SEND_FAILURE_EAS_MESSAGE = TAG + "0E";
        /**
         * 邮件发送失败：登录错误，login error
         */
        String MAIL_SEND_FAILURE_EAS_LOGIN = TAG + "0F";
        /**
         * 邮件发送失败：附件过大
         */
        String MAIL_SEND_FAILURE_EAS_ATTACHMENT_LARGER = TAG + "10";

        /**
         * 写邮件:统计邮件内容长度
         */
        String TYPE0_COUNT_EMAIL_CONTENT_LENGTH = TAG + "3A";
        /**
         * 写邮件：启用附件压缩
         */
        String ATTACH_PICTURE_COMPRESS_ON = TAG + "3E";
        /**
         * 写邮件：禁用附件压缩
         */
        String ATTACH_PICTURE_COMPRESS_OFF = TAG + "3F";
        /**
         * 写邮件：从云文档选择文件
         */
        String SELECT_CLOUD_FILE = TAG + "2E";
        /**
         * 写邮件：从dropbox选择文件
         */
        String SELECT_DROPBOX_FILE = TAG + "3D";

        /**
         * 通过分享进入登录页面
         */
        String ENTER_LOGIN_PAGE_FROM_SHARE = TAG + "41";
        /**
         * 通过分享进入新邮件页面
         */
        String ENTER_NEW_MAIL_PAGE_FROM_SHARE = TAG + "40";

        /**
         * 使用写邮件编辑发送邮件
         */
        String SEND_MAIL_BY_EDIT = TAG + "46";
        /**
         * 使用写邮件从联系人发送邮件
         */
        String SEND_MAIL_BY_CONTACT = TAG + "45";
        /**
         * 使用分享发送邮件
         */
        String SEND_MAIL_BY_SHARE = TAG + "44";
        /**
         * 使用写邮件发送邮件
         */
        String SEND_MAIL_BY_COMPOSE = TAG + "43";
        /**
         * 使用快速回复发送邮件
         */
        String SEND_MAIL_BY_QUICK_REPLY = TAG + "42";
        /**
         * 点击正文编辑区域
         */
        String CLICK_BODY_EDIT = TAG + "4d";
        /**
         * 点击主题编辑区域
         */
        String CLICK_SUBJECT_EDIT = TAG + "4c";
    }

    /**
     * Attachment-manager and attachment-viewer events, prefixed "WPSMAIL_A". For example,
     * ATTACHMENT_SORT is "WPSMAIL_A01". Suffixes "00" to "0F" are declared in order, followed by
     * "10" to "17" in mixed order. The highest suffix joined to TAG is "17", so "18" is the first
     * suffix past every value here. The two constants for opening downloaded attachments use "15"
     * and "16", so their identifiers are "WPSMAIL_A15" and "WPSMAIL_A16".
     */
    public interface ATTACHMENT {
        /**
         * 标签
         */
        String TAG = "WPSMAIL_A";
        /**
         * 进入附件管理页面
         */
        String ENTRY_ATTACHMENT_MANAGER_PAGE = TAG + "00";
        /**
         * 在附件管理页面点击排序
         */
        String ATTACHMENT_SORT = TAG + "01";
        /**
         * 在附件管理页面点击搜索
         */
        String ATTACHMENT_SEARCH = TAG + "02";
        /**
         * 在附件管理页面点击删除
         */
        String ATTACHMENT_DELETE = TAG + "03";
        /**
         * 在附件管理页面点击转发
         */
        String ATTACHMENT_TRANSMIT = TAG + "04";
        /**
         * 在附件管理页面点击分享
         */
        String ATTACHMENT_SHARE = TAG + "05";
        /**
         * 在附件管理页面点击多选（初始）
         */
        String ATTACHMENT_MULTIPLE = TAG + "06";
        /**
         * 从单个附件进入多张附件查看
         */
        String SLIDE_JUMP_TO_CONTEXT = TAG + "07";
        /**
         * 在附件幻灯面点击删除
         */
        String SLIDE_DELETE = TAG + "08";
        /**
         * 在分享附件列表页面，点击“确定”按钮的操作次数
         */
        String ATTACHMENT_SHARE_OK = TAG + "09";
        /**
         * 在分享附件列表页面，点击"取消"按钮的操作次数
         */
        String ATTACHMENT_SHARE_CANCEL = TAG + "0A";
        /**
         * 在附件manage页面,统计点击返回键的操作次数
         */
        String CLICK_ATTACHMENT_MANAGER_RETURN = TAG + "0B";
        /**
         * 附件幻灯片滑动
         */
        String ATTACHMENT_SLIDE = TAG + "0C";
        /**
         * 统计点击附件项的操作次数
         */
        String CLICK_ATTACHMENT_ITEM = TAG + "0D";
        /**
         * 在附件管理页面,统计点击第三方应用打开下载好的附件的操作次数
         */
        String CLICK_OPEN_DOWNLOADED_ATTACHMENT = TAG + "0E";
        /**
         * 退出附件管理页面
         */
        String EXIT_ATTACHMENT_MANAGER_PAGE = TAG + "0F";
        /**
         * 在邮件列表以及邮件详情页面,统计点击打开已下载附件的操作次数
         */
        String CLICK_OPEN_DOWNLOADED_ATTACHMENT_ON_MESSAGE = TAG + "15";
        /**
         * 在附件管理页面，统计点击打开已下载附件的操作次数
         */
        String CLICK_OPEN_DOWNLOADER_ATTACHMENT_ON_ATTACHMENT_MANAGER = TAG + "16";
        /**
         * 当邮件在邮件列表或者邮件详情页面，点击下载附件的操作次数
         */
        String CLICK_DOWNLOAD_ATTACHMENT_ICON = TAG + "17";
        /**
         * 在内容标题Header中，点击搜索按钮的操作次数
         */
        String ATTACHMENT_SEARCH_2 = TAG + "14";
        /**
         * 在内容标题Header中，点击排序按钮的操作次数
         */
        String ATTACHMENT_SORT_2 = TAG + "13";
        /**
         * 点击下载wpsoffice按钮
         */
        String DOWNLOAD_RECOMMEND_WPS_OFFICE_NOW = TAG + "11";
        /**
         * 弹出推荐下载wpsoffice的dialog
         */
        String SHOW_RECOMMEND_WPS_OFFICE_DIALOG = TAG + "10";
        /**
         * 上传文件至Dropbox
         */
        String ATTACHMENT_UPLOAD_DROPBOX = TAG + "12";
    }

    /**
     * Account-add and login-flow events. The prefix here is "WPSMAIL_OPT", longer than the
     * one-letter prefixes of the other interfaces. For example, ENTRENCE_ACCOUNT_ADD_PAGE is
     * "WPSMAIL_OPT00" and ADD_ACCOUNT_CLICK_163 is "WPSMAIL_OPT01". The provider shortcuts occupy
     * "01" to "06", "2E" to "35", "39" and "40". The page and dialog events fill the rest, so the
     * provider and page numbers are interleaved rather than grouped. The suffixes "36" to "3F" run
     * through the hex letters before "40" appears. The file does not say whether the next free
     * suffix would be "41" or "4A", so check every value before choosing one. Compare suffixes
     * character by character: several are written with the letter O, and a string such as "OE" is
     * not the same as one written with the digit zero.
     */
    public interface LOGIN_OPT {
        /**
         * 标签
         */
        String TAG = "WPSMAIL_OPT";

        /**
         * 选择163邮箱
         */
        String ADD_ACCOUNT_CLICK_163 = TAG + "01";
        /**
         * 选择126邮箱
         */
        String ADD_ACCOUNT_CLICK_126 = TAG + "02";
        /**
         * 选择139邮箱
         */
        String ADD_ACCOUNT_CLICK_139 = TAG + "03";
        /**
         * 选择GMail
         */
        String ADD_ACCOUNT_CLICK_GMAIL = TAG + "04";
        /**
         * 选择QQmail
         */
        String ADD_ACCOUNT_CLICK_QQ = TAG + "05";
        /**
         * 选择其他
         */
        String ADD_ACCOUNT_CLICK_OHTERS = TAG + "06";
        /**
         * 进入邮箱登录页面
         */
        String ENTRENCE_EMAIL_LOGIN_PAGE = TAG + "07";
        /**
         * 进入邮箱登录页面（带域名）
         */
        String ENTRENCE_EMAIL_LOGIN_PAGE_S_DOMAIN = TAG + "08";
        /**
         * 进入添加账户页面
         */
        String ENTRENCE_ACCOUNT_ADD_PAGE = TAG + "00";
        /**
         * 登录页面-->邮箱地址输入框获取焦点
         */
        String LOGIN_PAGE_ADDREDITTEXT_CLICK = TAG + "09";
        /**
         * 登录页面-->邮箱地址输入框有输入字样
         */
        String LOGIN_PAGE_ADDR_CONTAIN = TAG + "0A";
        /**
         * 登录页面-->邮箱地址输入框无输入字样
         */
        String LOGIN_PAGE_ADDR_EMPTY = TAG + "0B";
        /**
         * 登录页面-->点击邮箱地址输入框清空按钮
         */
        String LOGIN_PAGE_ADDR_CLEAR = TAG + "OE";
        /**
         * 登录页面-->点击密码输入框
         */
        String LOGIN_PAGE_PWD_CLICK = TAG + "OF";
        /**
         * 登录页面-->SPINNER下拉按钮
         */
        String LOGIN_PAGE_SPINNER_EXPAND = TAG + "0C";
        /**
         * 登录页面-->SPINNER勾选邮箱服务器
         */
        String LOGIN_PAGE_SPINNER_SELECT = TAG + "OD";
        /**
         * 登录页面-->密码输入框无输入字样
         */
        String LOGIN_PAGE_PWD_EMPTY = TAG + "10";
        /**
         * 登录页面-->密码输入
         */
        String LOGIN_PAGE_PWD_IMPUT = TAG + "11";
        /**
         * 登录页面-->点击隐藏密码按钮
         */
        String LOGIN_PAGE_PWD_HIDDEN = TAG + "12";

        /**
         * 登录页面-->点击显示密码按钮
         */
        String LOGIN_PAGE_PWD_SHOW = TAG + "13";

        /**
         * 登录页面-->点击域名
         */
        String LOGIN_PAGE_DOMAIN_DROPDWON = TAG + "14";
        /**
         * 登录页面-->选择域名
         */
        String LOGIN_PAGE_DOMAIN_SELECT = TAG + "15";

        /**
         * 登录页面-->点击android【back】按钮
         */
        String LOGIN_PAGE_BACK_PRESS = TAG + "16";
        /**
         * 验证码页面
         */
        String VERIFY_CODE_PAGE = TAG + "17";
        /**
         * 验证码页面-->点击toolbar的返回按钮
         */
        String VERIFY_CODE_PAGE_BACK = TAG + "18";
        /**
         * 验证码页面-->点击﹝向手机发送验证码﹞按钮
         */
        String VERIFY_CODE_PAGE_SEND_MSG = TAG + "19";
        /**
         * 验证码页面-->点击close弹窗
         */
        String VERIFY_CODE_PAGE_CLOSE_POPWIN = TAG + "1A";
        /**
         * 验证码页面-->点击【没收到验证码，试试其它方式】按钮
         */
        String VERIFY_CODE_PAGE_TRY_OTHERS = TAG + "1B";
        /**
         * 验证码页面-->已向手机发送验证码字样出现
         */
        String VERIFY_CODE_PAGE_HAS_SENT = TAG + "1C";
        /**
         * 验证错误界面-->学习如何获取验证码页面 关闭按钮
         */
        String LEARN_VERIFY_PAGE_CLOSE = TAG + "1D";

        /**
         * 验证错误界面-->学习如何获取验证码页面 开启按钮
         */
        String LEARN_VERIFY_PAGE_OPEN = TAG + "1E";
        /**
         * 验证错误界面-->学习如何获取验证码页面 不再提醒按钮
         */
        String LEARN_VERIFY_PAGE_NO_ALERT = TAG + "1F";
        /**
         * 学习如何获取验证码页面 点击查看帮助按钮
         */
        String LEARN_VERIFY_PAGE_HELP_GET = TAG + "20";
        /**
         * 验证错误界面点击【如何解决】按钮
         */
        String LEARN_VERIFY_PAGE_ENTRY = TAG + "21";

        /**
         * 进入协议页面
         */
        String PROTOCOL_PAGE_ENTRENCE = TAG + "29";

        /**
         * 验证错误界面-->返回输入密码界面 确定按钮
         */
        String LOGIN_PAGE_DIALOG_OK = TAG + "22";

        /**
         * 验证错误界面-->返回输入密码界面 手机安全设置按钮
         */
        String LOGIN_PAGE_DIALOG_SET = TAG + "23";
        /**
         * 密码错误界面-->邮件设置按钮
         */
        String LOGIN_ERRO_PAGE_DIALOG_SET = TAG + "24";
        /**
         * 密码错误界面-->Exchange帮助说明按钮
         */
        String LOGIN_ERRO_PAGE_DIALOG_EXCHAGE = TAG + "25";
        /**
         * 密码错误界面-->返回按钮
         */
        String LOGIN_ERRO_PAGE_BACK = TAG + "26";
        /**
         * 登录页面-->左上角返回
         */
        String LOGIN_PAGE_BACK = TAG + "27";
        /**
         * 点击toolbar的验证按钮
         */
        String LOGIN_PAGE_VERIFY_CLICK = TAG + "28";
        /**
         * 输入网页版登录密码页面
         */
        String QQ_WEB_PWD_INPUT = TAG + "2B";
        /**
         * 学习如何在网页版登录获得独立密码-返回
         */
        String QQ_WEB_PROTOCOL_BACK = TAG + "2C";
        /**
         * QQ邮箱验证码页面
         */
        String QQ_VERIFY_CODE_PAGE = TAG + "2D";
        /**
         *  网易邮箱help-在登录界面
         */
        String NETEASE_LOGIN_HELP_CLICK = TAG + "36";
        /**
         *  QQ邮箱help-在登录界面
         */
        String QQ_LOGIN_HELP_CLICK = TAG + "37";
        /**
         * 复制微信号
         */
        String COPY_WINXIN_ACCOUNT = TAG + "38";
        /**
         * 添加账户页面，选择Exchange
         */
        String ADD_ACCOUNT_CLICK_EXCHANGE = TAG + "39";
        /**
         *添加账户页面，Office 365
         */
        String ADD_ACCOUNT_CLICK_Office = TAG + "40";
        /**
         *QQ网页登录页面，点击返回
         */
        String WEB_LOGIN_PAGE_BACK_QQ = TAG + "3E";
        /**
         *Gmail网页登录页面，点击返回
         */
        String WEB_LOGIN_PAGE_BACK_GAMIL = TAG + "3D";
        /**
         *Outlook网页登录页面，点击返回
         */
        String WEB_LOGIN_PAGE_BACK_OUTLOOK = TAG + "3F";
        /**
         * outlook登录页面
         */
        String OUTLOOK_OAUTH_PAGE = TAG + "3B";
        /**
         * outlook登陆成功
         */
        String OUTLOOK_WEB_LOGIN_SUCCESS = TAG + "3C";
        /**
         * gmail登录页面
         */
        String GMAIL_OAUTH_PAGE = TAG + "3A";
        /**
         * gmail 登录成功
         */
        String GMAIL_WEB_LOGIN_SUCCESS = TAG + "2A";
        /**
         * 界面-->hotmail登录界面
         */
        String ADD_ACCOUNT_CLICK_HOTMAIL = TAG + "2F";
        /**
         * outlook登录界面
         * */
        String ADD_ACCOUNT_CLICK_OUTLOOK = TAG + "2E";

        /**
         * 界面-->rediff登录界面
         */
        String ADD_ACCOUNT_CLICK_REDIFFMAIL =TAG + "30";
        /**
         * 界面-->yahoomail登录界面
         */
        String ADD_ACCOUNT_CLICK_YAHOO = TAG + "31";
        /**
         * 界面-->mailru登录界面
         */
        String ADD_ACCOUNT_CLICK_MAILRU = TAG + "32";
        /**
         * 界面-->Yandex登录界面
         */
        String ADD_ACCOUNT_CLICK_YANDEX = TAG + "33";
        /**
         * 界面-->VSNL登录界面
         */
        String ADD_ACCOUNT_CLICK_VSNL = TAG + "34";
        /**
         * 界面-->SANCHARNET登录界面
         */
        String ADD_ACCOUNT_CLICK_SANCHARNET = TAG + "35";
    }

    /**
     * Nested interfaces that group string event identifiers for login, receiving mail,
     * application lifecycle and the homepage.
     */
    /**
     * Homepage events. All fields in this class are compile-time String constants, so the literal
     * is copied into each class that uses it at compile time. A changed value therefore reaches a
     * caller only after that caller is recompiled. Every value here is TAG plus a two-character
     * suffix. The suffixes run H00–H09, H0A–H0F and H10–H19, then jump to H20–H25, so H1A–H1F do
     * not appear. FOLD_ and UNFOLD_ constants are paired: FOLD_REMOTE_FOLDERS and
     * UNFOLD_REMOTE_FOLDERS are H14 and H15, while FOLD_ACCOUNT_FOLDERS and UNFOLD_ACCOUNT_FOLDERS
     * are H19 and H20. ENTER_HOME_PAGE and EXIT_HOME_PAGE are H17 and H18.
     */
    public interface HOMEPAGE {

        // 首页 statistics
        public static final String TAG = "WPSMAIL_H";

        /**
         * 点击意见反馈按钮
         */
        public static final String CLICK_FEEDBACK_ICON = "WPSMAIL_H00";

        /**
         * 点击设置按钮
         */
        public static final String CLICK_SETTING_ICON = "WPSMAIL_H01";

        /**
         * 点击联系人按钮
         */
        public static final String CLICK_CONTACTS_ICON = "WPSMAIL_H02";

        /**
         * 点击附件按钮
         */
        public static final String CLICK_ATTACHMENT_ICON = "WPSMAIL_H03";

        /**
         * 点击侧滑菜单切换账户按钮
         */
        public static final String CLICK_EVENT_DRAWER_CHANGE_ACCOUNT = "WPSMAIL_H04";

        /**
         * 点击侧滑菜单文件夹
         */
        public static final String CLICK_EVENT_EVENT_DRAWER_FOLDER = "WPSMAIL_H05";

        /**
         * 点击收件箱列表
         */
        public static final String CLICK_LIST_INBOX = "WPSMAIL_H06";

        /**
         * 点击整合收取列表
         */
        public static final String CLICK_LIST_COMBINE_INBOX = "WPSMAIL_H07";

        /**
         * 点击标星邮件列表
         */
        public static final String CLICK_LIST_STAR_MARK = "WPSMAIL_H08";

        /**
         * 点击未读邮件列表
         */
        public static final String CLICK_LIST_UNREAD = "WPSMAIL_H09";

        /**
         * 点击草稿列表
         */
        public static final String CLICK_LIST_DRAFT = "WPSMAIL_H0A";

        /**
         * 点击发送中列表
         */
        public static final String CLICK_LIST_SENDING = "WPSMAIL_H0B";

        /**
         * 点击已发送列表
         */
        public static final String CLICK_LIST_SENDED = "WPSMAIL_H0C";

        /**
         * 点击已删除列表
         */
        public static final String CLICK_LIST_DELETED = "WPSMAIL_H0D";

        /**
         * 点击垃圾箱列表
         */
        public static final String CLICK_LIST_SPAM = "WPSMAIL_H0E";

        /**
         * 点击系统文件夹列表
         */
        public static final String CLICK_LIST_PROVIDER_FOLDER = "WPSMAIL_H0F";

        /**
         * 点击所有邮件列表
         */
        public static final String CLICK_LIST_All_MAIL = "WPSMAIL_H10";

        /**
         * 点击"收件箱"列表区域
         */
        public static final String CLICK_LIST_INBOX_SECTION = "WPSMAIL_H11";

        /**
         * 点击自定义文件夹列表
         */
        public static final String CLICK_LIST_SERVER_FOLDER_OTHER = "WPSMAIL_H12";

        /**
         * 切换账户
         */
        public static final String CHANGE_ACCOUNT = "WPSMAIL_H13";

        /**
         * 折叠远程文件夹列表
         */
        public static final String FOLD_REMOTE_FOLDERS = "WPSMAIL_H14";

        /**
         * 展开远程文件夹列表
         */
        public static final String UNFOLD_REMOTE_FOLDERS = "WPSMAIL_H15";

        /**
         * 点击添加其他账户--手动设置
         */
        public static final String CLICK_ADD_ACCOUNT_MANUAL = "WPSMAIL_H16";

        /**
         * 进入主页面
         */
        public static final String ENTER_HOME_PAGE = "WPSMAIL_H17";

        /**
         * 退出主页面
         */
        public static final String EXIT_HOME_PAGE = "WPSMAIL_H18";

        /**
         * 折叠账户的文件夹信息列表
         */
        public static final String FOLD_ACCOUNT_FOLDERS = "WPSMAIL_H19";

        /**
         * 展开账户的文件夹信息列表
         */
        public static final String UNFOLD_ACCOUNT_FOLDERS = "WPSMAIL_H20";

        /**
         * 点击actionbar账户文件夹列表的下拉
         */
        public static final String CLICK_ACTIONBAR_ACCOUNT_AND_FOLDER_SPINNER = "WPSMAIL_H21";

        /**
         * 点击 "添加新账户" 按钮
         */
        public static final String CLICK_ADD_ACCOUNT = "WPSMAIL_H22";

        /**
         * 点击整合的已发件箱列表
         */
        public static final String CLICK_LIST_COMBINE_SENTBOX = "WPSMAIL_H23";

        /**
         * 显示常规邮箱 gmail 代理登录按钮
         */
        public static final String SHOW_NORMAL_GMAIL_PROXY_BUTTON = "WPSMAIL_H24";

        /**
         * 点击常规邮箱 gmail 代理登录按钮
         */
        public static final String CLICK_NORMAL_GMAIL_PROXY_BUTTON = "WPSMAIL_H25";
    }

    /**
     * Application lifecycle events. START and EXIT mark the two ends of a run. The three ON_APP_…
     * constants are three distinct kinds of start: a cold start, a start after an upgrade and a
     * start after a new install. Each has its own value.
     */
    public interface APPLICATION {
        /**
         * This tag has three letters after the underscore, while the other groups use one. Its IDs
         * add two decimal digits, from WPSMAIL_APP00 to WPSMAIL_APP04. No TAG in this class is a
         * prefix of another, so each ID begins with exactly one group's TAG. A new group tag such
         * as "WPSMAIL_A" would break that rule, because every APPLICATION ID also starts with it.
         */
        public static final String TAG = "WPSMAIL_APP";

        /**
         * 程序启动
         */
        public static final String START = "WPSMAIL_APP00";

        /**
         * 程序退出
         */
        public static final String EXIT = "WPSMAIL_APP01";

        /**
         * 程序冷启动
         */
        public static final String ON_APP_COLD_START = "WPSMAIL_APP02";

        /**
         * 程序升级后启动
         */
        public static final String ON_APP_UPGRADE_START = "WPSMAIL_APP03";

        /**
         * 程序新安装启动
         */
        public static final String ON_APP_NEW_INSTALLED_START = "WPSMAIL_APP04";
    }

    /**
     * Login events: the login and manual-setup pages, the A and B flows, quick-login buttons,
     * anonymous login, and the reasons an automatic login failed. Some pairs have the same
     * description but different values. LOGIN_SUCCESS (WPSMAIL_L8D) and MAIN_LOGIN_SUCCESS
     * (WPSMAIL_LB0) are one such pair, and LOGIN_FAILED (WPSMAIL_L8E) and MAIN_LOGIN_FAILED
     * (WPSMAIL_LB1) are another. Because they are separate strings, moving a caller from one to
     * the other changes the ID it passes on, so do not merge them into one value. Focus-leave
     * constants come in WITH_… / WITHOUT_… pairs, and the second is one suffix step after the
     * first, for example WPSMAIL_L58 and WPSMAIL_L59 or WPSMAIL_L66 and WPSMAIL_L67.
     */
    public interface LOGIN {

        /**
         * Every LOGIN ID is this TAG followed by a two-character suffix, but the constants below
         * are not declared in suffix order. WPSMAIL_L06 and WPSMAIL_L01 come after WPSMAIL_LC2,
         * and WPSMAIL_L6D sits before WPSMAIL_L6C. Before giving a new constant a suffix, search
         * the whole interface for it instead of taking the one after the last line. The suffixes
         * mix letters and digits and skip values. WPSMAIL_L99 is followed by WPSMAIL_LA0, and L04,
         * L05, L0E, L10 and L2B never appear in this file, so a suffix cannot be worked out from
         * where a constant sits. No two constants here share a value. Keep it that way, because a
         * duplicate would make two events impossible to tell apart by their string.
         */
        public static final String TAG = "WPSMAIL_L";
        /**
         * 邮箱地址输入框 失去焦点 账户有改变
         */
        public static final String LEAVE_EMAIL_ADDRESS_TEXTBOX_WITH_ACCOUNT_CHANGE = "WPSMAIL_L52";
        /**
         * 邮箱地址输入框 失去焦点 账户无改变
         */
        public static final String LEAVE_EMAIL_ADDRESS_TEXTBOX_WITHOUT_ACCOUNT_CHANGE = "WPSMAIL_L53";
        /**
         * 密码输入框 失去焦点 账户有改变
         */
        public static final String LEAVE_PASSWORD_TEXTBOX_WITH_ACCOUNT_CHANGE = "WPSMAIL_L54";
        /**
         * 密码输入框 失去焦点 账户无改变
         */
        public static final String LEAVE_PASSWORD_TEXTBOX_WITHOUT_ACCOUNT_CHANGE = "WPSMAIL_L55";
        /**
         * 进入登录页面
         */
        public static final String ENTER_LOGIN_PAGE = "WPSMAIL_L56";
        /**
         * 退出登录页面
         */
        public static final String EXIT_LOGIN_PAGE = "WPSMAIL_L57";
        /**
         * 输入用户名， 文本框中文字输变化， 再切换输入框焦点 true
         */
        public static final String LEAVE_USERNAME_TEXTBOX_WITH_TEXT_CHANGE = "WPSMAIL_L58";
        /**
         * 输入用户名， 文本框中文字输变化， 再切换输入框焦点 false
         */
        public static final String LEAVE_USERNAME_TEXTBOX_WITHOUT_TEXT_CHANGE = "WPSMAIL_L59";
        /**
         * 输入密码， 文本框中文字输变化， 再切换输入框焦点 true
         */
        public static final String LEAVE_PASSWORD_TEXTBOX_WITH_TEXT_CHANGE = "WPSMAIL_L5A";
        /**
         * 输入密码， 文本框中文字输变化， 再切换输入框焦点 false
         */
        public static final String LEAVE_PASSWORD_TEXTBOX_WITHOUT_TEXT_CHANGE = "WPSMAIL_L5B";
        /**
         * 收信服务器地址 输入文字 并移开焦点 有改变true
         */
        public static final String LEAVE_RECEIVE_SERVER_ADDRESS_TEXTBOX_WITH_TEXT_CHANGE = "WPSMAIL_L5C";
        /**
         * 收信服务器地址 输入文字 并移开焦点 无改变false
         */
        public static final String LEAVE_RECEIVE_SERVER_ADDRESS_TEXTBOX_WITHOUT_TEXT_CHANGE = "WPSMAIL_L5D";
        /**
         * 发信服务器地址 输入文字 并移开焦点 有改变true
         */
        public static final String LEAVE_SEND_SERVER_ADDRESS_TEXTBOX_WITH_TEXT_CHANGE = "WPSMAIL_L5E";
        /**
         * 发信服务器地址 输入文字 并移开焦点 无改变false
         */
        public static final String LEAVE_SEND_SERVER_ADDRESS_TEXTBOX_WITHOUT_TEXT_CHANGE = "WPSMAIL_L5F";
        /**
         * 收信服务器端口 输入文字 并移开焦点 有改变true
         */
        public static final String LEAVE_RECEIVE_SERVER_PORT_TEXTBOX_WITH_TEXT_CHANGE = "WPSMAIL_L60";
        /**
         * 收信服务器端口 输入文字 并移开焦点 无改变false
         */
        public static final String LEAVE_RECEIVE_SERVER_PORT_TEXTBOX_WITHOUT_TEXT_CHANGE = "WPSMAIL_L61";
        /**
         * 发信服务器端口 输入文字 并移开焦点 有改变true
         */
        public static final String LEAVE_SEND_SERVER_PORT_TEXTBOX_WITH_TEXT_CHANGE = "WPSMAIL_L62";
        /**
         * 发信服务器端口 输入文字 并移开焦点 无改变false
         */
        public static final String LEAVE_SEND_SERVER_PORT_TEXTBOX_WITHOUT_TEXT_CHANGE = "WPSMAIL_L63";
        /**
         * 收信服务器域名 输入文字 并移开焦点 有改变true
         */
        public static final String LEAVE_RECEIVE_SERVER_DOMAIN_TEXTBOX_WITH_TEXT_CHANGE = "WPSMAIL_L64";
        /**
         * 收信服务器域名 输入文字 并移开焦点 无改变false
         */
        public static final String LEAVE_RECEIVE_SERVER_DOMAIN_TEXTBOX_WITHOUT_TEXT_CHANGE = "WPSMAIL_L65";
        /**
         * 收信服务器路径前缀 输入文字 并移开焦点 有改变true
         */
        public static final String LEAVE_RECEIVE_SERVER_IMAP_PATH_PREFIX_WITH_TEXT_CHANGE = "WPSMAIL_L66";
        /**
         * 收信服务器路径前缀 输入文字 并移开焦点 无改变false
         */
        public static final String LEAVE_RECEIVE_SERVER_IMAP_PATH_PREFIX_WITHOUT_TEXT_CHANGE = "WPSMAIL_L67";
        /**
         * 账号验证失败，并且账号协议不是eas
         */
        public static final String LOGIN_AUTHENTICATION_FAILED_WITH_NON_EAS_PROTOCOL = "WPSMAIL_L68";

        /**
         * 点击gmail按钮
         */
        public static final String CLICK_GMAIL_BUTTON = "WPSMAIL_L69";

        /**
         * 尝试exchange登录
         */
        public static final String TRY_EXCHANGE_LOGIN = "WPSMAIL_L6B";

        /**
         * 弹出try exchange 登录dialog
         */
        public static final String SHOW_TRY_EXCHANGE_LOGIN = "WPSMAIL_L6D";

        /**
         * 点击错误提示中的 “如何解决”按钮
         */
        public static final String CLICK_TOAST_ERROR_HINT_HOW_TO_FIX = "WPSMAIL_L6C";

        /**
         * 点击错误提示中的 “联系我们”按钮
         */
        public static final String CLICK_CONTACT_TO_MR_EMAIL = "WPSMAIL_L6E";

        /**
         * 进入第一次添加账户时的登录类型选择对话框
         */
        public static final String ENTER_ACCOUNT_SETUP_GUIDENCE_TO_ADD_FIRST_ACCOUNT = "WPSMAIL_L6F";

        /**
         * 未做选择退出第一次添加账户时的登录类型选择对话框
         */
        public static final String EXIT_ACCOUNT_SETUP_GUIDENCE_WITHOUT_SELECT = "WPSMAIL_L70";

        /**
         * 点击第一次添加账户时的登录类型选择对话框的其他选项按钮
         */
        public static final String CLICK_ACCOUNT_SETUP_GUIDENCE_TYPE_OTHER = "WPSMAIL_L71";

        /**
         * 第一次添加账户---点击添加其他账户登录按钮
         */
        public static final String CLICK_LOGIN_BUTTON_TO_ADD_FIRST_ACCOUNT = "WPSMAIL_L72";

        /**
         * 点击手动设置按钮
         */
        public static final String CLICK_MANUUAL_SETTING_BUTTON = "WPSMAIL_L73";

        /**
         * 进入账户类型界面-A流程
         */
        public static final String ENTER_DOMAINLIST_PAGE_A = "WPSMAIL_L74";

        /**
         * 进入登录页面-B流程
         */
        public static final String ENTER_LOGIN_PAGE_B = "WPSMAIL_L75";

        /**
         * 退出账户类型界面 不经过选择操作-A流程
         */
        public static final String EXIT_DOMAIN_WITHOUT_ACTION_A = "WPSMAIL_L76";

        /**
         * A 流程 显示账户登录确认页面
         */
        public static final String EDIT_ACCOUNT_A = "WPSMAIL_L77";

        /**
         * 退出登录页面 -A流程
         */
        public static final String EXIT_LOGIN_PAGE_A = "WPSMAIL_L78";

        /**
         * 进入手动设置页面-A流程
         */
        public static final String ENTER_MANUAL_SETTIONG_A = "WPSMAIL_L79";

        /**
         * A流程 账户登录成功
         */
        public static final String LOGIN_SUCESS_A = "WPSMAIL_L7B";

        /**
         * B 流程 显示账户登录确认页面
         */
        public static final String EDIT_ACCOUNT_B = "WPSMAIL_L7D";

        /**
         * 无账户时进入登录页面
         */
        public static final String ENTER_LOGIN_PAGE_NO_ACCOUNT = "WPSMAIL_L83";

        /**
         * 退出登录页B
         */
        public static final String EXICT_LOGIN_PAGE_B = "WPSMAIL_L7C";

        /**
         * 登录成功-B流程
         */
        public static final String LOGIN_SUCCESS_B = "WPSMAIL_L7F";

        /**
         * 进入登录页面 -AB流程
         */
        public static final String ENTER_LOGIN_PAGE_AB = "WPSMAIL_L80";

        /**
         * 退出页面引导页
         */
        public static final String EXICT_INTRODUCE_DIALOG = "WPSMAIL_L81";

        /**
         * 点击新浪微博web登录
         */
        public static final String SINA_WEB_LOGIN_CLICK = "WPSMAIL_L82";

        /**
         * 显示匿名登录dialog
         */
        public static final String SHOW_ANONYMOUS_LOGIN_DIALOG = "WPSMAIL_L84";

        /**
         * 点击匿名登录取消按钮
         */
        public static final String CLICK_ANONYMOUS_LOGIN_CANCEL = "WPSMAIL_L85";

        /**
         * 点击匿名登录确定按钮
         */
        public static final String CLICK_ANONYMOUS_LOGIN_OK = "WPSMAIL_L86";

        /**
         * 获取匿名登录账户成功
         */
        public static final String GET_ANONYMOUS_ACCOUNT_SUCCESS = "WPSMAIL_L87";

        /**
         * 获取匿名登录账户失败
         */
        public static final String GET_ANONYMOUS_ACCOUNT_FAILED = "WPSMAIL_L88";

        /**
         * 匿名登录成功
         */
        public static final String ANONYMOUS_LOGIN_SUCCESS = "WPSMAIL_L89";

        /**
         * 匿名登录失败
         */
        public static final String ANONYMOUS_LOGIN_FAILED = "WPSMAIL_L8A";

        /**
         * 删除匿名账户
         */
        public static final String DELETE_ANONYMOUS_ACCOUNT = "WPSMAIL_L8B";

        /**
         * 点击登录界面上点击进入统一协议支持界面
         */
        public static final String CLICK_LOGIN_SUPPORT_TYPE = "WPSMAIL_L8C";

        /**
         * 主界面登录成功
         */
        public static final String LOGIN_SUCCESS = "WPSMAIL_L8D";

        /**
         * 主界面登录失败
         */
        public static final String LOGIN_FAILED = "WPSMAIL_L8E";

        /**
         * 主界面快速登录 126
         */
        public static final String QUICK_LOGIN_126_CLICKED = "WPSMAIL_L8F";

        /**
         * 主界面快速登录 163
         */
        public static final String QUICK_LOGIN_163_CLICKED = "WPSMAIL_L90";

        /**
         * 主界面快速登录 gmail
         */
        public static final String QUICK_LOGIN_GMAIL_CLICKED = "WPSMAIL_L91";

        /**
         * 主界面快速登录 outlook
         */
        public static final String QUICK_LOGIN_OUTLOOK_CLICKED = "WPSMAIL_L92";

        /**
         * 主界面 126 邮箱地址输入框 文本改变
         */
        public static final String EMAIL_ADDRESS_126_TEXTBOX_CHANGED = "WPSMAIL_L93";

        /**
         * 主界面 163 邮箱地址输入框 文本改变
         */
        public static final String EMAIL_ADDRESS_163_TEXTBOX_CHANGED = "WPSMAIL_L94";

        /**
         * 主界面 outlook 邮箱地址输入框 文本改变
         */
        public static final String EMAIL_ADDRESS_OUTLOOK_TEXTBOX_CHANGED = "WPSMAIL_L95";

        /**
         * 主界面 126 密码输入框 文本改变
         */
        public static final String PASSWORD_126_TEXTBOX_CHANGED = "WPSMAIL_L96";

        /**
         * 主界面 163 密码输入框 文本改变
         */
        public static final String PASSWORD_163_TEXTBOX_CHANGED = "WPSMAIL_L97";

        /**
         * 主界面 outlook 密码输入框 文本改变
         */
        public static final String PASSWORD_OUTLOOK_TEXTBOX_CHANGED = "WPSMAIL_L98";

        /**
         * 主界面 126 登录按钮被点击
         */
        public static final String LOGIN_126_BUTTON_CLICKED = "WPSMAIL_L99";

        /**
         * 主界面 163 登录按钮被点击
         */
        public static final String LOGIN_163_BUTTON_CLICKED = "WPSMAIL_LA0";

        /**
         * 主界面 outlook 登录按钮被点击
         */
        public static final String LOGIN_OUTLOOK_BUTTON_CLICKED = "WPSMAIL_LA1";

        /**
         * 主界面 密码输入框在文本改变后失去焦点
         */
        public static final String LEAVE_PASSWORD_TEXTBOX_CHANGE = "WPSMAIL_LA2";

        /**
         * 主界面 邮箱地址输入框 失去焦点
         */
        public static final String LEAVE_EMAIL_ADDRESS_TEXTBOX = "WPSMAIL_LA3";

        /**
         * 点击添加其他账户登入按钮
         */
        public static final String CLICK_LOGIN_BUTTON_TO_ADD_ACCOUNT = "WPSMAIL_LA4";

        /**
         * 主界面快速登录 qq 被点击
         */
        public static final String QUICK_LOGIN_QQ_CLICKED = "WPSMAIL_LA5";

        /**
         * 主界面 qq 登录成功
         */
        public static final String MAIN_LOGIN_QQ_SUCCESS = "WPSMAIL_LA6";

        /**
         * 主界面 qq 登录失败
         */
        public static final String MAIN_LOGIN_QQ_FAILED = "WPSMAIL_LA7";

        /**
         * 主界面 gmail 登录成功
         */
        public static final String MAIN_LOGIN_GMAIL_SUCCESS = "WPSMAIL_LA8";

        /**
         * 主界面 gmail 登录失败
         */
        public static final String MAIN_LOGIN_GMAIL_FAILED = "WPSMAIL_LA9";

        /**
         * 主界面登录成功
         */
        public static final String MAIN_LOGIN_SUCCESS = "WPSMAIL_LB0";

        /**
         * 主界面登录失败
         */
        public static final String MAIN_LOGIN_FAILED = "WPSMAIL_LB1";

        /**
         * 主界面快速登录 wo 成功
         */
        public static final String QUICK_LOGIN_WO_SUCCESS = "WPSMAIL_LB2";

        /**
         * 主界面快速登录 wo 失败
         */
        public static final String QUICK_LOGIN_WO_FAILED = "WPSMAIL_LB3";

        /**
         * 主界面快速登录 qq 成功
         */
        public static final String QUICK_LOGIN_QQ_SUCCESS = "WPSMAIL_LB4";

        /**
         * 主界面快速登录 qq 失败
         */
        public static final String QUICK_LOGIN_QQ_FAILED = "WPSMAIL_LB5";

        /**
         * 主界面快速登录 gmail 成功
         */
        public static final String QUICK_LOGIN_GMAIL_SUCCESS = "WPSMAIL_LB6";

        /**
         * 主界面快速登录 gmail 失败
         */
        public static final String QUICK_LOGIN_GMAIL_FAILED = "WPSMAIL_LB7";

        /**
         * 主界面快速登录 163 成功
         */
        public static final String QUICK_LOGIN_163_SUCCESS = "WPSMAIL_LB8";

        /**
         * 主界面快速登录 163 失败
         */
        public static final String QUICK_LOGIN_163_FAILED = "WPSMAIL_LB9";

        /**
         * 主界面快速登录 126 成功
         */
        public static final String QUICK_LOGIN_126_SUCCESS = "WPSMAIL_LBA";

        /**
         * 主界面快速登录 126 失败
         */
        public static final String QUICK_LOGIN_126_FAILED = "WPSMAIL_LBB";

        /**
         * 主界面快速登录 outlook 成功
         */
        public static final String QUICK_LOGIN_OUTLOOK_SUCCESS = "WPSMAIL_LBC";

        /**
         * 主界面快速登录 outlook 失败
         */
        public static final String QUICK_LOGIN_OUTLOOK_FAILED = "WPSMAIL_LBD";

        /**
         * 点击下拉框中的邮箱地址点击确定
         */
        public static final String SELECT_THE_DROPBOX_ADDRESS_AND_CLICK_LOGIN = "WPSMAIL_LC0";

        /**
         * 显示推荐的邮箱地址
         */
        public static final String SHOW_RECOMMENDED_EMAIL_ADDRESS = "WPSMAIL_LBE";

        /**
         * 点击下拉框中的邮箱地址
         */
        public static final String CLICK_EMAIL_ADDRESS_IN_THE_DROPDOWN_BOX = "WPSMAIL_LBF";

        /**
         * 通过下拉框中的邮箱地址登录成功
         */
        public static final String LOGIN_TO_DROPDOWN_BOX_SUCCESSFULLY = "WPSMAIL_LC1";

        /**
         * 通过下拉框中的邮箱地址登录失败
         */
        public static final String LOGIN_TO_DROPDOWN_BOX_FAILED = "WPSMAIL_LC2";

        /**
         * 点击登录按钮-A流程
         */
        public static final String CLICK_LOGIN_BUTTON_A = "WPSMAIL_L7A";

        /**
         * 点击登录按钮-B流程
         */
        public static final String CLICK_LOGIN_BUTTON_B = "WPSMAIL_L7E";

        /**
         * 登录页面中点击登入按钮
         */
        public static final String CLICK_LOGIN_BUTTON = "WPSMAIL_L06";

        /**
         * 登入界面中点击”开始体验“按钮
         */
        public static final String CLICK_START_EXPERIENCE_BUTTON = "WPSMAIL_L01";

        /**
         * 登入界面中点击邮箱地址输入框
         */
        public static final String FOCUS_EMAIL_ADDRESS_TEXTBOX = "WPSMAIL_L02";

        /**
         * 登入界面中点击密码输入框
         */
        public static final String FOCUS_PASSWORD_TEXTBOX = "WPSMAIL_L03";

        /**
         * 手动输入界面中点击收信服务器域名输入框
         */
        public static final String FOCUS_RECEIVE_SERVER_DOMAIN = "WPSMAIL_L13";

        /**
         * 手动输入界面中点击接收服务器地址输入框
         */
        public static final String FOCUS_MANUAL_RECEIVE_SERVER_ADDRESS = "WPSMAIL_L15";

        /**
         * 手动输入界面中点击发送服务器地址输入框
         */
        public static final String FOCUS_MANUAL_SEND_SERVER_ADDRESS = "WPSMAIL_L17";

        /**
         * 手动输入界面中点击接收服务器端口输入框
         */
        public static final String FOCUS_MANUAL_RECEIVE_SERVER_PORT = "WPSMAIL_L19";

        /**
         * 手动输入界面中点击发送服务器端口输入框
         */
        public static final String FOCUS_MANUAL_SEND_SERVER_PORT = "WPSMAIL_L1B";

        /**
         * 手动输入界面中点击收信服务器安全类型下拉框
         */
        public static final String CLICK_MANUAL_SERVER_RECEIVE_SECURE_TYPE = "WPSMAIL_L1C";

        /**
         * 手动输入界面中点击发信服务器安全类型下拉框
         */
        public static final String CLICK_MANUAL_SERVER_SEND_SECURE_TYPE = "WPSMAIL_L1D";

        /**
         * 手动输入界面中点击客户端证书下拉框
         */
        public static final String CLICK_MANUAL_SERVER_CLIENT_CERTIFICATE = "WPSMAIL_L1E";

        /**
         * 手动输入界面中点击从服务器删除邮件
         */
        public static final String CLICK_MANUAL_DELETE_EMAIL_FROM_SERVER = "WPSMAIL_L1F";

        /**
         * 手动输入界面中点击从不从服务器删除邮件
         */
        public static final String CLICK_MANUAL_DELETE_EMAIL_FROM_SERVER_NEVER = "WPSMAIL_L29";

        /**
         * 手动输入界面中点击删除已删除邮件邮件
         */
        public static final String CLICK_MANUAL_DELETE_EMAIL_FROM_SERVER_DELETED = "WPSMAIL_L2A";

        /**
         * 手动输入界面中焦点移动到imap前缀文本框
         */
        public static final String FOCUS_MANUAL_IMAP_PATH_PREFIX = "WPSMAIL_L21";

        /**
         * 手动输入界面中点击返回按钮
         */
        public static final String CLICK_MANUAL_RETURN_BUTTON = "WPSMAIL_L22";

        /**
         * 手动输入界面中点击保存设置
         */
        public static final String CLICK_MANUAL_SAVE_SET_BUTTON = "WPSMAIL_L23";

        /**
         * 手动输入界面中点击安全类型 无
         */
        public static final String CLICK_MANUAL_SERVER_SECURE_TYPE_NONE = "WPSMAIL_L24";

        /**
         * 手动输入界面中点击安全类型 SSL/TLS
         */
        public static final String CLICK_MANUAL_SERVER_SECURE_TYPE_SSL_OR_TSL = "WPSMAIL_L25";

        /**
         * 手动输入界面中点击安全类型 SSL/TLS（接受所有证书）
         */
        public static final String CLICK_MANUAL_SERVER_SECURE_TYPE_SSL_OR_TSL_ALL = "WPSMAIL_L26";

        /**
         * 手动输入界面中点击安全类型 STARTTLS
         */
        public static final String CLICK_MANUAL_SERVER_SECURE_TYPE_STARTTLS = "WPSMAIL_L27";

        /**
         * 手动输入界面中点击安全类型 STARTTLS（接受所有证书）
         */
        public static final String CLICK_MANUAL_SERVER_SECURE_TYPE_STARTTLS_ALL = "WPSMAIL_L28";

        /**
         * 手动输入界面中输入用户名
         */
        public static final String FOCUS_MANUAL_ACCOUNT_NAME = "WPSMAIL_L0F";

        /**
         * 手动输入界面中输入密码
         */
        public static final String FOCUS_MANUAL_ACCOUNT_PASSWORD = "WPSMAIL_L11";

        /**
         * 登陆界面中点击POP3账户类型
         */
        public static final String CLICK_ACCOUNT_TYPE_POP3 = "WPSMAIL_L08";

        /**
         * 登陆界面中点击账户类型下拉框
         */
        public static final String CLICK_ACCOUNT_TYPE_SPINNER = "WPSMAIL_L07";

        /**
         * 点击检查服务器设置提示的取消按钮
         */
        public static final String CLICK_TOASTED_CHECK_SERVER_SET_CANCEL = "WPSMAIL_L0B";

        /**
         * 点击错误信息提示的确定按钮
         */
        public static final String CLICK_TOAST_ERROR_HINT_OK = "WPSMAIL_L0C";

        /**
         * 点击错误信息提示的手动设置按钮
         */
        public static final String CLICK_TOAST_ERROR_HINT_MANUAL = "WPSMAIL_L0D";

        /**
         * 点击exchange账户类型
         */
        public static final String CLICK_ACCOUNT_TYPE_EXCHANGE = "WPSMAIL_L0A";

        /**
         * 点击清除账户
         */
        public static final String CLICK_CLEAR_ACCOUNT_BUTTON = "WPSMAIL_L4D";

        /**
         * 点击IMAP账户类型
         */
        public static final String CLICK_ACCOUNT_TYPE_IMAP = "WPSMAIL_L09";

        /**
         * gmail web登陆验证--取消按钮
         */
        public static final String CLICK_GMAIL_WEB_LOGIN_VERIFY_CANCEL_BUTTON = "WPSMAIL_L4B";


        /**
         * gmail web登陆验证--确定按钮
         */
        public static final String CLICK_GMAIL_WEB_LOGIN_VERIFY_OK_BUTTON = "WPSMAIL_L4A";

        /**
         * 点击授权失败修复中的允许访问（启用代理）
         */
        public static final String CLICK_MANUL_LOGIN_ENABLE_GMAIL_PROXY_BUTTON = "WPSMAIL_L4E";

        /**
         * 点击授权失败修复中的取消访问（停用代理）
         */
        public static final String CLICK_MANUL_LOGIN_DISABLE_GMAIL_PROXY_BUTTON = "WPSMAIL_L4F";

        /**
         * 自动登录中点击启用gmail代理按钮
         */
        public static final String CLICK_AUTO_LOGIN_ENABLE_GMAIL_PROXY_BUTTON = "WPSMAIL_L50";

        /**
         * 自动登录中点击停用gmail代理按钮
         */
        public static final String CLICK_AUTO_LOGIN_DISABLE_GMAIL_PROXY_BUTTON = "WPSMAIL_L51";

        /**
         * 自动登录失败-验证失败或者服务器错误
         */
        public static final String FAILURE_AUTHENTICATION_FAILED_OR_SERVER_ERROR = "WPSMAIL_L41";

        /**
         * 自动登录失败-autodiscover-账户验证失败
         */
        public static final String FAILURE_AUTODISCOVER_AUTHENTICATION_FAILED = "WPSMAIL_L42";

        /**
         * 自动登录失败-证书验证失败
         */
        public static final String FAILURE_CERTIFICATE_VALIDATION_ERROR = "WPSMAIL_L43";

        /**
         * 自动登录失败-服务器验证未知错误
         */
        public static final String FAILURE_SERVER_CONFIRMATION_UNKNOWN_ERROR = "WPSMAIL_L46";

        /**
         * 自动登录失败-未知错误
         */
        public static final String FAILURE_UNKNOWN_ERROR = "WPSMAIL_L45";

        /**
         * 自动登录失败 -IO错误
         */
        public static final String FAILURE_IOERROR = "WPSMAIL_L40";

        /**
         * 自动登录失败 -TLS要求
         */
        public static final String FAILURE_TLS_REQUIRED = "WPSMAIL_L3F";

        /**
         * 自动登录失败 -验证要求
         */
        public static final String FAILURE_AUTH_REQUIRED = "WPSMAIL_L3E";

        /**
         * 自动登录失败 -协议版本不支持
         */
        public static final String FAILURE_PROTOCOL_VERSION_UNSUPPORTED = "WPSMAIL_L3B";

        /**
         * 自动登录失败 -通用安全错误
         */
        public static final String FAILURE_GENERAL_SECURITY = "WPSMAIL_L3A";

        /**
         * 自动登录失败 -访问拒绝
         */
        public static final String FAILURE_ACCESS_DENIED = "WPSMAIL_L3C";

        /**
         * 自动登录失败 -不支持安全策略
         */
        public static final String FAILURE_SECURITY_POLICIES_UNSUPPORTED = "WPSMAIL_L3D";

        /**
         * 自动登录失败 -客户端证书要求
         */
        public static final String FAILURE_CLIENT_CERTIFICATE_REQUIRED = "WPSMAIL_L39";

        /**
         * 自动登录失败 -客户端证书错误
         */
        public static final String FAILURE_CLIENT_CERTIFICATE_ERROR = "WPSMAIL_L38";

        /**
         * 自动登录失败 -SSL错误
         */
        public static final String FAILURE_ERROR_MAP_SSL = "WPSMAIL_L37";

        /**
         * 自动登录失败 -POP3邮箱服务器关闭或不正确的用户名或者密码
         */
        public static final String FAILURE_POP3_SERVER_CLOSE_OR_INCORRECT_USERNAME_OR_PASSWORD = "WPSMAIL_L34";

        /**
         * 自动登录失败 -IMAP邮箱服务器关闭或不正确的用户名或者密码
         */
        public static final String FAILURE_IMAP_SERVER_CLOSE_OR_INCORRECT_USERNAME_OR_PASSWORD = "WPSMAIL_L35";

        /**
         * 自动登录失败 -Exchange邮箱服务器关闭或不正确的用户名或者密码
         */
        public static final String FAILURE_EXCHANGE_SERVER_CLOSE_OR_INCORRECT_USERNAME_OR_PASSWORD = "WPSMAIL_L36";

        /**
         * 自动登录失败 -用户名或者密码不正确
         */
        public static final String FAILURE_INCORRECT_USERNAME_OR_PASSWORD = "WPSMAIL_L33";

        /**
         * 自动登录失败 -POP3邮箱服务器关闭,或者没账户
         */
        public static final String FAILURE_POP3_SERVER_CLOSE_OR_NO_USER = "WPSMAIL_L30";

        /**
         * 自动登录失败 -IMAP邮箱服务器关闭,或者没账户
         */
        public static final String FAILURE_IMAP_SERVER_CLOSE_OR_NO_USER = "WPSMAIL_L31";

        /**
         * 自动登录失败 -Exchange邮箱服务器关闭,或者没账户
         */
        public static final String FAILURE_EXCHANGE_SERVER_CLOSE_OR_NO_USER = "WPSMAIL_L32";

        /**
         * 自动登录失败 -账户不存在
         */
        public static final String FAILURE_NO_USER = "WPSMAIL_L2F";

        /**
         * 自动登录失败 -POP3邮箱服务器关闭
         */
        public static final String FAILURE_POP3_SERVER_CLOSE = "WPSMAIL_L2C";

        /**
         * 自动登录失败 -IMAP邮箱服务器关闭
         */
        public static final String FAILURE_IMAP_SERVER_CLOSE = "WPSMAIL_L2D";

        /**
         * 自动登录失败 -Exchange邮箱服务器关闭
         */
        public static final String FAILURE_EXCHANGE_SERVER_CLOSE = "WPSMAIL_L2E";

        /**
         * 登录成功必须激活
         */
        public static final String LOGIN_SUCCESS_NEED_ACTIVATION = "WPSMAIL_L47";

        /**
         * 验证失败，错误信息为空
         */
        public static final String AUTHENTICATION_FAILED_NULL_MESSAGE = "WPSMAIL_L4C";

        /**
         * 自动登录成功
         */
        public static final String AUTO_LOGIN_SUCCESS = "WPSMAIL_L48";

        /**
         * 手动登录成功
         */
        public static final String MANUAL_LOGIN_SUCCESS = "WPSMAIL_L49";

        /**
         * 自动增加账户失败
         */
        public static final String AUTO_SETUP_ACCOUNT_FAILED = "WPSMAIL_L6A";
    }

    /**
     * Events about receiving mail. So far the only one covers errors while syncing some messages
     * of a 163 mailbox.
     */
    public interface RECEIVE_EMAIL {
        /**
         * This group holds a single ID, WPSMAIL_R00, which is this TAG plus "00". A second
         * receive-mail ID should keep the same prefix so it begins with this TAG like the first.
         */
        public static final String TAG = "WPSMAIL_R";
        /**
         * 同步163邮箱某些邮件错误
         */
        public static final String SYNC_163_MAIL_ERR = "WPSMAIL_R00";
    }

    /**
     * Analytics event identifiers, grouped by feature into nested interfaces.
     */
	// 对话统计项目相关，以前缀《WPSMAIL_C》标识，如需新增，统一在末尾添加即可，编号从00开始逐步递增。
	public interface CHAT {
		/**
		 * Every ID is TAG followed by a two-character hexadecimal code, so 69 is followed by 6A,
		 * and the next free CHAT code is 6D. TAG and the codes are literals, so each ID is a
		 * compile-time constant that Java copies into the classes using it. Changing a value means
		 * rebuilding those classes too.
		 */
		public static final String TAG = "WPSMAIL_C";
		public static final String LONG_CLICK_CHAT_ITEM = TAG + "00";
		public static final String CLICK_CHAT_ITEM = TAG + "01";
		public static final String CLICK_CHAT_INFO_BUTTON = TAG + "02";
		public static final String CLICK_MULTI_CHOICE_BUTTON = TAG + "11";// 进入多选界面
		public static final String CLICK_DELETE_BUTTON = TAG + "12";// 删除
		public static final String TOUCH_REPLY_ALL_EDITBOX = TAG + "13";// 点击回复全部输入框
		public static final String CLICK_MORE_MENUS_BUTTON = TAG + "14";// 点击更多菜单
		public static final String CLICK_REPLY_ALL_BUTTON = TAG + "15";// 点击回复全部按钮
		public static final String CLICK_MENU_ATT_PICTURE = TAG + "21";// 点击附件菜单上的照片
		public static final String CLICK_MENU_ATT_ATTS_BUTTON = TAG + "22";// 点击附件菜单上的附件
		public static final String CLICK_MENU_ATT_FILE_BUTTON = TAG + "23";// 点击附件菜单上的文件
		public static final String CLICK_MENU_PHOTO_BUTTON = TAG + "24";// 点击拍照录像菜单
		public static final String CLICK_MENU_ATT_LOCAL_BUTTON = TAG + "25";// 点击附件底部菜单的本地
		public static final String CLICK_MENU_QUICK_REPLY_BUTTON = TAG + "26";// 点击快速回复
		public static final String CLICK_MENU_ATT_CLOUD_BUTTON = TAG + "27";// 点击附件底部菜单的云空间
		/**
		 * Codes here are not declared in numeric order. 34 sits before 31 to 33, and 44 sits
		 * before 41 to 43. Check the whole interface for a used code, not just the neighbouring
		 * lines.
		 */
		public static final String BOTTOM_BAR_PHOTO_ADD = TAG + "34";// 点击底部菜单栏拍照录像
		public static final String BOTTOM_BAR_ATTACHMENT_ADD = TAG + "31";// 点击底部菜单栏添加附件
		public static final String BOTTOM_BAR_ATTACHMENT_DEL = TAG + "32";// 点击底部菜单栏删除附件
		public static final String BOTTOM_BAR_ATTACHMENT_OPEN = TAG + "33";// 点击底部菜单栏打开附件
		public static final String CANCEL_ALL_ATTACHMENTS = TAG + "44";// 点击取消全部附件
		public static final String ENABLE_CHAT_INFO_AUTO_READ = TAG + "41";// 点击开启聊天详情页面“自动下载附件”开关
		public static final String DISABLE_CHAT_INFO_AUTO_READ = TAG + "42";// 点击关闭聊天详情页面“自动下载附件”开关
		public static final String DOWNLOAD_ALL_ATTACHMENTS = TAG + "43";// 点击全部下载附件
		public static final String DOWNLOAD_ONE_ATTACHMENT = TAG + "45";// 点击下载附件

		public static final String CANCEL_ONE_ATTACHMENT = TAG + "46";// 点击取消附件
		public static final String OPEN_CHAT_INFO_ATTACHMENT = TAG + "47";// 点击聊天详情页面的附件

		public static final String CLICK_OPERATION_MOVE = TAG + "51";// 点击移动
		public static final String CLICK_OPERATION_UNREAD = TAG + "52";// 点击未读
		public static final String CLICK_OPERATION_READ = TAG + "53";// 点击已读
		public static final String CLICK_OPERATION_STAR = TAG + "54";// 点击星标
		public static final String CLICK_OPERATION_CANCEL_STAR = TAG + "55";// 点击取消星标
		public static final String CLICK_OPERATION_DELETE = TAG + "56";// 点击删除

		/**
		 * 长按消息菜单项
		 */
		public static final String ITEM_LONG_CLICK_MOVE_TO = TAG + "60";// 长按邮件选中项：移动到...
		public static final String ITEM_LONG_CLICK_STAR = TAG + "61";// 长按邮件选中项：星标邮件
		public static final String ITEM_LONG_CLICK_UNREAD = TAG + "62";// 长按邮件选中项：未读
		public static final String ITEM_LONG_CLICK_DELETE = TAG + "63";// 长按项选中：删除
		/**
		 * The bottom-menu codes 64 to 67 match the long-press codes 60 to 63 one to one. This
		 * keeps the two ways of reaching the same action counted apart.
		 */
		public static final String MENU_CLICK_MOVE_TO = TAG + "64";// 底部菜单项：移动到...
		public static final String MENU_CLICK_STAR = TAG + "65";// 底部菜单项：星标邮件
		public static final String MENU_CLICK_UNREAD = TAG + "66";// 底部菜单项：未读
		public static final String MENU_CLICK_DELETE = TAG + "67";// 底部菜单项：删除

		public static final String CHATLIST2MERGELIST = TAG + "68";// 从聊天列表切换合并列表
		public static final String UNREAD2DETAIL = TAG + "69";// 从聊天列表未读模式，进入聊天详情
		/**
		 * After 69 the sequence goes on with 6A, not 70. Keep new codes to 0-9 and A-F. A CHAT
		 * code starting with T would read the same as an ID under CLIENT_TYPES' "WPSMAIL_CT",
		 * since this TAG begins that one.
		 */
		public static final String READ2DETAIL = TAG + "6A";// 从聊天列表已读模式，进入聊天详情
		public static final String ENTER_CHAT_PAGE = TAG + "6B";// 进入聊天页面
		public static final String EXIT_CHAT_PAGE = TAG + "6C";// 退出聊天页面
	}

	// 帐户设置选项统计项目相关，以前缀《WPSMAIL_ASO》标识。
	public interface ACCOUNT_SETUP_OPTION {
		/**
		 * ACCOUNT_SETTINGS' "WPSMAIL_AS" is the start of this TAG. Codes kept to 0-9 and A-F can
		 * never make an ID here equal an ID there. The highest code used here is 17, so the next
		 * free one is 18.
		 */
		public static final String TAG = "WPSMAIL_ASO";
		public static final String CLICK_ACCOUNT_NICKNAME = TAG + "00";// 帐户名称

		// 消息同步下载设置
		public static final String CLICK_INBOX_CHECK_FREQUENCY_AUTO = TAG
				+ "01";// 点击服务器收件箱同步频率（自动）
		public static final String CLICK_INBOX_CHECK_FREQUENCY_MANUAL = TAG
				+ "02";// 点击服务器收件箱同步频率（手动）
		public static final String CLICK_INBOX_CHECK_FREQUENCY_10_MINUTE = TAG
				+ "03";// 点击服务器收件箱同步频率（10分钟）
		public static final String CLICK_INBOX_CHECK_FREQUENCY_1_HOUR = TAG
				+ "04";
		public static final String CLICK_INBOX_CHECK_FREQUENCY_4_HOUR = TAG
				+ "05";
		public static final String CLICK_INBOX_CHECK_FREQUENCY_12_HOUR = TAG
				+ "06";

		// 消息同步范围设置
		public static final String CLICK_INBOX_SYNC_DAYS = TAG + "07";// 点击服务器收件箱同步范围
		/**
		 * ACCOUNT_SETTINGS declares the same constant names with other codes. For
		 * CLICK_INBOX_SYNC_1_DAY it is 08 here and 15 there, so the interface a caller picks
		 * decides which event is reported.
		 */
		public static final String CLICK_INBOX_SYNC_1_DAY = TAG + "08";
		public static final String CLICK_INBOX_SYNC_3_DAYS = TAG + "09";
		public static final String CLICK_INBOX_SYNC_1_WEEK = TAG + "0A";
		public static final String CLICK_INBOX_SYNC_2_WEEK = TAG + "0B";
		public static final String CLICK_INBOX_SYNC_1_MONTH = TAG + "0C";
		public static final String CLICK_INBOX_SYNC_ALL = TAG + "0D";
		public static final String CLICK_INBOX_SYNC_QUAETER = TAG + "0E";

		public static final String OPEN_WLAN_DOWNLOAD_ATT = TAG + "14";// 开启仅限wlan下载附件
		public static final String CLOSE_WLAN_DOWNLOAD_ATT = TAG + "15";// 关闭仅限wlan下载附件

		/**
		 * In this interface an open switch takes an even code and its close the next odd one:
		 * 10/11, 12/13, 14/15 and 16/17. This holds whichever of the pair is declared first.
		 */
		public static final String CLOSE_SYNC_CONTACT = TAG + "11";// 关闭同步通讯录
		public static final String OPEN_SYNC_CONTACT = TAG + "10";// 开启同步通讯录
		public static final String CLOSE_SYNC_CALENDAR = TAG + "13";// 关闭同步日历日程
		public static final String OPEN_SYNC_CALENDAR = TAG + "12";// 开启同步日历日程

		public static final String CLOSE_BILL = TAG + "17";// 关闭金山卡券推送
		public static final String OPEN_BILL = TAG + "16";// 开启金山卡券推送
	}

	// 账户设置统计项目相关，以前缀《WPSMAIL_AS》标识，如需新增，统一在末尾添加即可，编号从00开始逐步递增。
	public interface ACCOUNT_SETTINGS {
		/**
		 * These codes are scattered rather than declared in order. The highest used is 51, so
		 * under the append-at-end rule above the next entry takes 52. 0F is not used here, since
		 * 10 follows 0E.
		 */
		public static final String TAG = "WPSMAIL_AS";
		public static final String ENTER_ACCOUNT_SETTING_PAGE = TAG + "37";// 进入首页的帐户设置模块
		public static final String EXIT_ACCOUNT_SETTING_PAGE = TAG + "38";// 退出设置首页的帐户设置模块
		public static final String FOCUS_ACCOUNT_NICKNAME = TAG + "01";// 选中账号名称输入框
		public static final String FOCUS_ACCOUNT_DESCRIPTION = TAG + "00";// 选中账户描述输入框
		public static final String CLOSE_BCC_TO_MYSELF = TAG + "0B";// 关闭密送本人开关
		public static final String OPEN_BCC_TO_MYSELF = TAG + "0A";// 开启密送本人开关
		public static final String CLICK_QUICK_REPLY_NEW_BUILD_ITEM = TAG
				+ "09";// 点击新建快速回复项
		public static final String CLICK_QUICK_REPLY = TAG + "08";// 点击快速回复项

		// 消息同步下载设置
		public static final String CLICK_INBOX_CHECK_FREQUENCY = TAG + "0C";// 点击服务器收件箱同步频率

		public static final String CLICK_INBOX_CHECK_FREQUENCY_AUTO = TAG
				+ "0D";// 点击服务器收件箱同步频率（自动）
		public static final String CLICK_INBOX_CHECK_FREQUENCY_MANUAL = TAG
				+ "0E";// 点击服务器收件箱同步频率（手动）
		public static final String CLICK_INBOX_CHECK_FREQUENCY_10_MINUTE = TAG
				+ "10";// 点击服务器收件箱同步频率（10分钟）

		// 消息同步范围设置
		public static final String CLICK_INBOX_SYNC_DAYS = TAG + "14";// 点击服务器收件箱同步范围
		public static final String CLICK_INBOX_SYNC_1_DAY = TAG + "15";

		public static final String CLICK_INBOX_SYNC_3_DAYS = TAG + "16";
		public static final String CLICK_INBOX_SYNC_1_WEEK = TAG + "17";
		public static final String CLICK_INBOX_SYNC_2_WEEK = TAG + "18";
		public static final String CLICK_INBOX_SYNC_1_MONTH = TAG + "19";
		public static final String CLICK_INBOX_SYNC_ALL = TAG + "1A";
		/**
		 * 48 stands apart from the 15 to 1A run of the other sync-range codes. The range choices
		 * therefore don't form one contiguous block.
		 */
		public static final String CLICK_INBOX_SYNC_QUAETER = TAG + "48";

		// 消息阅读加载设置
		public static final String CLICK_MESSAGE_LOAD = TAG + "1B";// 点击消息阅读加载
		public static final String CLICK_MESSAGE_LOAD_ONLY_HEAD = TAG + "1C";// 点击消息阅读加载（仅显示文件头）
		public static final String CLICK_MESSAGE_LOAD_SUMMARY = TAG + "1D";// 点击消息阅读加载（显示文字摘要）
		public static final String CLICK_MESSAGE_LOAD_ONLY_TEXT = TAG + "1E";
		public static final String CLICK_MESSAGE_LOAD_COMPLETE = TAG + "1F";

		// 文件夹配置
		public static final String CLICK_FOLDER_SETTING = TAG + "20";// 进入文件夹设置
		public static final String CLICK_FOLDER_SETTING_RETURN = TAG + "21";// 退出文件夹设置
		// 保存用户更改文件夹同步设置
		public static final String SAVE_USER_CHANGE_SYNC_FOLDER_SETTING = TAG
				+ "33";// 保存用户更改文件夹同步设置
		// 新邮件通知设置
		public static final String CLOSE_NEW_MAIL_NOTIFY = TAG + "2B";
		public static final String OPEN_NEW_MAIL_NOTIFY = TAG + "2A";
		// 震动提示
		public static final String CLOSE_VIBRATE_HINT = TAG + "2E";// 关闭设置中的震动提示进行
		public static final String OPEN_VIBRATE_HINT = TAG + "2D";// 打开设置中的震动提示进行
		// 铃声提示
		public static final String CLICK_RINGTONE = TAG + "2C";// 点击设置中的新邮件铃声进行
		// 服务器设置
		public static final String CLICK_SERVER_SETTING = TAG + "2F";

		public static final String ENABLE_GMAIL_PROXY = TAG + "31";// 开启Gmail转发
		public static final String DISABLE_GMAIL_PROXY = TAG + "32";// 取消Gmail转发

		// 签名修改
		public static final String ACCOUNT_SIGNATURE_EDIT_TEXT_WITH_PICTURE = TAG
				+ "45";// 帐户设置签名编辑框带图片
		public static final String LEAVE_ACCOUNT_SIGNATURE_EDIT_TEXT_WITH_TEXT_CHANGE = TAG
				+ "35";// 退出帐户设置签名界面。(修改了签名文字，但是没保存)
		public static final String LEAVE_ACCOUNT_SIGNATURE_EDIT_TEXT_WITHOUT_TEXT_CHANGE = TAG
				+ "36";// 退出帐户设置签名界面。（没有修改签名文字）
		public static final String FOCUS_ACCOUNT_SIGNATURE_EDIT_TEXT = TAG
				+ "34";// 帐户设置签名编辑框
		public static final String CLICK_CONTACT_LIST = TAG + "06";// 通讯录市场
		public static final String CLICK_CONTACT_LIST_ITEM = TAG + "07";
		public static final String CLICK_ACCOUNT_SIGNATURE = TAG + "02";// 帐户设置签名
		public static final String CLICK_ACCOUNT_SIGNATURE_RETURN = TAG + "03";// 帐户设置签名返回
		public static final String CLICK_ACCOUNT_SIGNATURE_OK = TAG + "04";// 帐户设置签名确定
		public static final String CLOSE_RINGTONE = TAG + "41";// 关闭铃声
		public static final String OPEN_RINGTONE = TAG + "40";// 开启铃声
		public static final String CLICK_SINGLE_MAILBOX_SYNC_LOOKBACK = TAG
				+ "3F";// 单个邮箱同步范围
		public static final String CLICK_SINGLE_MAILBOX_SYNC_INTERVAL = TAG
				+ "3E";// 单个邮箱同步频率
		public static final String ENTER_SINGLE_MAILBOX_SYNC_SETTING_PAGE = TAG
				+ "3D";// 进入单个邮箱设置页
		public static final String ENTER_MAILBOX_LIST_SYNC_SETTING_PAGE = TAG
				+ "3C";// 进入邮箱列表设置页
		/**
		 * The 1-hour, 4-hour and 12-hour choices use 39 to 3B, apart from the 0D to 10 codes of
		 * the other frequency choices. Note that 3B (12 hours) is declared before 3A (4 hours).
		 */
		public static final String CLICK_INBOX_CHECK_FREQUENCY_1_HOUR = TAG
				+ "39";
		public static final String CLICK_INBOX_CHECK_FREQUENCY_12_HOUR = TAG
				+ "3B";
		public static final String CLICK_INBOX_CHECK_FREQUENCY_4_HOUR = TAG
				+ "3A";
		// 自动下载附件设置
		public static final String CLOSE_AUTO_DOWNLOAD_ATTACHMENT = TAG + "29";
		public static final String OPEN_AUTO_DOWNLOAD_ATTACHMENT = TAG + "28";

		// 是否同步日历、联系人和邮件
		public static final String CLOSE_SYNC_CALENDAR = TAG + "27";
		public static final String OPEN_SYNC_CALENDAR = TAG + "26";
		public static final String CLOSE_SYNC_CONTACTS = TAG + "25";
		public static final String OPEN_SYNC_CONTACTS = TAG + "24";
		public static final String CLOSE_SYNC_EMAIL = TAG + "23";
		public static final String OPEN_SYNC_EMAIL = TAG + "22";

		public static final String CLICK_SIGNATURE_FONT_SIZE = TAG + "4D";
		public static final String CLICK_SIGNATURE_ADD_PIC = TAG + "4C";

		public static final String CLICK_SIGNATURE_U = TAG + "4F";
		public static final String CLICK_SIGNATURE_B = TAG + "4E";
		public static final String CLICK_SIGNATURE_C = TAG + "50";
		public static final String CLICK_SIGNATURE_I = TAG + "51";

		public static final String CLOSE_VIBRATE_HINT_SEND = TAG + "4B";// 关闭发件箱震动提示
		public static final String OPEN_VIBRATE_HINT_SEND = TAG + "4A";// 开启发件箱震动提示
		public static final String CLICK_RINGTONE_SEND = TAG + "49";// 点击发件箱铃声设置

		public static final String CLOSE_CIRCLE_PUSH_SWITCH = TAG + "47";// 关闭帐号设置里的圈圈推送开关
		public static final String OPEN_CIRCLE_PUSH_SWITCH = TAG + "46";// 开启帐号设置里的圈圈推送开关

		public static final String CLICK_CREATE_FIRST_ACCOUNT = TAG + "44";// 创建第一个帐号

		public static final String CLICK_DELETE_LAST_ACCOUNT = TAG + "42";// 删除最后一个帐户
		public static final String CLICK_DELETE_NOT_LAST_ACCOUNT = TAG + "43";// 删除不是最后一个帐号

		/**
		 * Account deletion is also reported as 42 or 43, split by whether the account is the last
		 * one. This entry still holds 30, so 30 must not be given to a new event, or the two would
		 * merge in the counts.
		 */
		@Deprecated
		public static final String CLICK_DELETE_ACCOUNT = TAG + "30"; // 删除帐号
	}

	// 全局设置统计项目相关，以前缀《WPSMAIL_GS》标识，如需新增，统一在末尾添加即可，编号从00开始逐步递增。
	public interface GENERAL_SETTINGS {
		/**
		 * Codes here cover 00 to 2E with none repeated or skipped, though they are declared out of
		 * order below. The next free one is 2F.
		 */
		public static final String TAG = "WPSMAIL_GS";
		public static final String OPEN_TOPIC_MERGE = TAG + "00";
		public static final String CLOSE_TOPIC_MERGE = TAG + "01";

		// 设置-屏幕锁
		public static final String OPEN_GESTURE_PASSWORD = TAG + "02";
		public static final String CLOSE_GESTURE_PASSWORD = TAG + "03";

		// 设置-删除、发信时是否提醒
		public static final String OPEN_CONFIRM_DELETE = TAG + "04";
		public static final String CLOSE_CONFIRM_DELETE = TAG + "05";
		public static final String OPEN_CONFIRM_SEND = TAG + "06";
		public static final String CLOSE_CONFIRM_SEND = TAG + "07";

		// 设置-勿扰模式
		public static final String CLICK_SILENCE_MODE = TAG + "08"; // 点击勿扰模式点击次数
		public static final String OPEN_SILENCE_MODE = TAG + "09"; // 勿扰模式开关开启
		public static final String CLOSE_SILENCE_MODE = TAG + "0A"; // 勿扰模式开关关闭

		// 设置-精简模式
		public static final String CLICK_REDUCE_MODE = TAG + "10";
		/**
		 * The reduce-mode switch uses 0E and 0F, while the click on the same setting uses 10.
		 * Declared order doesn't follow the codes.
		 */
		public static final String OPEN_REDUCE_MODE = TAG + "0E";
		public static final String CLOSE_REDUCE_MODE = TAG + "0F";

		// 添加账户按钮
		public static final String CLICK_ADD_ACCOUNT = TAG + "11";

		/** 记录邮件预览行数 */
		public static final String CLICK_EMAIL_PREVIEW_ROWS = TAG + "12"; // 点击邮件预览行数
		public static final String CLICK_DEFAULT_STORAGE_LOCATION = TAG + "0B";// 选择默认存储位置
		public static final String CLICK_CHOOSE_DEFAULT_ATTACHMENT_LOCATION = TAG
				+ "13";// 选择默认保存附件的位置
		public static final String ATTACHMENT_DEFAULT_LOCATION_CHANGED = TAG
				+ "14";// 更改附件默认保存的路径

		public static final String HIDE_GESTURE_TRACK = TAG + "15"; // 隐藏手势追踪
		public static final String SHOW_GESTURE_TRACK = TAG + "16"; // 显示手势追踪

		/** 设置翻译功能 */
		public static final String AUTO_TRANSLATIION_SWITCH_OFF = TAG + "17"; // 关闭翻译功能
		public static final String AUTO_TRANSLATIION_SWITCH_ON = TAG + "18"; // 开启翻译功能

		/** 进入设置界面 */
		public static final String ENTER_SETTING_PAGE = TAG + "0C";// 进入设置界面
		public static final String EXIT_SETTING_PAGE = TAG + "0D"; // 退出设置界面

		public static final String CHANGE_DOMAIN_IN_IMPORTANT_MODE = TAG + "2D"; // 切换地址时选择开启重要模式
		/**
		 * The three merge choices count down from 1B to 19 in the order declared. Adding a choice
		 * means taking the next free code, not one next to these.
		 */
		public static final String CHOOSE_NO_MERGE = TAG + "1B"; // 选择不合并邮件
		public static final String CHOOSE_SENDER_MERGE = TAG + "1A"; // 选择按发件人合并邮件
		public static final String CHOOSE_TOPIC_MERGE = TAG + "19"; // 选择按会话合并邮件
		public static final String CLICK_MANUAL_UPDATE_LATER = TAG + "20"; // 点击手动更新弹窗，选择稍后更新
		public static final String CLICK_MANUAL_UPDATE_NOW = TAG + "1F"; // 点击手动更新弹窗，选择立即更新
		public static final String CLOSE_IMPORTANT_MODE_IN_SETTING = TAG
				+ "29"; // 关闭设置页中的重要模式开关
		public static final String CLOSE_HAED_SWITCH = TAG + "26"; // 关闭设置页中的头像开关
		public static final String ENTER_DAY_MODE = TAG + "1C"; // 进入日间模式
		public static final String ENTER_IMPORTANT_MODE_IN_GUIDE = TAG + "2B"; // 在引导页点击进入重要模式
		public static final String ENTER_IMPORTANT_MODE_IN_MY_OTHER = TAG
				+ "2C"; // 在我的——其他页面点击进入重要模式
		public static final String ENTER_IMPORTANT_MODE_IN_SETTING = TAG
				+ "2A"; // 在设置页点击进入重要模式
		public static final String ENTER_NIGHT_MODE = TAG + "1D"; // 进入夜间模式
		public static final String LOGIN_EXTERNALCALL = TAG + "2E"; // 外部调用登录邮箱
		public static final String LOAD_WPS_MAIL = TAG + "27"; // 进入wps邮箱
		public static final String OPEN_HEAD_SWITCH = TAG + "25"; // 打开设置页中的头像开关
		public static final String OPEN_IMPORTANT_MODE_IN_SETTING = TAG + "28"; // 打开设置页中的重要模式开关
		public static final String SHOW_AUTO_UPDATE_DIALOG = TAG + "21"; // 显示自动更新弹窗
		public static final String SHOW_MANUAL_UPDATE_DIALOG = TAG + "1E"; // 显示手动更新弹窗
		public static final String CLICK_AUTO_UPDATE_LATER = TAG + "23"; // 点击自动更新弹窗，选择稍后更新
		public static final String CLICK_AUTO_UPDATE_NOW = TAG + "22"; // 点击自动更新弹窗，选择立即更新
		public static final String CLICK_ADD_ACCOUNT_BTN = TAG + "24"; // 点击帐户设置下面的添加帐户按钮
	}

	// 客户端类型统计项目相关，以前缀《WPSMAIL_CT》标识。
	public interface CLIENT_TYPES {
		public static final String TAG = "WPSMAIL_CT";
		/** pad和phone类型统计 */
		public static final String TYPE_PAD = TAG + "00";// 使用设备为pad
		public static final String TYPE_PHONE = TAG + "01"; // 使用设备为phone
	}

    /**
     * Holds only string event IDs, grouped by interface. Interface fields are implicitly public static
     * final. As compile-time constants they are copied into calling classes, so a changed value
     * reaches only callers that are recompiled. All values shown are distinct, and a repeated value
     * would merge two events' counts.
     */
    public interface BACKGROUND_EVENTS {
        /**
         * Every ID in this group starts with this tag, but so does every TOASTBAR ID, since
         * "WPSMAIL_BAR" begins with "WPSMAIL_B". A prefix test on this tag alone also matches
         * toast bar events. No ID here starts with "WPSMAIL_BA", so testing for "WPSMAIL_BAR"
         * first keeps the two groups apart.
         */
        String TAG = "WPSMAIL_B";
        String RECEIVE_MAIL_SUCCESS = "WPSMAIL_B00";
        String SEND_MAIL_SUCCESS = "WPSMAIL_B01";
        String SEND_QUICK_REPLY = "WPSMAIL_B02";
        String REPLY_FROM_VIP_POP_WINDOW = "WPSMAIL_B03";
        String SEND_NEW_MAIL = "WPSMAIL_B04";
        String REPLY_MAIL = "WPSMAIL_B05";
        String REPLY_ALL_MAIL = "WPSMAIL_B06";
        String FORWARD_MAIL = "WPSMAIL_B07";
        /**
         * Gmail sync events come in with-proxy and without-proxy pairs, for first and second sync
         * and for success and failure. Logging the wrong half of a pair moves the count to the
         * other event.
         */
        String GMAIL_FIRST_TIME_SYNC_SUCCESS_WITH_PROXY = "WPSMAIL_B08";
        String GMAIL_FIRST_TIME_SYNC_SUCCESS_WITHOUT_PROXY = "WPSMAIL_B09";
        String GMAIL_SECOND_TIME_SYNC_SUCCESS_WITH_PROXY = "WPSMAIL_B0A";
        String GMAIL_SECOND_TIME_SYNC_SUCCESS_WITHOUT_PROXY = "WPSMAIL_B0B";
        String GMAIL_HINT_USER_TO_ENABLE_GMAIL_SYNC_PROXY = "WPSMAIL_B0C";
        String GMAIL_FIRST_TIME_SYNC_FAIL_WITH_PROXY = "WPSMAIL_B0D";
        String GMAIL_FIRST_TIME_SYNC_FAIL_WITHOUT_PROXY = "WPSMAIL_B0E";
        String GMAIL_SECOND_TIME_SYNC_FAIL_WITH_PROXY = "WPSMAIL_B0F";
        String GMAIL_SECOND_TIME_SYNC_FAIL_WITHOUT_PROXY = "WPSMAIL_B10";
        String GMAIL_PUSH_FAIL_WITH_PROXY = "WPSMAIL_B11";
        String GMAIL_PUSH_FAIL_WITHOUT_PROXY = "WPSMAIL_B12";
        String GMAIL_SET_SYNC_WITH_PROXY = "WPSMAIL_B13";
        String GMAIL_SET_SYNC_WITHOUT_PROXY = "WPSMAIL_B14";
        String GMAIL_RECREATE_PUSH_FOLDER = "WPSMAIL_B15";
        String GMAIL_SYNC_LOGIN_FAIL_PASSWORD_NEEDED = "WPSMAIL_B16";
        String EVENT_ATTACHMENT_DOWNLOADED = "WPSMAIL_B17";
        String RECEIVE_MAIL_WITH_ATTACHMENT = "WPSMAIL_B18";
        String SEND_MAIL_WITH_ATTACHMENT = "WPSMAIL_B19";
        String THE_NUMBER_OF_RECEIVE_MAIL_SUCCESS = "WPSMAIL_B1D";
        String TYPE0_COUNT_RECEIVE_MAIL_SUCCESS = "WPSMAIL_B1E";
        /**
         * These three are declared after B1E but their suffixes sort before it. Declaration order
         * in this file says nothing about ID order.
         */
        String GMAIL_NEW_APIS_DO_SEARCH = "WPSMAIL_B1A";
        String GMAIL_NEW_APIS_FETCH_BODY = "WPSMAIL_B1B";
        String GMAIL_NEW_APIS_DOWNLOAD_ATTACHMENT = "WPSMAIL_B1C";

        String EAS_SYNC_SUCCESS = "WPSMAIL_B2E";
        String EAS_SYNC_AUTHERR = "WPSMAIL_B2F";
        String EAS_SYNC_OTHERERR = "WPSMAIL_B30";
        /**
         * Suffix case is kept exactly as written here, and both B3c and B3F occur. Java string
         * comparison is case-sensitive, so "WPSMAIL_B3c" and "WPSMAIL_B3C" would be two different
         * IDs.
         */
        String EAS_SYNC_RESULT_STATUS_IS_4 = "WPSMAIL_B3c";

        /**
         * FIRST, SECOND and THIRD each have a success, an auth-error and an other-error ID. THIRD
         * (B36 to B38) is not next to FIRST and SECOND (B20 to B25), and the internal error is
         * B34. No single suffix range covers IMAP.
         */
        String IMAP_SYNC_FIRST_SUCCESS = "WPSMAIL_B20";
        String IMAP_SYNC_FIRST_AUTHERR = "WPSMAIL_B21";
        String IMAP_SYNC_FIRST_OTHERERR = "WPSMAIL_B22";
        String IMAP_SYNC_SECOND_SUCCESS = "WPSMAIL_B23";
        String IMAP_SYNC_SECOND_AUTHERR = "WPSMAIL_B24";
        String IMAP_SYNC_SECOND_OTHERERR = "WPSMAIL_B25";
        String IMAP_SYNC_THIRD_SUCCESS = "WPSMAIL_B36";
        String IMAP_SYNC_THIRD_AUTHERR = "WPSMAIL_B37";
        String IMAP_SYNC_THIRD_OTHERERR = "WPSMAIL_B38";
        String IMAP_SYNC_INTERNAL_ERROR = "WPSMAIL_B34";

        /**
         * Same layout as IMAP: B26 to B2b for FIRST and SECOND, B39 to B3b for THIRD, and B35 for
         * the internal error. The suffixes interleave with the IMAP ones.
         */
        String POP_SYNC_FIRST_SUCCESS = "WPSMAIL_B26";
        String POP_SYNC_FIRST_AUTHERR = "WPSMAIL_B27";
        String POP_SYNC_FIRST_OTHERERR = "WPSMAIL_B28";
        String POP_SYNC_SECOND_SUCCESS = "WPSMAIL_B29";
        String POP_SYNC_SECOND_AUTHERR = "WPSMAIL_B2a";
        String POP_SYNC_SECOND_OTHERERR = "WPSMAIL_B2b";
        String POP_SYNC_THIRD_SUCCESS = "WPSMAIL_B39";
        String POP_SYNC_THIRD_AUTHERR = "WPSMAIL_B3a";
        String POP_SYNC_THIRD_OTHERERR = "WPSMAIL_B3b";
        String POP_SYNC_INTERNAL_ERROR = "WPSMAIL_B35";

        String NETEASY_SYNC_LONIN_ERROR = "WPSMAIL_B1F";
        String SYNC_MAIL_BACKGROUND = "WPSMAIL_B2c";
        String TYPE0_COUNT_SENT_MAIL = "WPSMAIL_B2D";

        String SYNC_NO_MAILS_HALF_MIN = "WPSMAIL_B32";       // 半分钟内没有获取到邮件
        String RECEIVE_MAIL_TYPE_AD = "WPSMAIL_B31"; // 获取到的非正常类型邮件

        String SYNC_NO_MAILS_MIN = "WPSMAIL_B33";           // 1分钟内没有获取到邮件

        String SEND_MAIL_FAIL = "WPSMAIL_B3d";               // 发送邮件失败

        String HAVE_ACCOUNT_ACTIVE_USER = "WPSMAIL_B3F";               // 当前设备装有邮箱的用户（除活跃用户）

        String RECEIVED_ONE_MAIL = "WPSMAIL_B3E";               // 收到一封邮件
        String RECEIVED_ONE_MAIL_MEETING = "WPSMAIL_B40";               // 收到一封会议邀请邮件
        String RECEIVED_ONE_MAIL_INVOICE = "WPSMAIL_B41";               // 收到一封发票邮件
        String RECEIVED_ONE_MAIL_BANK = "WPSMAIL_B42";               // 收到一封银行账单邮件
        String RECEIVED_ONE_MAIL_TRAVEL = "WPSMAIL_B43";               // 收到一封行程单邮件

        String MOFFICE_MESSAGER_WAKE = "WPSMAIL_B44";               // Google真实消息弹起
        String MOFFICE_MESSAGER_WAKE_SUCCESS = "WPSMAIL_B45";               // Google真实消息弹起成功拉起云办公
        String SYNC_MAIL_MSG = "WPSMAIL_B46"; //收到邮件推送
        String SYNC_MAIL_MSG_SUCCESS = "WPSMAIL_B47";//拉起邮件应用后收到邮件推送
        String SYNC_MAIL_MSG_FAIL = "WPSMAIL_B48";//拉起邮件应用后没有收到邮件推送
    }

    /**
     * 邮件列表
     */
    public interface MAIL_LIST {
        /**
         * Every ID in this group starts with this tag. LIGHTING IDs start with "WPSMAIL_L", so the
         * two groups never share a prefix.
         */
        String TAG = "WPSMAIL_IL";

        String CLICK_NEW_MAIL_BUTTON = "WPSMAIL_IL00";          // 新建邮件按钮
        String CLICK_SEARCH_BUTTON = "WPSMAIL_IL01";            // 搜索按钮
        String CLICK_MULTI_SELECT = "WPSMAIL_IL02";             // 多选
        String SLIDE_DELETE = "WPSMAIL_IL03";                   // 侧滑删除
        String LONG_CLICK_ITEM = "WPSMAIL_IL04";                // 长按条目
        String CLICK_RIGHT_STAR = "WPSMAIL_IL05";               // 侧滑看板标星
        String CLICK_PICTURE_OF_HEAD = "WPSMAIL_IL06";          // 头像显示图片
        String RIGHT_SLIDE_READ = "WPSMAIL_IL07";               // 侧滑看板已读
        String DROPDOWN_SYNCHRONIZATION = "WPSMAIL_IL08";       // 下拉同步
        String CLICK_OPERATION_DELETE = "WPSMAIL_IL09";         // 操作菜单删除
        String CLICK_OPERATION_UNREAD = "WPSMAIL_IL0A";         // 操作菜单标记未读
        String CLICK_OPERATION_READ = "WPSMAIL_IL0B";           // 操作菜单标记已读
        String CLICK_OPERATION_STAR = "WPSMAIL_IL0C";           // 操作菜单星标
        String CLICK_OPERATION_CANCEL_STAR = "WPSMAIL_IL0D";    // 操作菜单取消星标
        String CLICK_RETURN_HOME_PAGE = "WPSMAIL_IL0E";         // 返回首页按钮
        String CLICK_SHOW_ALL_UNREAD_MAIL_ICON = "WPSMAIL_IL0F";    // 查看全部未读邮件
        String CLICK_MARK_ALL_UNREAD_MAIL_AS_READ = "WPSMAIL_IL10"; // 全部标记已读
        String CLICK_SEARCH_RECEIVER = "WPSMAIL_IL11";              // 搜索收件人
        String CLICK_SEARCH_SENDER = "WPSMAIL_IL12";                // 搜索发件人
        String CLICK_SEARCH_SUBJECT = "WPSMAIL_IL13";               // 搜索主题
        String CLICK_SEARCH_ALL = "WPSMAIL_IL14";       // 全部搜索
        String ENTER_MAIL_LIST_PAGE = "WPSMAIL_IL15";   // 进入邮件列表页
        String EXIT_MAIL_LIST_PAGE = "WPSMAIL_IL16";    // 退出邮件列表页
        String CLICK_SEARCH_REMOTE = "WPSMAIL_IL17";    // 远程搜索
        String CLICK_COMPOSE_RAYMENU_VOTE = "WPSMAIL_IL18"; // 首页raymenu：投票邮件
        String CLICK_COMPOSE_RAYMENU_PICTURE = "WPSMAIL_IL19";  //首页raymenu：照片
        String CLICK_ENTER_CIRCLES = "WPSMAIL_IL20"; // 点击人脉
        String CLICK_DIAL_IN_FILTER_FROM_CONVERSATION_LIST = "WPSMAIL_IL21"; // 号码-邮件list-筛选过滤的点击拨号按钮
        String CLICK_WECHAT_IN_FILTER_FROM_CONVERSATION_LIST = "WPSMAIL_IL22"; // 号码-邮件list-筛选过滤的点击微信按钮
        String CLICK_COMPOSE_IN_FILTER_FROM_CONVERSATION_LIST = "WPSMAIL_IL23"; // 号码-邮件list-筛选过滤的点击写邮件按钮
        String CLICK_SETTING_IN_FILTER_FROM_CONVERSATION_LIST = "WPSMAIL_IL24"; // 号码-邮件list-筛选过滤的点击设置按钮
        String CLICK_CREATE_CONTACT_IN_FILTER_FROM_CONVERSATION_LIST = "WPSMAIL_IL25"; // 号码-邮件list-筛选过滤的点击创建联系人按钮
        String CLICK_INSERT_CONTACT_IN_FILTER_FROM_CONVERSATION_LIST = "WPSMAIL_IL26"; // 号码-邮件list-筛选过滤的点击插入联系人按钮
        String CLICK_MODIFY_CONTACT_IN_FILTER_FROM_CONVERSATION_LIST = "WPSMAIL_IL27"; // 号码-邮件list-筛选过滤的点击修改联系人按钮
        String CLICK_COPY_EMAILADDRESS_IN_FILTER_FROM_CONVERSATION_LIST = "WPSMAIL_IL28"; // 号码-邮件list-筛选过滤的点击复制邮箱地址按钮
        String EXIST_NUMBER_CONTACT_IN_FILTER_FROM_CONVERSATION_LIST = "WPSMAIL_IL29"; // 号码-邮件list-筛选过滤里存在这个联系人对应的手机号码
        String EXIST_WECHAT_CONTACT_IN_FILTER_FROM_CONVERSATION_LIST = "WPSMAIL_IL2A"; // 号码-邮件list-筛选过滤里存在这个联系人对应的微信号
        String CLICK_SHOW_MORE_FOLDER = "WPSMAIL_IL2B";         // 显示所有文件夹
        String CLICK_CHOOSE_FOLDER = "WPSMAIL_IL2C";            // 选择文件夹
        /**
         * Shares its description with CLICK_MARK_ALL_UNREAD_MAIL_AS_READ (IL10), but the value
         * differs, so the two are counted as separate events.
         */
        String CLICK_MARKREAD = "WPSMAIL_IL51";            // 全部标记已读
        String CLICK_ATTACHMENT_BUTTON = "WPSMAIL_IL2D";        // 附件按钮
        String CLICK_LOAD_MORE = "WPSMAIL_IL2E";                // 加载更多
        String CLICK_ENTER_ADLIST = "WPSMAIL_IL2F";             // 广告列表
        String CLICK_CANT_LOAD_MORE_HELP_WITH_QQ = "WPSMAIL_IL30";              // 加载不出邮件处理手册
        String CLICK_CANT_LOAD_MORE_HELP_WITH_SINA = "WPSMAIL_IL31";
        String CLICK_CANT_LOAD_MORE_HELP_WITH_NETEASY = "WPSMAIL_IL32";
        String CLICK_CANT_LOAD_MORE_HELP_WITH_EXCHANGE = "WPSMAIL_IL3B";        // Ex版本
        String SWIPE_RIGHT_ENABLE_READ = "WPSMAIL_IL33";                        // 标记已读
        String SWIPE_RIGHT_ENABLE_UNREAD = "WPSMAIL_IL34";                      // 标记未读
        String SWIPE_LEFT_DELETE = "WPSMAIL_IL35";                              // 左滑删除
        String SWIPE_LEFT_DELETE_SHOW_DAILOG = "WPSMAIL_IL36";
        String SWIPE_DIALOG_CLICK_DELETE = "WPSMAIL_IL37";
        String CLICK_CLOSE_SYNC_ERROR = "WPSMAIL_IL3A";
        String SWIPE_DIALOG_CLICK_CANCEL = "WPSMAIL_IL38";
        String SWIPE_LEFT = "WPSMAIL_IL39";
        String SHOW_AUTO_START_DIALOG = "WPSMAIL_IL3C";
        String CLICK_AUTO_START_DIALOG_POS = "WPSMAIL_IL3D";
        String CLICK_AUTO_START_DIALOG_NEG = "WPSMAIL_IL3E";
        String CLICK_AUTO_START_DIALOG_ISEE = "WPSMAIL_IL3F";

        String CLICK_MENU = "WPSMAIL_IL5c";                // menu按钮
        String CLICK_STARRED = "WPSMAIL_IL5d";

        String SWIPE_ITEM = "WPSMAIL_IL5e";              // 划动item
        String SWIPE_LEFT_DIALOG_CLICK_DELETE = "WPSMAIL_IL5b";             //侧滑dialog 右上角的删除
        String SWIPE_LEFT_MARK_CANCEL_STAR = "WPSMAIL_IL5a";              //侧滑 标记为取消星标
        String SWIPE_LEFT_MARK_STAR = "WPSMAIL_IL59";                      //侧滑 标记为星标

        String CLICK_OPERATION_MOVE = "WPSMAIL_IL58";      // 移动按钮
        String MARK_PROCESS_LATER = "WPSMAIL_IL57";      // 添加到待办
        String CLICK_OPERATION_DELETE_BANK = "WPSMAIL_IL53";        // 删除银行账单
        String CLICK_OPERATION_DELETE_TRAVER= "WPSMAIL_IL54";        // 删除行程单
        String CLICK_SENDALL = "WPSMAIL_IL52";      // 全部发送
        String CLICK_OPERATION_DELETE_INVOICE = "WPSMAIL_IL55";        // 删除发票邮件
        String CLICK_OPERATION_DELETE_MEETING = "WPSMAIL_IL56";        // 删除会议邮件

        String CLICK_TOASTBAR = "WPSMAIL_IL60";  // 非广告列表的TOAST管理条
        String CLOSE_TOASTBAR = "WPSMAIL_IL61";

        String APPRAISE_GOOD = "WPSMAIL_IL62"; //满意
        String APPRAISE_NEGATIVE = "WPSMAIL_IL63"; //一般
        String APPRAISE_IGNORE = "WPSMAIL_IL64"; //忽略

        String CLICK_COMPOSE_BTN_ON_INBOX = "WPSMAIL_IL50";        // 写邮件--收信箱
        String CLICK_COMPOSE_BTN_ON_STARRED = "WPSMAIL_IL4B";        // 写邮件--星标邮件
        String CLICK_COMPOSE_BTN_ON_UNREAD = "WPSMAIL_IL4C";        // 写邮件--未读邮件
        String CLICK_COMPOSE_BTN_ON_DRAFE = "WPSMAIL_IL4D";        // 写邮件--草稿箱
        String CLICK_COMPOSE_BTN_ON_SENT = "WPSMAIL_IL4E";        // 写邮件--已发送
        String CLICK_COMPOSE_BTN_ON_TRASH = "WPSMAIL_IL4F";        // 写邮件--已删除

        String CLICK_FORCE_REQUEST_SYNC = "WPSMAIL_IL4A";        // 强制拉取同步邮件
        String CLICK_HEADPORTRAIT_ICON = "WPSMAIL_IL5f";        // 点击头像图标

        /**
         * Load sizes 1, 5, 10, 15 and 20 each have a show ID here and a click ID below. A size's
         * click suffix is five above its show suffix: ITEM_10_SHOW is IL42 and CLICK_ITEM_10 is
         * IL47. A new size needs an ID in both blocks.
         */
        String ITEM_1_SHOW = "WPSMAIL_IL40";  //一次性加载1封邮件时展示时长
        String ITEM_5_SHOW = "WPSMAIL_IL41";  //一次性加载5封邮件时展示时长
        String ITEM_10_SHOW = "WPSMAIL_IL42";  //一次性加载10封邮件时展示时长
        String ITEM_15_SHOW = "WPSMAIL_IL43";  //一次性加载15封邮件时展示时长
        String ITEM_20_SHOW = "WPSMAIL_IL44";  //一次性加载20封邮件时展示时长

        String CLICK_ITEM_1 = "WPSMAIL_IL45";  //一次性加载1封邮件被点击次数
        String CLICK_ITEM_5 = "WPSMAIL_IL46";  //一次性加载5封邮件被点击次数
        String CLICK_ITEM_10 = "WPSMAIL_IL47";  //一次性加载10封邮件被点击次数
        String CLICK_ITEM_15 = "WPSMAIL_IL48";  //一次性加载15封邮件被点击次数
        String CLICK_ITEM_20 = "WPSMAIL_IL49";  //一次性加载20封邮件被点击次数

    }

    /**
     * 首页
     */
    public interface TOASTBAR {
        String TAG = "WPSMAIL_BAR";
        /**
         * Suffix lengths vary in this group (BAR01, BAR009, BAR00B), so IDs must be matched whole.
         * For example, BAR0A and BAR00A are two different events.
         */
        String SHOW_INVALID_ACCOUNT = "WPSMAIL_BAR01";              // ￥无效邮箱账户：TEXT
        String CLICK_TEXT_INVALID_ACCOUNT = "WPSMAIL_BAR06";        // 无效邮箱账户：文案点击

        String SHOW_NO_CONNECTION_NETWORK = "WPSMAIL_BAR03";        // ￥网络无连接：TEXT
        String CLICK_TEXT_NO_CONNECTION_NETWORK = "WPSMAIL_BAR07";  // 网络无连接：文案点击
        String CLICK_HIDE_NO_CONNECTION_NETWORK = "WPSMAIL_BAR0B";  // 网络无连接：关闭按钮点击
        String SHOW_FAIL_SYNCHRANIZATION = "WPSMAIL_BAR04";         // ZERO 同步失败：TEXT
        String SHOW_GMAIL_SYNCHRANIZATION = "WPSMAIL_BAR05";        // Gmail同步：TEXT
        String CLICK_TEXT_GMAIL_SYNCHRANIZATION = "WPSMAIL_BAR08";  // Gmail同步：文案点击
        String CLICK_HIDE_GMAIL_SYNCHRANIZATION = "WPSMAIL_BAR0C";  // Gmail同步：关闭按钮点击
        String SHOW_CLEAR_CONTACTS = "WPSMAIL_BAR009";           // 清理通讯录：TEXT
        /**
         * From here each bar uses three IDs that share a last character: 00x for show, 10x for
         * text click and 20x for close click, as in BAR007, BAR107 and BAR207.
         */
        String SHOW_ACCOUNT_NOT_OPEN_AUTO_SYNC = "WPSMAIL_BAR007";  // ZERO 帐户未开启自动同步：TEXT
        String CLICK_TEXT_ACCOUNT_NOT_OPEN_AUTO_SYNC = "WPSMAIL_BAR107";  // 帐户未开启自动同步：文案点击
        String CLICK_HIDE_ACCOUNT_NOT_OPEN_AUTO_SYNC = "WPSMAIL_BAR207";  // ZERO 帐户未开启自动同步：关闭按钮点击
        String SHOW_PHONE_SYSTEM_NOT_OPEN_AUTO_SYNC = "WPSMAIL_BAR006"; // ZERO 手机系统未开启自动同步：TEXT
        String CLICK_TEXT_PHONE_SYSTEM_NOT_OPEN_AUTO_SYNC = "WPSMAIL_BAR106";  // 手机系统未开启自动同步：文案点击
        String CLICK_HIDE_PHONE_SYSTEM_NOT_OPEN_AUTO_SYNC = "WPSMAIL_BAR206";  // ZERO 手机系统未开启自动同步：关闭按钮点击
        String SHOW_AUTO_LOGIN_FAILED = "WPSMAIL_BAR00B";           // 邮箱服务掉线：TEXT
        String CLICK_TEXT_AUTO_LOGIN_FAILED = "WPSMAIL_BAR10B";     // 邮箱服务掉线：文案点击
        String CLICK_HIDE_AUTO_LOGIN_FAILED = "WPSMAIL_BAR20B";     // 邮箱服务掉线：关闭按钮点击
        String SHOW_GMAIL_PROXY_SERVER_ERROR = "WPSMAIL_BAR008";    // ZERO Gmail代理服务器异常：TEXT
        String CLICK_TEXT_GMAIL_PROXY_SERVER_ERROR = "WPSMAIL_BAR108"; // Gmail代理服务器异常：文案点击
        String CLICK_HIDE_GMAIL_PROXY_SERVER_ERROR = "WPSMAIL_BAR208"; // ZERO Gmail代理服务器异常：关闭按钮点击

        String SHOW_CHANGE_SYNC_LOOKBACK = "WPSMAIL_BAR00A";            // 更换邮件同步范围：TEXT
        String CLICK_TEXT_CHANGE_SYNC_LOOKBACK = "WPSMAIL_BAR10A";      // 更换邮件同步范围：文案点击
        String CLICK_HIDE_CHANGE_SYNC_LOOKBACK = "WPSMAIL_BAR20A";      // 更换邮件同步范围：关闭按钮点击

        String SHOW_SEND_FAILD_TOAST_BAR = "WPSMAIL_BAR216";            // 邮件发送失败：TEXT
        String CLICK_SEND_FAILD_TOAST_BAR = "WPSMAIL_BAR217";           // 邮件发送失败：文案点击
        String HIDE_SEND_FAILD_TOAST_BAR = "WPSMAIL_BAR218";              // 邮件发送失败：关闭按钮点击

        // VIP
        String SHOW_VIP_WILL_EXPIRE = "WPSMAIL_BAR00C";      // VIP即将到期：TEXT
        String CLICK_TEXT_WILL_EXPIRE = "WPSMAIL_BAR10C";
        /**
         * This close-click ID breaks the 00x/10x/20x scheme used by the sync bars above. Its show
         * ID ends in 00C, but it is BAR210, because BAR20C is CLICK_TEXT_BAGUA. Look each ID up
         * here rather than deriving it from the show ID.
         */
        String CLICK_HIDE_WILL_EXPIRE = "WPSMAIL_BAR210";
        String SHOW_VIP_EXPIRED = "WPSMAIL_BAR00D";          // VIP已到期：TEXT
        String CLICK_TEXT_VIP_EXPIRED = "WPSMAIL_BAR10D";
        String CLICK_HIDE_VIP_EXPIRED = "WPSMAIL_BAR211";
        String SHOW_GMAIL_VIP_INTRODUCE = "WPSMAIL_BAR00E";  // Gmail身份使用VIP功能提示：TEXT
        String CLICK_TEXT_GMAIL_VIP_INTRODUCE = "WPSMAIL_BAR10E";
        String CLICK_HIDE_GMAIL_VIP_INTRODUCE = "WPSMAIL_BAR212";

        /**
         * These bars follow a different scheme. This bar shows as BAR02, its text click is BAR102
         * and its close click is BAR0A.
         */
        String SHOW_INSUFFICIENT_MEMORY = "WPSMAIL_BAR02";          // ￥内存空间不足：TEXT
        String CLICK_TEXT_INSUFFICIENT_MEMORY = "WPSMAIL_BAR102";   // 内存空间不足：文案点击
        String CLICK_HIDE_INSUFFICIENT_MEMORY = "WPSMAIL_BAR0A";    // 内存空间不足：关闭按钮点击
        String SHOW_ATTACHMENT_FAILED_SPACE = "WPSMAIL_BAR0D";      // ￥下载/上传附件失败：TEXT
        String CLICK_TEXT_ATTACHMENT_FAILED_SPACE = "WPSMAIL_BAR103"; // 下载/上传附件失败：文案点击
        String CLICK_HIDE_ATTACHMENT_FAILED_SPACE = "WPSMAIL_BAR0E";  // 下载/上传附件失败：关闭按钮点击

        String SHOW_ATTACHMENT_FOLDER_EXCEPTION = "WPSMAIL_BAR213"; //￥附件文件夹异常：TEXT
        String CLICK_TEXT_ATTACHMENT_FOLDER_EXCEPTION = "WPSMAIL_BAR214"; //附件文件夹异常：文案点击
        String CLICK_HIDE_ATTACHMENT_FOLDER_EXCEPTION = "WPSMAIL_BAR215";  //附件文件夹异常：关闭按钮点击

        //八卦
        String CLICK_TEXT_BAGUA = "WPSMAIL_BAR20C";
        String CLICK_HIDE_TEXT_BAGUA = "WPSMAIL_BAR20D";
        String NO_LONGER_SHOW_LOGIN_FAILED_NOTIFICATION = "WPSMAIL_BAR20E"; // 【登录失败时（被登出），不再提示】文案点击次数
    }

    public interface LIGHTING {
        /**
         * Each ID below is this tag plus a two-digit suffix from 00 to 08.
         */
        String TAG = "WPSMAIL_LIGHTING";
        String CLICK_AT = "WPSMAIL_LIGHTING00"; // 点击AT回复
        String ADD_CONTACT = "WPSMAIL_LIGHTING01"; // 加为联系人
        String SEND_REMIND = "WPSMAIL_LIGHTING02"; // 发送-提醒
        String SEND_NORMAL = "WPSMAIL_LIGHTING03"; // 发送-不带提醒
        String CLICK_TASK_LIST = "WPSMAIL_LIGHTING04"; // 点击-待办邮件
        String LIST_CREATE_WITH_TIME = "WPSMAIL_LIGHTING05"; // 待办邮件创建-带时间
        String LIST_CREATE_NO_TIME = "WPSMAIL_LIGHTING06"; // 待办邮件创建-不带时间
        String MAIL_CREATE_WITH_TIME = "WPSMAIL_LIGHTING07"; // 带时间的提醒邮件创建
        String MAIL_CREATE_NO_TIME = "WPSMAIL_LIGHTING08"; // 不带时间的提醒邮件创建
    }

}
