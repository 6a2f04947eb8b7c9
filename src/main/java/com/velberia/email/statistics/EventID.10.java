package com.velberia.email.statistics;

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
public class EventID {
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
     * suffix past every value here. The two constants for opening downloaded attachments, "15" and
     * "16", are the only values in this interface not joined to TAG. So the strings "WPSMAIL_A15"
     * and "WPSMAIL_A16" do not occur here, and anyone searching for those events by full
     * identifier will not find them under this prefix.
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
        String CLICK_OPEN_DOWNLOADED_ATTACHMENT_ON_MESSAGE = "15";
        /**
         * 在附件管理页面，统计点击打开已下载附件的操作次数
         */
        String CLICK_OPEN_DOWNLOADER_ATTACHMENT_ON_ATTACHMENT_MANAGER = "16";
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
}
