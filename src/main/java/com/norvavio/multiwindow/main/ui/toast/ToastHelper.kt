/*
 * Routes integer toast-bar action codes to the shared ToastDataSource, which is keyed by account
 * id and code. The two send overloads pass a raised problem to sendToast and a solved one to
 * cancelToast. Server certificate info takes a separate route: a local broadcast with a fixed
 * action and extra key, so receivers must register for OTHER_TOAST_ACTION_NAME on the same
 * LocalBroadcastManager. The same codes also pick a statistics event id in kingsoftAgent and a
 * string resource for the bar's text in getStringResForActionCode, so a new code is only known to
 * the tables it is added to.
 */
package com.norvavio.multiwindow.main.ui.toast

import android.content.Context
import android.content.Intent
import android.os.Parcelable

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.email.R
import com.velberia.email.statistics.KingsoftAgent
import com.norvavio.mail.toastbar.mode.ServerCertInfo

object ToastHelper {
    /**
     * Codes are plain ints paired with an account id as the key of a toast entry, so every value
     * must stay distinct. Related codes share a range: 0x30 to 0x32 are sync failures, 0x90 to
     * 0x92 are permission switches and 0xB0 to 0xB3 are sync switches.
     */
    const val ACTION_CODE_NO_CONNECTION_NETWORK = 0x10                             //网络异常
    const val ACTION_CODE_INSUFFICIENT_MEMORY_SPACE = 0x20                         //内存不足
    const val ACTION_CODE_INVALID_ACCOUNT = 0x40                                   //账号无效
    const val ACTION_CODE_SEND_FAIL_REMIND = 0x50                                  //发送失败提醒
    const val ACTION_CODE_NO_OPEN_SYSTEM_AUTO_SYNC_MASTER_SETTING = 0x60           //系统总自动同步未开
    const val ACTION_CODE_NO_OPEN_SYSTEM_AUTO_SYNC_ACCOUNT_SETTING = 0x70          //系统邮箱账号同步开关未开
    const val ACTION_CODE_GMAIL_QUICK_SYNCHRONIZATION = 0x80                       //Gmail快速同步
    const val ACTION_CODE_FAIL_SYNCHRONIZATION = 0x30                              //同步失败
    /**
     * Derived as 0x30 + 1 = 0x31, so no other code may take 0x31; kingsoftAgent groups it with the
     * other sync-failure codes.
     */
    const val ACTION_CODE_FAIL_SYNCHRONIZATION_MI_AUTHORITY = ACTION_CODE_FAIL_SYNCHRONIZATION + 1         //同步失败(弹出小米授权框)
    /**
     * Derived as 0x30 + 2 = 0x32, which must also stay unused by other codes.
     */
    const val ACTION_CODE_FAIL_SYNCHRONIZATION_CLIENT_CERT = ACTION_CODE_FAIL_SYNCHRONIZATION + 2          //同步失败(客户端证书服务)
    const val ACTION_CODE_ATTACHMENT_FAILED_SPACE = 0xA0                           //附件空间不足
    const val ACTION_CODE_CHANGE_SYNC_LOOKBACK = 0xD0                              //同步期限
    const val ACTION_CODE_NO_OPEN_ACCOUNT_SYNC_SETTING = 0xC0                      //未打开邮箱账号同步设置
    const val ACTION_CODE_XIAOMI_DEVICE_LOCK = 0xE0                                //小米锁设备问题提示
    const val ACTION_CODE_QQ_SENT_NO_MESSAGE = 0xF0                                //qq已发送邮箱中没有邮件
    const val ACTION_CODE_SHOW_NOTIFICATION_SETTING = 0xF1                         //提示是否打开通知横幅
    const val ACTION_CODE_CALENDAR_AND_CONTACTS_PERMISSION_SWITCH_CLOSE = 0x90     //日历和通讯录权限问题提示
    const val ACTION_CODE_CALENDAR_PERMISSION_SWITCH_CLOSE = 0x91                  //日历权限问题提示
    const val ACTION_CODE_CONTACTS_PERMISSION_SWITCH_CLOSE = 0x92                  //通讯录权限问题提示

    const val ACTION_CODE_LOCAL_CALENDAR_CONTACTS_SWITCH_CLOSE = 0xB0              //日历和通讯录开关问题提示
    const val ACTION_CODE_LOCAL_CALENDAR_SWITCH_CLOSE = 0xB1                       //日历开关问题提示
    const val ACTION_CODE_LOCAL_CONTACTS_SWITCH_CLOSE = 0xB2                       //通讯录开关问题提示
    const val ACTION_CODE_IMAP_CALENDAR_SWITCH_CLOSE = 0xB3                        //IMAP日历开关问题提示


    // 标记解决问题或新增问题
    const val ACTION_STATUS_ADD_PROBLEM = false             //新增
    /**
     * These values are meant for isSolveProblem: passing ACTION_STATUS_SOLVE_PROBLEM (true)
     * cancels the bar and ACTION_STATUS_ADD_PROBLEM (false) raises it.
     */
    const val ACTION_STATUS_SOLVE_PROBLEM = true            //解决


    // 用-1标记系统
    const val ACTION_ACCOUNT_ID_SYSTEM = -1L


    /**
     * 发送ToastBar的状态
     * @param isSolveProblem Boolean 传入状态
     * @param actionCode Int 操作ID
     * @param accountId Long
     */
    @JvmStatic
    fun sendToastBarStatusBroadcast(
        isSolveProblem: Boolean,
        actionCode: Int,
        accountId: Long,
    ) {
        // Solving removes only the entry for this account and code, so other problems raised for
        // the same account stay queued.
        if (isSolveProblem) {
            ToastDataSource.cancelToast(accountId, actionCode)
        } else {
            // Raising stores the pair; any repeat handling for the same pair is left to
            // ToastDataSource.
            ToastDataSource.sendToast(accountId, actionCode)
        }
    }

    /**
     * 发送ToastBar的状态
     * @param isSolveProblem Boolean 传入状态
     * @param actionCode Int 操作ID
     * @param accountId Long
     * @param lookback Int
     * @param protocol String?
     */
    @JvmStatic
    fun sendToastBarStatusBroadcast(
        isSolveProblem: Boolean,
        actionCode: Int,
        accountId: Long,
        lookback: Int,
        protocol: String?,
    ) {
        // lookback and protocol matter only when a problem is raised; the cancel path drops them
        // and matches on account and code alone.
        if (isSolveProblem) {
            ToastDataSource.cancelToast(accountId, actionCode)
        } else {
            // Used for codes whose text or action depends on the sync period or the account
            // protocol, such as ACTION_CODE_CHANGE_SYNC_LOOKBACK.
            ToastDataSource.sendToast(accountId, actionCode, lookback, protocol)
        }
    }

    /**
     * Intent action for the certificate broadcast; the sender and every receiver must use this
     * exact string.
     */
    const val OTHER_TOAST_ACTION_NAME = "other_toast_bar_name"

    /**
     * Extra key under which sendOtherToast stores the ServerCertInfo.
     */
    const val OTHER_TOAST_ACTION_CERT = "other_toast_bar_cert"

    @JvmStatic
    fun sendOtherToast(context: Context?, info: ServerCertInfo?) {
        // Nothing goes through ToastDataSource here; the certificate info reaches listeners only
        // through this broadcast.
        val intent = Intent(OTHER_TOAST_ACTION_NAME)
        // The cast picks the Parcelable overload of putExtra. A null info passes the nullable cast
        // and is stored as a null extra, and a non-Parcelable value would throw
        // ClassCastException.
        intent.putExtra(OTHER_TOAST_ACTION_CERT, info as Parcelable?)
        // context must be non-null: the !! throws NullPointerException before anything is sent.
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
    }

    /** The toast bar now shows the account of this id (a page opened for it); an unknown id changes nothing. */
    @JvmStatic
    fun setCurrentAccount(accountId: Long) {
        com.email.sdk.utils.AccountUtils.getAccountById(accountId)?.let { ToastDataSource.setCurrentAccount(it) }
    }

    /**
     * Nothing is broadcast here; only the account id reaches ToastDataSource.cancelToast, with no
     * action code, unlike the two-argument calls above.
     */
    @JvmStatic
    fun sendDeleteToastBarCacheBroadcast(accountId: Long) {
        // 删除数据库缓存
        ToastDataSource.cancelToast(accountId)
    }


    /*
     *  上报操作类型：展示、点击文案、点击关闭
     */
    private const val KINGSOFT_AGENT_TYPE_SHOW = 1
    /**
     * The type argument of kingsoftAgent takes one of these three values (1 show, 2 text click, 3
     * close click); each selects one branch of the inner when for a code.
     */
    const val KINGSOFT_AGENT_TYPE_CLICK_TEXT = 2
    const val KINGSOFT_AGENT_TYPE_CLICK_CLOSE = 3

    /**
     * 收集处理数据
     * @param actionCode Int 操作ID
     * @param type Int 操作类型
     */
    @JvmStatic
    fun kingsoftAgent(actionCode: Int, type: Int) {
        // Two-level lookup, first by code, then by type. For example,
        // ACTION_CODE_NO_CONNECTION_NETWORK (0x10) with type 3 takes that code's close branch.
        // Codes with no entry, such as ACTION_CODE_SEND_FAIL_REMIND or the permission and switch
        // codes, end in the outer else.
        val index = when (actionCode) {
            ACTION_CODE_NO_CONNECTION_NETWORK -> {
                when (type) {
                    KINGSOFT_AGENT_TYPE_SHOW -> "WPSMAIL_BAR03"
                    KINGSOFT_AGENT_TYPE_CLICK_TEXT -> "WPSMAIL_BAR07"
                    KINGSOFT_AGENT_TYPE_CLICK_CLOSE -> "WPSMAIL_BAR0B"
                    else -> ""
                }
            }
            ACTION_CODE_INSUFFICIENT_MEMORY_SPACE -> {
                when (type) {
                    KINGSOFT_AGENT_TYPE_SHOW -> "WPSMAIL_BAR02"
                    KINGSOFT_AGENT_TYPE_CLICK_TEXT -> "WPSMAIL_BAR102"
                    KINGSOFT_AGENT_TYPE_CLICK_CLOSE -> "WPSMAIL_BAR0A"
                    else -> ""
                }
            }
            ACTION_CODE_INVALID_ACCOUNT -> {
                when (type) {
                    KINGSOFT_AGENT_TYPE_SHOW -> "WPSMAIL_BAR01"
                    KINGSOFT_AGENT_TYPE_CLICK_TEXT -> "WPSMAIL_BAR06"
                    KINGSOFT_AGENT_TYPE_CLICK_CLOSE -> "WPSMAIL_BAR09"
                    else -> ""
                }
            }
            ACTION_CODE_NO_OPEN_SYSTEM_AUTO_SYNC_MASTER_SETTING -> {
                when (type) {
                    KINGSOFT_AGENT_TYPE_SHOW -> "WPSMAIL_BAR006"
                    KINGSOFT_AGENT_TYPE_CLICK_TEXT -> "WPSMAIL_BAR106"
                    KINGSOFT_AGENT_TYPE_CLICK_CLOSE -> "WPSMAIL_BAR206"
                    else -> ""
                }
            }
            ACTION_CODE_GMAIL_QUICK_SYNCHRONIZATION -> {
                when (type) {
                    KINGSOFT_AGENT_TYPE_SHOW -> "WPSMAIL_BAR05"
                    KINGSOFT_AGENT_TYPE_CLICK_TEXT -> "WPSMAIL_BAR08"
                    KINGSOFT_AGENT_TYPE_CLICK_CLOSE -> "WPSMAIL_BAR0C"
                    else -> ""
                }
            }
            ACTION_CODE_CHANGE_SYNC_LOOKBACK -> {
                when (type) {
                    KINGSOFT_AGENT_TYPE_SHOW -> "WPSMAIL_BAR00A"
                    KINGSOFT_AGENT_TYPE_CLICK_TEXT -> "WPSMAIL_BAR10A"
                    KINGSOFT_AGENT_TYPE_CLICK_CLOSE -> "WPSMAIL_BAR20A"
                    else -> ""
                }
            }
            ACTION_CODE_ATTACHMENT_FAILED_SPACE -> {
                when (type) {
                    KINGSOFT_AGENT_TYPE_SHOW -> "WPSMAIL_BAR0D"
                    KINGSOFT_AGENT_TYPE_CLICK_TEXT -> "WPSMAIL_BAR103"
                    KINGSOFT_AGENT_TYPE_CLICK_CLOSE -> "WPSMAIL_BAR0E"
                    else -> ""
                }
            }
            // All three sync-failure codes (0x30, 0x31, 0x32) share one event id, and only for a
            // show; text and close clicks on them end in the inner else.
            ACTION_CODE_FAIL_SYNCHRONIZATION,
            ACTION_CODE_FAIL_SYNCHRONIZATION_MI_AUTHORITY,
            ACTION_CODE_FAIL_SYNCHRONIZATION_CLIENT_CERT,
            -> {
                when (type) {
                    KINGSOFT_AGENT_TYPE_SHOW -> "WPSMAIL_BAR04"
                    else -> ""
                }
            }
            else -> ""
        }

        // Called on every path, with the index from whichever branch matched.
        KingsoftAgent.onEventHappened(index)
    }


    /**
     *  actionCode 获取 描述文本
     */
    @JvmStatic
    fun getStringResForActionCode(code: Int) = when (code) {
        ACTION_CODE_NO_CONNECTION_NETWORK -> R.string.toast_bar_no_connection_network
        ACTION_CODE_INSUFFICIENT_MEMORY_SPACE -> R.string.toast_bar_insufficient_memory_space
        ACTION_CODE_INVALID_ACCOUNT -> R.string.toast_bar_invalid_account
        ACTION_CODE_SEND_FAIL_REMIND -> R.string.toast_bar_send_fail_remind
        ACTION_CODE_NO_OPEN_SYSTEM_AUTO_SYNC_MASTER_SETTING -> R.string.dialog_system_auto_sync_master_no_open
        ACTION_CODE_NO_OPEN_SYSTEM_AUTO_SYNC_ACCOUNT_SETTING -> R.string.dialog_system_auto_sync_account_no_open
        ACTION_CODE_GMAIL_QUICK_SYNCHRONIZATION -> R.string.toast_bar_open_gmail_synchronization
        ACTION_CODE_FAIL_SYNCHRONIZATION -> R.string.toast_bar_fail_synchronization
        ACTION_CODE_FAIL_SYNCHRONIZATION_MI_AUTHORITY -> R.string.toast_bar_sync_failed_mi_authority
        ACTION_CODE_FAIL_SYNCHRONIZATION_CLIENT_CERT -> R.string.toast_bar_sync_failed_client_cert
        ACTION_CODE_ATTACHMENT_FAILED_SPACE -> R.string.dialog_insufficient_space_on_internal
        ACTION_CODE_QQ_SENT_NO_MESSAGE -> R.string.qq_sent_no_message
        ACTION_CODE_SHOW_NOTIFICATION_SETTING -> R.string.folder_notification_setting_tip
        ACTION_CODE_CALENDAR_AND_CONTACTS_PERMISSION_SWITCH_CLOSE -> R.string.toastbar_calendar_and_contacts_permission_switch_allow_only_using
        ACTION_CODE_CALENDAR_PERMISSION_SWITCH_CLOSE -> R.string.toastbar_calendar_permission_switch_allow_only_using
        ACTION_CODE_CONTACTS_PERMISSION_SWITCH_CLOSE -> R.string.toastbar_contacts_permission_switch_allow_only_using
        ACTION_CODE_LOCAL_CALENDAR_CONTACTS_SWITCH_CLOSE -> R.string.toastbar_local_calendar_and_contacts_sync_switch_close
        ACTION_CODE_LOCAL_CALENDAR_SWITCH_CLOSE -> R.string.toastbar_local_calendar_sync_switch_close
        ACTION_CODE_LOCAL_CONTACTS_SWITCH_CLOSE -> R.string.toastbar_local_contacts_sync_swtich_close
        ACTION_CODE_IMAP_CALENDAR_SWITCH_CLOSE -> R.string.sync_calendra_fail_permission
        else -> 0
    }


}
