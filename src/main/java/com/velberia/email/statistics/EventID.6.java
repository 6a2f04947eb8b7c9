package com.velberia.email.statistics;

/**
 * Statistics event IDs, grouped into nested interfaces, each one a set of
 * event ID string constants for a feature area of the mail app.
 */
public class EventID {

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
}
