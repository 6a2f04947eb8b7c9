package com.velberia.email.statistics;

/**
 * Groups the statistics event ids by feature. Fields in these interfaces are implicitly public
 * static final compile-time constants, so Java copies their values into calling classes; changing
 * a value only reaches callers once those callers are recompiled.
 */
public class EventID {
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


}
