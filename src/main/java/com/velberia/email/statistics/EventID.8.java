package com.velberia.email.statistics;

/**
 * EventID groups the string keys recorded as statistics events. Each nested interface has its own
 * TAG prefix, and every key is TAG plus a two-character suffix; for example,
 * ENTER_CONVERSATION_PAGE is "WPSMAIL_CON_00". Interface fields are implicitly public static final
 * compile-time constants, so javac copies the literal into every class that reads them. Changing a
 * value only takes effect in callers that are recompiled. Renaming a constant leaves the recorded
 * key unchanged, but editing its value changes the key.
 */
public class EventID {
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

}
