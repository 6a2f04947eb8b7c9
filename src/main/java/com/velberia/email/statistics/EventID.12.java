package com.velberia.email.statistics;

/**
 * Analytics event identifiers, grouped by feature into nested interfaces.
 */
public class EventID {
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

}
