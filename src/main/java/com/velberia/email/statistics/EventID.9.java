package com.velberia.email.statistics;

/**
 * EventID组成 模块标签 + 事件序号<br>
 */
public class EventID {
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
}
