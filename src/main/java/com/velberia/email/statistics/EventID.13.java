package com.velberia.email.statistics;

/**
 * Holds only string event IDs, grouped by interface. Interface fields are implicitly public static
 * final. As compile-time constants they are copied into calling classes, so a changed value
 * reaches only callers that are recompiled. All values shown are distinct, and a repeated value
 * would merge two events' counts.
 */
public class EventID {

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
