package com.email.sdk.service

import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.core.CoreConfig
import com.email.sdk.core.MailActionHandler
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.exchange.adapter.Search
import com.email.sdk.exchange.eas.EasFolderSync
import com.email.sdk.exchange.eas.EasFullSyncOperation
import com.email.sdk.exchange.eas.EasOneSyncOperation
import com.email.sdk.exchange.service.ContactsSyncPolicy
import com.email.sdk.exchange.service.CalendarSyncPolicy
import com.email.sdk.exchange.service.EasAttachmentLoader
import com.email.sdk.exchange.service.EasCalendarSyncHandler
import com.email.sdk.exchange.service.EasContactsSyncHandler
import com.email.sdk.exchange.service.EasMeetingResponder
import com.email.sdk.exchange.service.PingSyncSynchronizer
import com.email.sdk.mail.attachment.utils.AttachmentUtils
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.HostAuth
import com.email.sdk.provider.Mailbox
import com.email.sdk.service.syncpool.EmailOperationExecutor
import com.email.sdk.service.syncpool.OperationCallback
import com.email.sdk.sync.SyncDispatcher
import com.email.sdk.utils.AccountSyncTypes
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.Utility
import com.email.sdk.utils.getCurrentTimeMillis
import com.email.sdk.utils.hasPermission
import authority.AuthorityChecker

/**
 * Binder的实现类
 */
class EasEmailServiceStub : EmailServiceStub() {
    private val pingSynchronizer: PingSyncSynchronizer = PingSyncSynchronizer.getInstance()


    override fun pushModify(accountId: Long) {
        Logger2.i("EasServiceBinder", "IEmailService.pushModify: $accountId")
        val account = Account2.restore(accountId)
        // shouldPing returns true only for a non-null account, so account!! never throws here.
        if(shouldPing(account)){
            pingSynchronizer.pushModify(account!!)
        }else{
            // Any account failing shouldPing, including a missing one, has push stopped.
            pingSynchronizer.pushStop(accountId)
        }
    }

    override suspend fun validateAccount(hostAuth: HostAuth?): Bundle2? {
        Logger2.i("EasServiceBinder", "IEmailService.validate");
        // Returns before any network work when hostAuth is null.
        if (hostAuth == null) {
            return null
        }
        return EasFolderSync(hostAuth).runSync()
    }

    override fun deleteAttachments(accountId: Long) {
        AttachmentUtils.notifyMailboxRefresh(accountId)
    }

    /**
     * A null address wipes nothing; contacts and calendar are wiped independently, each only with
     * its own permission.
     */
    override fun deleteAccountPIMData(emailAddress: String?) {
        Logger2.i("EasServiceBinder", "IEmailService.deleteAccountPIMData")
        if (emailAddress != null) {
            if (hasPermission(AccountSyncTypes.contactsPermission)) {
                Logger2.d("wipe_acc", "deleteAccountPIMData contact")
                EasContactsSyncHandler.wipeContacts(emailAddress)
                EasContactsSyncHandler.wipeContactData(emailAddress)
            }
            if (hasPermission(AccountSyncTypes.calendarPermission)) {
                Logger2.d("wipe_cal", "deleteAccountPIMData calendar")
                EasCalendarSyncHandler.wipeCalendars(emailAddress)
                EasCalendarSyncHandler.wipeCalendarData(emailAddress)
            }
        }
    }

    override suspend fun updateFolderList(accountId: Long) {
        Logger2.i("EasServiceBinder", "IEmailService.updateFolderList: $accountId")
        val emailAddress = queryEmailAddress(accountId)
        // A sync is requested only when the account row yields an email address.
        if (emailAddress != null) {
            val bundle = Bundle2(1)
            bundle.putBoolean("expedited", true)
            SyncDispatcher.requestSync(accountId, bundle)
        }
    }

    override fun startSync(accountId: Long, mailboxId: Long, syncExtras: Bundle2) {
        if (!Utility.isNetworkAvailable()) {
            writeSyncStatus(mailboxId)
            return
        }
        val account = Account2.restore(accountId)
        // Flag 0x10000 is the same bit startFullSync reports as an authentication error; here the
        // mailbox status is only reset and no sync runs.
        if(account == null || (account.flags and 0x10000) == 0x10000){
            writeSyncStatus(mailboxId)
        }else{
            // Shadows the companion list: only authorities that AuthorityChecker allows for this
            // address under the exchange account type reach the operation and the PIM policies.
            val syncAuthorities = filterExchangeAuthorities(account.emailAddress!!, syncAuthorities)
            // Must precede submit so onResult's syncEnd closes a started sync.
            pingSynchronizer.syncStart(accountId)
            var emailOperationExecutor = EmailOperationExecutor.instanceLazy
            emailOperationExecutor.submit(EasOneSyncOperation(accountId, syncExtras, mailboxId, syncAuthorities, true), true, object :
                OperationCallback {
                override fun onResult(result: Int) {
                    // A negative result is reported to the synchronizer as a failure.
                    pingSynchronizer.syncEnd(result < 0, account);
                    writeSyncStatus(mailboxId);
                }

                override fun onError(e: Exception) {
                    Logger2.e("EasServiceBinder", "sync exception " + e.message)
                }
            });
            if(CoreConfig.isEnabled()){
                val mailbox = Mailbox.restore(mailboxId)
                // Only a mailbox of type 0 triggers the PIM policy checks, and only when
                // CoreConfig is enabled.
                if(mailbox != null && mailbox.type == 0){
                    if (hasPermission(AccountSyncTypes.contactsPermission)
                        && (hasPermission(AccountSyncTypes.contactsSecondaryPermission))
                    ) {
                        CalendarSyncPolicy.enforce(syncExtras, account, syncAuthorities)
                    }
                    if (hasPermission(AccountSyncTypes.calendarPermission)
                        && (hasPermission(AccountSyncTypes.calendarSecondaryPermission))
                    ) {
                        ContactsSyncPolicy.enforce(syncExtras, account, syncAuthorities)
                    }
                }
            }

        }
    }

    override fun startFullSync(accountId: Long, syncExtras: Bundle2?): Bundle2? {
        Logger2.i("EasServiceBinder", "IEmailService.sync: $accountId")
        if (!Utility.isNetworkAvailable()) {
            return null
        }
        var account : Account2 = Account2.restore(accountId) ?: return null

        if ((account.flags and 0x10000) == 0x10000){
            Logger2.i("EasServiceBinder", "EasEmailServiceStub handleFatal authenticationError")
            MailActionHandler.handleAction(false, 257, account.id)
            return null;
        }
        pingSynchronizer.syncStart(accountId);
        var emailOperationExecutor = EmailOperationExecutor.instanceLazy;
        // syncExtras must be non-null or this throws; syncMailbox always passes a bundle. The
        // method returns null on every path.
        emailOperationExecutor.submit(EasFullSyncOperation(accountId, -1, syncExtras!!), true, SyncCallback(account, accountId, this))
        return null;
    }

    override suspend fun loadAttachment(callback: IEmailServiceCallback?, attachmentId: Long, background: Boolean) {
        EasAttachmentLoader.loadAttachment(attachmentId, callback)
    }

    override fun searchMessages(accountId: Long, request: SearchRequest?, mailboxId: Long): Int {
        Logger2.i("EasServiceBinder", "IEmailService.searchMessages")
        // A null request counts as zero results.
        return if (request == null) 0 else Search.search(accountId, request, mailboxId)
    }

    override fun syncMailbox(mailboxId: Long, manual: Boolean, deltaMessageCount: Int) {
        val mailbox = Mailbox.restore(mailboxId) ?: return
        val bundle = Mailbox.syncBundle(mailboxId)
        if (manual) {
            // A manual sync is also forced and expedited.
            bundle.putBoolean(EmailServiceStub.manualKey(), true)
            bundle.putBoolean(EmailServiceStub.forceKey(), true)
            bundle.putBoolean("expedited", true)
        }
        // Set on every call, manual or not.
        bundle.putInt("__deltaMessageCount__", deltaMessageCount)
        startFullSync(mailbox.getAccountId(), bundle)
    }

    override fun respondToMeeting(messageId: Long, response: Int) {
        EasMeetingResponder.respond(messageId, response)
    }

    private fun queryEmailAddress(accountId: Long): String? {
        return Utility.query(Account2.contentUri, emailAddressColumns, "_id =?", arrayOf(accountId.toString()), null, 0)
    }

    /**
     * Resets uiSyncStatus to 0 and stamps syncTime, so the UI stops showing a sync when none
     * starts and after one finishes.
     */
    private fun writeSyncStatus(mailboxId: Long) {
        val values = ContentValues2()
        values.put("uiSyncStatus", 0)
        values.put("syncTime", getCurrentTimeMillis())
        EmailContent.provider.update(Uri2.withAppendedId(Mailbox.contentUri, mailboxId), values, null, null)
    }

    companion object {
        private val emailAddressColumns: Array<String> = arrayOf("emailAddress")

        val syncAuthorities: Array<String> = arrayOf("com.android.email.provider", "com.android.calendar", "com.android.contacts")

        private const val startPingAction = "START_PING"

        private const val pingAccountKey = "PING_ACCOUNT_KEY"

        /**
         * Order is dropped and duplicates collapse; an empty array gives an empty set.
         */
        fun filterAuthorities(accountName: String, accountType: String, authorities: Array<String>): Set<String> {
            val set: MutableSet<String> = HashSet()
            for (str in authorities) {
                if (AuthorityChecker.isAuthorized(accountName, accountType, str)) {
                    set.add(str)
                }
            }
            return set
        }

        fun filterExchangeAuthorities(accountName: String, authorities: Array<String>): Set<String>{
            return filterAuthorities(accountName, "com.android.exchange", authorities)
        }

        /**
         * True only when every check passes: account found with id other than -1, syncInterval
         * exactly -2, flag 0x20 clear, and a sync key past its initial value.
         */
        fun shouldPing(account: Account2?): Boolean {
            if (account == null || account.id == -1L) {
                Logger2.i("EasServiceBinder", "Do not ping: Account not found or not valid")
                return false
            } else if (account.syncInterval != -2) {
                Logger2.i("EasServiceBinder", "Do not ping: Account " + account.id + " not configured for push")
                return false
            } else if (account.flags and 0x20 != 0) {
                Logger2.i("EasServiceBinder", "Do not ping: Account " + account.id + " is on security hold")
                return false
            } else if (EmailContent.isInitialSyncKey(account.syncKey)) {
                Logger2.i("EasServiceBinder", "Do not ping: Account " + account.id + " has not done initial sync")
                return false
            }
            return true
        }
    }

    class SyncCallback(private var accountRef: Account2,
                       private var accountId: Long, private var emailSyncAdapterService: EasEmailServiceStub
    ) : OperationCallback {
        /**
         * 执行结果的回调
         */
        override fun onResult(result: Int) {
            //需要重新获取另一份最新数据
            if (result >= 0 && EmailContent.isInitialSyncKey(accountRef.syncKey)) {
                accountRef = Account2.restore(accountId) ?: accountRef
            }
            emailSyncAdapterService.pingSynchronizer.syncEnd(result < 0, accountRef)
        }

        /**
         * 执行异常的回调
         */
        override fun onError(e: Exception) {
            Logger2.e("EasServiceBinder", "sync exception " + e.message)
        }
    }

}
