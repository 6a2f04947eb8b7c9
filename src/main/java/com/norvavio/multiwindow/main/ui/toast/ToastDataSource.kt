/*
 * Keeps a sorted list of pending toasts for each account id, with id -1 holding the global ones,
 * and publishes through toastLiveData the single toast that should show. sendToast and cancelToast
 * change a list, re-sort it and call recalculateToasts, which runs calculateToastToShow for each
 * matching entry of cachedAccounts. calculateToastToShow filters the account list by the account's
 * last folder and the global list by protocol, then dispatches whichever head compares smaller.
 * The check methods read sync settings, runtime permissions and the outbox, mostly on IO
 * coroutines, and send or cancel codes from the results. Nothing is recalculated until setAccounts
 * has supplied accounts.
 */
package com.norvavio.multiwindow.main.ui.toast

import android.Manifest
import android.accounts.Account
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import calendar.SyncStatus
import com.email.sdk.api.Account2
import com.email.sdk.api.Folder2
import com.email.sdk.core.MailDataSource
import com.email.sdk.provider.Account2 as ProviderAccount
import com.velberia.email.EmailApplication
import com.velberia.mail.utils.PhoneContactUtility
import logging.Logger2
import com.velberia.email.permissons.PermissionUtil
import com.android.email.preferences.AccountPreferences
import com.email.sdk.sync.SyncDispatcher as SyncScheduler
import viewmodel.AppViewModel
import java.util.StringJoiner
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ToastDataSource {

    /**
     * Each list is guarded by synchronizing on the list itself; every read, filter, add, remove
     * and sort in this object takes that lock.
     */
    private val toastsByAccount = ConcurrentHashMap<Long, MutableList<ToastEntity>>()
    /**
     * Holds the last folder passed to setCurrentFolder for each account; it drives the per-folder
     * filter on codes 80, 240 and 242.
     */
    private val foldersByAccount: MutableMap<Long, Folder2> = ConcurrentHashMap()

    private val mutableToastLiveData = MutableLiveData<ToastEntity>()
    val toastLiveData: LiveData<ToastEntity> get() = mutableToastLiveData

    /**
     * Both ids start at -1, so the first real account or folder never matches and always triggers
     * a recalculation.
     */
    private var lastFolderId = -1L
    private var lastAccountId = -1L

    private var cachedAccounts: List<Account2>? = null

    /**
     * Entries stay here until cancelToast is called with no action ids for a list that contains an
     * equal entity; sendToast drops any entity equal to one in this set.
     */
    private val suppressedToasts: MutableSet<ToastEntity> = Collections.synchronizedSet(mutableSetOf<ToastEntity>())

    fun setAccounts(accounts: List<Account2>) {
        cachedAccounts = accounts
    }

    /**
     * 用户切换了账号，刷新toast
     */
    fun setCurrentAccount(currentAccount: Account2) {
        // Reselecting the same account does no work, so a toast is recalculated here only when the
        // id changes.
        if (currentAccount.id == lastAccountId) {
            //没有账号切换，return
            return
        }
        lastAccountId = currentAccount.id
        calculateToastToShow(currentAccount)
    }

    /** The program account the home screen switched to: its SDK row among the known accounts becomes the current one. */
    fun updateAccount(account: com.android.email.providers.Account) {
        // If no accounts are cached yet or no id matches the converted key, nothing happens.
        cachedAccounts?.firstOrNull { it.id == account.accountKey().toLong() }?.let { setCurrentAccount(it) }
    }

    fun setCurrentFolder(currentFolder: Folder2) {
        // An unchanged id returns before foldersByAccount is updated, so a new Folder2 object with
        // the same id does not refresh the stored flags.
        if (currentFolder.id == lastFolderId) {
            return
        }
        lastFolderId = currentFolder.id

        foldersByAccount[currentFolder.accountId] = currentFolder

        //用户切换了文件夹，刷新toast
        recalculateToasts(currentFolder.accountId)
    }

    /**
     * A target of -1 matches every cached account, so each is recalculated in turn and each
     * dispatches a toast; the last dispatch is what the LiveData holds. Any other id recalculates
     * only that account, whether or not it is the one last set as current.
     */
    private fun recalculateToasts(targetAccountId: Long) {
        cachedAccounts?.forEach {
            if (it.id != targetAccountId && targetAccountId != -1L) {
                return@forEach
            }
            calculateToastToShow(it)
        }
    }

    private fun calculateToastToShow(currentAccount: Account2?) {
        //第一部分，这是用来判断是否有全局toast需要展示

        //获取全局的toast
        val globalInfos = toastsByAccount[-1L]?.run {
            synchronized(this) {
                this.filter {
                    // Codes for which isPermissionToast returns true are kept only when the
                    // account's protocol is "eas"; other global codes always pass.
                    if (currentAccount != null && isPermissionToast(it.actionCode)) {
                        //是pop或者imap账号，不展示日历及联系人权限
                        currentAccount.protocol == "eas"
                    } else {
                        true
                    }
                }
            }
        }

        // Taking index 0 relies on the lists being sorted by sendToast and cancelToast; filtering
        // keeps that order.
        val nextToast: ToastEntity? = if (currentAccount == null) {
            if (globalInfos.isNullOrEmpty()) {
                null
            } else {
                globalInfos[0]
            }
        } else {
            //第二部分，是需要判断当前账号下满足条件的toast，并且与《第一部分的全局toast判断》综合比较

            val folderFromUser: Folder2? = foldersByAccount[currentAccount.id]

            //获取当前账号下需要展示的toast
            val accountInfos = toastsByAccount[currentAccount.id]?.run {
                synchronized(this) {
                    this.filter {
                        // The folder flags are applied only after a folder is known for this
                        // account; before that, every account toast qualifies.
                        if (folderFromUser != null) {
                            when (it.actionCode) {
                                80 -> !folderFromUser.isSyncDisabled
                                240 -> folderFromUser.isOutboxVisible
                                242 -> folderFromUser.isSentVisible
                                else -> true
                            }
                        } else {
                            true
                        }
                    }
                }
            }

            when {
                // Heads are compared with ToastEntity's ordering and the smaller wins; on a tie
                // the global toast is shown. Example: if the account head compares smaller than
                // the global head, the account head is dispatched.
                !accountInfos.isNullOrEmpty() && !globalInfos.isNullOrEmpty() -> {
                    //当前账号有优先级更高的toast，还有全局高优先级的需要展示的，谁优先级高先展示谁
                    if (accountInfos[0] < globalInfos[0]) {
                        accountInfos[0]
                    } else {
                        globalInfos[0]
                    }
                }
                !accountInfos.isNullOrEmpty() -> {
                    //如果当前账号下有需要展示的，直接展示当前账号的
                    accountInfos[0]
                }
                !globalInfos.isNullOrEmpty() -> {
                    //如果当前账号没有需要展示的，展示全局的
                    globalInfos[0]
                }
                else -> {
                    null
                }
            }
        }

        // When nothing qualifies, an entity with action code -1 is still dispatched, so observers
        // get a value that replaces the previous toast.
        val nextToastInfo = nextToast ?: ToastEntity(currentAccount?.id ?: -1L, -1)

        Logger2.logFormat("toast_bar", "calculateToastToShow next=%s", nextToastInfo)

        dispatchToast(nextToastInfo)

        // The auto-hide removes the toast after 2000 ms through cancelToast, which runs a
        // recalculation so the next toast in line appears.
        if (nextToastInfo.autoHide) {
            //这些条件的，需要自动消失
            CoroutineScope(Dispatchers.IO).launch {
                //在延时后再主动取消
                delay(2000)
                cancelToast(nextToastInfo.accountId, nextToastInfo.actionCode)
            }
        }
    }

    /**
     * 取消toast，会被自动重新计算
     */
    @JvmStatic
    fun cancelToast(accountId: Long, vararg actionIds: Int) {

        // Codes are logged in hex, so cancelToast(5, 176, 177) logs "ids: 0xb0,0xb1".
        if (actionIds.isNotEmpty()) {
            val joiner = StringJoiner(",")
            actionIds.forEach {
                joiner.add("0x${Integer.toHexString(it)}")
            }
            Logger2.d("toast_bar", "cancelToast accountId: $accountId, ids: $joiner")
        }

        // Cancelling for an account that never had a list returns without a recalculation.
        val toastList = toastsByAccount[accountId] ?: return
        // With no codes, every entry whose accountId matches is removed, and each entry visited is
        // also taken out of suppressedToasts so it can be sent again.
        if (actionIds.isEmpty()) {
            //为空时，取消对应的账号下所有toast
            synchronized(toastList) {
                val iterator = toastList.iterator()
                while (iterator.hasNext()) {
                    val info = iterator.next()
                    if (info.accountId == accountId) {
                        iterator.remove()
                    }
                    suppressedToasts.remove(info)
                }
            }
        } else {
            synchronized(toastList) {
                actionIds.forEach {
                    // Removal builds new entities from the account id and code alone, so it relies
                    // on ToastEntity equality matching the entries that were added.
                    toastList.remove(ToastEntity(accountId, it))
                }
            }
        }
        synchronized(toastList) {
            toastList.sort()
        }

        recalculateToasts(accountId)
    }

    private fun checkAccountToastsById(context: Context, accountId: Long) {
        cachedAccounts?.forEach {
            if (it.id == accountId) {
                checkEasAccountToasts(context, it)
            }
        }
    }

    /**
     * 检查该账号下 日历和联系人权限和开关 是否开启
     * 仅对exchange账号生效
     */
    private fun checkEasAccountToasts(context: Context, currentAccount: Account2?) {

        if (currentAccount == null)
            return

        val accountId = currentAccount.id
        // Skips the id 268435456, which checkSyncSwitch also excludes, and any account that is not
        // "eas"; a missing provider record or system Account also ends the check.
        if (accountId != 268435456L
            && currentAccount.protocol == "eas"
        ) {
            val accountRecord = ProviderAccount.restoreAccountWithId(accountId) ?: return
            val account: Account = SyncScheduler.getAccount(accountRecord) ?: return

            // Calendar Sync option
            val isLocalCalSyncOpened = SyncStatus.isAutoSyncEnabled(account)
            // Contacts Sync option
            val isLocalContactSyncOpened = PhoneContactUtility.isContactSyncEnabled(account)
            val currentTimeMillis = System.currentTimeMillis()
            val accountSettings = AccountPreferences.forAddress(context, currentAccount.emailAddress)
            // Runs before the prompt times are read below. It clears the stored time for each sync
            // that is on, so that sync prompts again at once if it is later turned off.
            resetSyncState(context,
                isLocalCalSyncOpened, isLocalContactSyncOpened, currentAccount.emailAddress)
            if (!isLocalCalSyncOpened && !isLocalContactSyncOpened) {
                val bothPromptTime = accountSettings.bothPromptTime
                // && binds tighter than ||, so this reads never-prompted OR (now after the prompt
                // time AND more than 604800000 ms, seven days, since it). Example: a prompt eight
                // days ago gives 691200000 > 604800000, so 176 is sent; a prompt time in the
                // future never passes.
                if (-1L == bothPromptTime
                    || currentTimeMillis > bothPromptTime
                    && currentTimeMillis - bothPromptTime > 604800000L
                ) {
                    sendToast(accountId, 176)
                }
            } else if (!isLocalCalSyncOpened) {
                val calendarPromptTime = accountSettings.calendarPromptTime
                if (-1L == calendarPromptTime
                    || currentTimeMillis > calendarPromptTime
                    && currentTimeMillis - calendarPromptTime > 604800000L
                ) {
                    sendToast(accountId, 177)
                }
                // With only calendar sync off, the combined code 176 is withdrawn. Code 178 is
                // left in place.
                cancelToast(accountId, 176)
            } else if (!isLocalContactSyncOpened) {
                val contactsPromptTime = accountSettings.contactsPromptTime
                if (-1L == contactsPromptTime
                    || currentTimeMillis > contactsPromptTime
                    && currentTimeMillis - contactsPromptTime > 604800000L
                ) {
                    sendToast(accountId, 178)
                }
                cancelToast(accountId, 176)
            } else {
                // With both syncs on, all three sync codes are withdrawn; the branch for both off
                // does not cancel 177 or 178.
                cancelToast(accountId, 176, 178,
                    177)
            }
        }
    }

    /**
     * 检查系统日历或联系人权限，是否开启
     */
    private fun checkPermissionSwitch(context: Context) {
        val writeCalendarPermission = context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
        val writeContactPermission = context.checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
        val readContactPermission = context.checkSelfPermission(Manifest.permission.READ_CONTACTS)
        var actionId = -1
        // Code 144 needs calendar write denied together with either contacts permission denied;
        // otherwise calendar alone gives 145 and contacts alone gives 146. Example: calendar
        // granted and READ_CONTACTS denied gives 146.
        if ((writeCalendarPermission != PackageManager.PERMISSION_GRANTED
                    && (writeContactPermission != PackageManager.PERMISSION_GRANTED
                    || readContactPermission != PackageManager.PERMISSION_GRANTED))
        ) {
            // 两个权限都未开
            actionId = 144
        } else if ((writeCalendarPermission != PackageManager.PERMISSION_GRANTED)) {
            // 日历未开
            actionId = 145
        } else if ((writeContactPermission != PackageManager.PERMISSION_GRANTED
                    || readContactPermission != PackageManager.PERMISSION_GRANTED)
        ) {
            // 联系人未开
            actionId = 146
        }

        // The three codes are cancelled before the chosen one is sent, so only one permission
        // toast is queued at a time.
        CoroutineScope(Dispatchers.Main).launch {
            cancelToast(-1L,
                144,
                145,
                146)
            if (actionId != -1) {
                sendToast(-1L, actionId)
            }
        }
    }

    /**
     * 账号同步开关是否打开
     */
    private fun checkSyncSwitch(currentAccount: Account2?) {
        if (currentAccount == null) {
            return
        }
        val id = currentAccount.id
        if (id == 268435456L) {
            //这是全部账号
            return
        }
        val restoreAccount = ProviderAccount.restoreAccountWithId(id) ?: return
        val account = SyncScheduler.getAccount(restoreAccount) ?: return
        // A syncInterval of -1 counts as syncing automatically, so code 112 is cancelled rather
        // than sent.
        val syncAutomatically = if (restoreAccount.syncInterval != -1) {
            ContentResolver.getSyncAutomatically(account, "com.android.email.provider")
        } else {
            true
        }
        if (!syncAutomatically) {
            sendToast(id, 112)
        } else {
            cancelToast(id, 112)
        }
    }

    /**
     * 系统是否开启了自动同步
     */
    private fun checkSystemAutoSyncMasterSwitch() {
        // The setting is read on the calling thread, and the send or cancel is done on the main
        // dispatcher.
        val masterSyncAutomatically = ContentResolver.getMasterSyncAutomatically()
        CoroutineScope(Dispatchers.Main).launch {
            if (masterSyncAutomatically) {
                //开启了系统的同步，顺带 取消掉 自动同步未开启 的toast
                cancelToast(-1L, 96)
            } else {
                sendToast(-1L, 96)
            }
        }
    }

    /**
     * Returns true for 144, 145, 146 and 242; calculateToastToShow applies this test to global
     * toasts only.
     */
    private fun isPermissionToast(actionId: Int): Boolean {
        return actionId == 145
                || actionId == 146
                || actionId == 144
                || actionId == 242
    }

    /**
     * Queries the outbox on the calling thread, so callers run it on an IO coroutine.
     */
    private fun checkOutboxToast(accountId: Long) {
        if (accountId == -1L) {
            //全部账号
            return
        }
        val outBoxMessages = MailDataSource.getOutboxMessages(accountId)
        // Check out box
        if (outBoxMessages.isNotEmpty()) {
            sendToast(accountId, 80)
        } else {
            cancelToast(accountId, 80)
        }
    }

    @JvmStatic
    fun checkOutboxWhenSend(accountId: Long) {
        CoroutineScope(Dispatchers.IO).launch {
            checkOutboxToast(accountId)
        }
    }

    @JvmStatic
    fun syncLocalCalendarAndContacts(accountId: Long) {
        val context = EmailApplication.getInstance().applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            checkAccountToastsById(context, accountId)
        }
    }

    /**
     * The system, account, permission and Exchange checks run in that order on one IO coroutine,
     * all against the current account as first read.
     */
    @JvmStatic
    fun checkOnResume(appModel: AppViewModel) {
        val context = EmailApplication.getInstance().applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            var currentAccount = appModel.currentAccount.value
            checkSystemAutoSyncMasterSwitch()
            checkSyncSwitch(currentAccount)
            checkPermissionSwitch(context)
            checkEasAccountToasts(context, currentAccount)
            // If no account was set yet, waits one second and reads it again, but only the outbox
            // check sees the new value.
            if (currentAccount == null) {
                delay(1000L)
            }
            currentAccount = appModel.currentAccount.value
            if (currentAccount != null) {
                checkOutboxToast(currentAccount.id)
            }
        }
    }

    /**
     * Only clears times, and only for syncs that are on; bothPromptTime is cleared as soon as
     * either sync is on.
     */
    private fun resetSyncState(
        context: Context,
        isCalSyncOpened: Boolean,
        isContactSyncOpened: Boolean,
        address: String?,
    ) {
        val accountSettings = AccountPreferences.forAddress(context, address)
        if (isCalSyncOpened) {
            accountSettings.calendarPromptTime = -1L
        }
        if (isContactSyncOpened) {
            accountSettings.contactsPromptTime = -1L
        }
        if (isCalSyncOpened || isContactSyncOpened) {
            accountSettings.bothPromptTime = -1L
        }
    }

    //被抑制的toast不会再被发送
    fun suppressToast(toastInfo: ToastEntity) {
        suppressedToasts.add(toastInfo)
    }

    /**
     * 发送toast,[dispatchToast]，可能会被丢弃，或者被其他优先级更高的开销
     */
    @JvmStatic
    @JvmOverloads
    fun sendToast(accountId: Long, actionId: Int, count: Int = -100, callback: String? = null) {
        Logger2.d("toast_bar", "sendToast accountId: $accountId actionIds: 0x${Integer.toHexString(actionId)}")
        // Lists are created lazily, and the concurrent map creates each account's list once, so
        // two senders don't replace each other's list.
        val toastList = toastsByAccount.computeIfAbsent(accountId) { mutableListOf() }

        val toastInfo = ToastEntity(accountId, actionId, count, callback)
        // Suppression is checked against the entity including count and callback, as far as
        // ToastEntity equality covers them.
        if (suppressedToasts.contains(toastInfo)) {
            //这条toast暂时已被抑制
            return
        }

        toastList.run {
            synchronized(this) {
                // A toast equal to one already queued is not added twice, but the list is still
                // sorted and a recalculation still runs.
                if (!contains(toastInfo)) {
                    add(toastInfo)
                }
                sort()
            }
        }

        recalculateToasts(accountId)
    }

    private fun dispatchToast(toast: ToastEntity) {
        // On the main thread the value is set at once; from other threads postValue is used, which
        // keeps only the latest of several posts made before the main thread runs.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            mutableToastLiveData.value = toast
        } else {
            mutableToastLiveData.postValue(toast)
        }
    }

    /**
     * 供外部主动发送toast
     */
    @JvmStatic
    fun showToast(accountId: Long, toastActionId: Int) {
        // Uses the defaults of sendToast, count -100 and no callback.
        sendToast(accountId, toastActionId)
    }
}
