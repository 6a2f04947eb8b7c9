package com.velberia.email.statistics;

/**
 * Nested interfaces that group string event identifiers for login, receiving mail,
 * application lifecycle and the homepage.
 */
public class EventID {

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

}
