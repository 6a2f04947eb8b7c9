/*
 * View model for the toast bar: it exposes the entry to show from ToastDataSource and turns the
 * bar's two clicks into actions. Both handlers first read the current entry from the LiveData and
 * return at once if none is shown. Each then fetches the shared ApplicationViewModel through the
 * owner; its current account gives the key for account preferences. A close click records close
 * times or tip counts, may suppress the entry for the app's lifetime, reports the close, sets a
 * never-show flag, and finally cancels the entry. A description click dispatches on the action
 * code, then reports the click.
 */
package com.norvavio.multiwindow.main.ui.toast

import android.app.Application
import android.content.Context

import com.android.email.R
import com.velberia.email.EmailApplication
import com.android.email.preferences.AccountPreferences
import com.velberia.mail.preferences.MailPrefs
import com.android.email.providers.Account
import com.velberia.mail.querylib.viewmodel.BaseViewModel
import com.velberia.mail.utils.Utils
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel
import com.norvavio.multiwindow.utils.NavigationUtils
import com.norvavio.multiwindow.utils.ViewModelUtils

class ToastViewMode(application: Application) : BaseViewModel(application) {

    /**
     * Returns the LiveData held by the ToastDataSource object itself, so every instance of this
     * view model observes the same entry.
     */
    fun getToastToShow() = ToastDataSource.toastLiveData

    fun updateAccount(account: Account) {
        ToastDataSource.updateAccount(account)
    }

    /**
     * Every step below uses the toastEntity captured at the start, so the cancel at the end cannot
     * change what the earlier steps see.
     */
    fun onCloseClicked(owner: LifecycleStoreOwner) {

        // 没有正在显示的toast时直接返回
        val toastEntity = getToastToShow().value ?: return

        // 取得共享的 ApplicationViewModel
        val appViewModel = ViewModelUtils.getViewModel(owner, ApplicationViewModel::class.java, true)

        //刷新时间
        refreshToastBarCloseTime(appViewModel, toastEntity)

        // 关闭同时把数据记录下来
        if (ignoreDuringAppLifecycle(toastEntity.actionCode))
            // Applied for every code except ACTION_CODE_FAIL_SYNCHRONIZATION_MI_AUTHORITY (0x31)
            // and ACTION_CODE_SEND_FAIL_REMIND (0x50); those two are only cancelled and can be
            // raised again.
            ToastDataSource.suppressToast(toastEntity)

        // 上报关闭
        ToastHelper.kingsoftAgent(toastEntity.actionCode, ToastHelper.KINGSOFT_AGENT_TYPE_CLICK_CLOSE)

        //业务要求某些toastBar关闭之后就不再提醒了
        shouldNeverShow(EmailApplication.getInstance().applicationContext, toastEntity.actionCode)

        // Cancels only this account and code pair, leaving other entries for the account in place.
        ToastDataSource.cancelToast(toastEntity.accountId, toastEntity.actionCode)
    }

    //附件空间不足、Gmail同步、两个类型的弹窗关闭后不在提醒，该方法的作用是在关闭时设置不在提醒标志位
    private fun shouldNeverShow(context: Context?, actionID: Int): Boolean {
        // A null context returns false before any check. Only ACTION_CODE_ATTACHMENT_FAILED_SPACE
        // writes a preference and returns true; ACTION_CODE_GMAIL_QUICK_SYNCHRONIZATION returns
        // true without writing, and every other code returns false.
        context ?: return false
        if (actionID == ToastHelper.ACTION_CODE_ATTACHMENT_FAILED_SPACE) {
            //附件空间不足的横幅关闭之后就不再提醒了
            val preferences = MailPrefs.get(context)
            preferences.setToastBarAttachmentFailedSpace(false)
            return true

        }
        //Gmail同步的横幅不做持久化存储
        return actionID == ToastHelper.ACTION_CODE_GMAIL_QUICK_SYNCHRONIZATION
    }

    /**
     * Only the ACTION_CODE_GMAIL_QUICK_SYNCHRONIZATION and ACTION_CODE_SHOW_NOTIFICATION_SETTING
     * branches cancel the entry here; the others leave it shown. Codes with no branch, such as
     * ACTION_CODE_FAIL_SYNCHRONIZATION, do nothing, but the text click is still reported.
     */
    fun onDescriptionClicked(owner: LifecycleStoreOwner) {
        // 没有正在显示的toast时直接返回
        val toastEntity = getToastToShow().value ?: return
        // 取得共享的 ApplicationViewModel
        val appViewModel = ViewModelUtils.getViewModel(owner, ApplicationViewModel::class.java, true)

        // 对于不同的事件需要不同的处理；
        when (toastEntity.actionCode) {
            ToastHelper.ACTION_CODE_NO_CONNECTION_NETWORK -> {
                // 网络异常
                ClickEventHandler.handleNoConnection(owner, toastEntity)
            }
            // This code, ACTION_CODE_CHANGE_SYNC_LOOKBACK and the three local switch codes all
            // open the same receive-settings screen for the entry's account.
            ToastHelper.ACTION_CODE_ATTACHMENT_FAILED_SPACE -> {
                //附件因空间不足发送失败
                //二级文案点击后，跳转收信设置
                toReceiveSetting(owner, appViewModel, toastEntity)
            }
            ToastHelper.ACTION_CODE_CHANGE_SYNC_LOOKBACK -> {
                //同步期限
                toReceiveSetting(owner, appViewModel, toastEntity)
            }
            ToastHelper.ACTION_CODE_NO_OPEN_SYSTEM_AUTO_SYNC_MASTER_SETTING -> {
                // 系统自动同步未开启
                //二级文案点击后，跳转自动同步
                Utils.showSystemAutoSyncActivity(owner.requireActivity())
            }
            ToastHelper.ACTION_CODE_GMAIL_QUICK_SYNCHRONIZATION -> {
                // Gmail同步
                ToastDataSource.cancelToast(toastEntity.accountId, ToastHelper.ACTION_CODE_GMAIL_QUICK_SYNCHRONIZATION)
            }
            ToastHelper.ACTION_CODE_INSUFFICIENT_MEMORY_SPACE -> {
                // 空间不足
                // 二级指去系统清理
                Utils.showGarbageCleanUpActivity(owner.requireActivity())
            }
            ToastHelper.ACTION_CODE_NO_OPEN_SYSTEM_AUTO_SYNC_ACCOUNT_SETTING -> {
                //系统邮箱未同步
                //二级文案点击后，跳转本应用的邮箱账号系统管理器
                (owner.requireActivity()).let {
                    // Uses the account currently held by the shared view model, not the entry's
                    // accountId, and the value may be null.
                    val account = appViewModel.account
                    Utils.showAndroidAccountSyncManagerActivity(it, account.value)
                }
            }
            ToastHelper.ACTION_CODE_INVALID_ACCOUNT -> {
                // 邮箱账号信息过期
                ClickEventHandler.handleInvalidAccount(owner, toastEntity)
            }
            ToastHelper.ACTION_CODE_FAIL_SYNCHRONIZATION_CLIENT_CERT -> {
                // 客户端证书认证失败
                ClickEventHandler.handleClientCertFailed(owner, toastEntity)
            }
            ToastHelper.ACTION_CODE_SEND_FAIL_REMIND -> {
                // 邮件发送失败
                ClickEventHandler.handleSentFailed(appViewModel)
            }
            ToastHelper.ACTION_CODE_SHOW_NOTIFICATION_SETTING -> {
                // Order: the handler runs first, then the tip counter is raised and the tip turned
                // off, and only then is the entry cancelled.
                ClickEventHandler.handleNotificationSetting(owner, toastEntity, appViewModel)
                setHasTopBarTipCount(appViewModel)
                //关闭消息
                ToastDataSource.cancelToast(toastEntity.accountId, toastEntity.actionCode)
            }
            ToastHelper.ACTION_CODE_QQ_SENT_NO_MESSAGE -> {
                ClickEventHandler.handleQQSentMailboxNoMessage(owner, toastEntity)
            }
            ToastHelper.ACTION_CODE_CALENDAR_AND_CONTACTS_PERMISSION_SWITCH_CLOSE,
            ToastHelper.ACTION_CODE_CALENDAR_PERMISSION_SWITCH_CLOSE,
            ToastHelper.ACTION_CODE_CONTACTS_PERMISSION_SWITCH_CLOSE,
            -> {
                //跳转到安全中心
                Utils.showAndroidSecurityActivity(owner.requireActivity())
            }
            ToastHelper.ACTION_CODE_LOCAL_CALENDAR_CONTACTS_SWITCH_CLOSE,
            ToastHelper.ACTION_CODE_LOCAL_CALENDAR_SWITCH_CLOSE,
            ToastHelper.ACTION_CODE_LOCAL_CONTACTS_SWITCH_CLOSE,
            -> {
                //跳转到选择同步账号页面
                toReceiveSetting(owner, appViewModel, toastEntity)
            }
            ToastHelper.ACTION_CODE_IMAP_CALENDAR_SWITCH_CLOSE -> {
                //IMAP日历同步权限不足
                ClickEventHandler.handleImapCalendarSwitchClose(owner, toastEntity)
            }
            else -> {

            }
        }

        // 上报点击文案
        ToastHelper.kingsoftAgent(toastEntity.actionCode, ToastHelper.KINGSOFT_AGENT_TYPE_CLICK_TEXT)

    }

    private fun toReceiveSetting(owner: LifecycleStoreOwner, appViewModel: ApplicationViewModel, toastEntity: ToastEntity) {
        // The id is stored in the shared view model's saved state under "account_id_flag";
        // navigate receives null arguments, so this key is the only place the id is passed here.
        appViewModel.savedStateHandle.set("account_id_flag", toastEntity.accountId)
        // popUpTo the same destination with inclusive true pops any existing receive-settings
        // fragment before pushing a new one, so repeated clicks do not stack copies.
        val navOptions = NavigationUtils.getRightNavOptions()
            .setPopUpTo(R.id.accountReceiveSettingFragment, true)
            .build()
        owner.getRightNavController().navigate(R.id.accountReceiveSettingFragment, null, navOptions)
    }

    /**
     *  设置tip已经显示过了
     */
    private fun setHasTopBarTipCount(appViewModel: ApplicationViewModel) {
        // Preferences are keyed by the current account's email address, which is null when no
        // account is set. The counter grows by 5 on each call (0 becomes 5), and this is reached
        // both from a description click and from closing ACTION_CODE_SHOW_NOTIFICATION_SETTING.
        EmailApplication.getInstance().applicationContext.let {
            AccountPreferences.get(it, appViewModel.account.value?.emailAddress).let { pref ->
                pref.hasTopBarTipCount += 5
                pref.setAccountTipShow(false)
            }
        }
    }

    /**
     * 刷新关闭时间
     */
    private fun refreshToastBarCloseTime(appModel: ApplicationViewModel, code: ToastEntity) {
        // Does nothing when the shared view model holds no account. Only the three local switch
        // codes store a close timestamp, each under its own preference, and the notification code
        // raises the tip counter instead.
        EmailApplication.getInstance().applicationContext.let {
            appModel.account.value?.let { account ->
                when (code.actionCode) {
                    ToastHelper.ACTION_CODE_LOCAL_CALENDAR_CONTACTS_SWITCH_CLOSE -> {
                        AccountPreferences.get(it, account.emailAddress).let { pref ->
                            pref.setAccountContactAndCalendarSwitchCloseTime(System.currentTimeMillis())
                        }
                    }

                    ToastHelper.ACTION_CODE_LOCAL_CALENDAR_SWITCH_CLOSE -> {
                        AccountPreferences.get(it, account.emailAddress).let { pref ->
                            pref.setAccountCalendarSwitchCloseTime(System.currentTimeMillis())
                        }
                    }

                    ToastHelper.ACTION_CODE_LOCAL_CONTACTS_SWITCH_CLOSE -> {
                        AccountPreferences.get(it, account.emailAddress).let { pref ->
                            pref.setAccountContactSwitchCloseTime(System.currentTimeMillis())
                        }
                    }

                    ToastHelper.ACTION_CODE_SHOW_NOTIFICATION_SETTING -> {
                        setHasTopBarTipCount(appModel)
                    }
                }
            }
        }
    }

    /**
     * 关闭后是否在本次app生命周期内忽略该toast；
     * （"小米授权"和"发送失败"除外）
     */
    private fun ignoreDuringAppLifecycle(actionCode: Int): Boolean {
        // Decides whether a closed entry is suppressed for the rest of the app's lifetime: true
        // for every code except the two listed.
        return when (actionCode) {
            ToastHelper.ACTION_CODE_FAIL_SYNCHRONIZATION_MI_AUTHORITY,
            ToastHelper.ACTION_CODE_SEND_FAIL_REMIND,
            -> {
                false
            }
            else -> true
        }
    }
}
