/*
 * Routes the mail service's calls for Exchange accounts. Push changes go to the shared
 * PingSyncSynchronizer, and every sync started here is bracketed by its syncStart and syncEnd.
 * Folder-list updates and contact or calendar syncs become Android sync requests for the account's
 * system account. Account validation turns the SDK HostAuth into a temporary Exchange account,
 * runs EasFolderSync.validate on it and copies the result into a Bundle2. Mailbox syncs and full
 * syncs first check the network and bit 0x10000 of the account flags, then hand on to the base
 * class.
 */
package com.email.sdk.service

import android.content.ContentResolver
import android.os.Bundle
import com.android.exchange.eas.EasFolderSync
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.core.AppContextProvider
import com.email.sdk.core.CoreConfig
import com.email.sdk.core.MailActionHandler
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.velberia.exchange.service.EasCalendarSyncHandler
import com.velberia.exchange.service.EasContactsSyncHandler
import com.email.sdk.exchange.service.PingSyncSynchronizer
import com.email.sdk.mail.attachment.utils.AttachmentUtils
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.HostAuth
import com.email.sdk.provider.Mailbox
import com.email.sdk.service.syncpool.OperationCallback
import com.email.sdk.sync.SyncDispatcher
import com.email.sdk.utils.AccountSyncTypes
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.Utility
import com.email.sdk.utils.getCurrentTimeMillis
import com.email.sdk.utils.hasPermission

/**
 * Binder的实现类
 *
 * The SDK's Exchange engine (its operations, ping, loaders) is not in the tree: the work is handed
 * on to the program's own Exchange sync, which runs for the account's system account
 * ([SyncDispatcher]: the program's sync adapter and its EasFullSyncOperation, and its EasFolderSync
 * check); the push is the SDK's [PingSyncSynchronizer]. What the program's Exchange service does not
 * offer (a server search, a meeting response, an attachment loaded by the SDK's id) answers as the
 * base does.
 */
class EasEmailServiceStub : EmailServiceStub() {
    /**
     * One shared instance, also used by SyncCallback. In startSync and startFullSync, each
     * syncStart is followed by a syncEnd once the base call returns.
     */
    private val pingSynchronizer: PingSyncSynchronizer = PingSyncSynchronizer.instance


    /**
     * Restarts or stops push for one account, as shouldPing decides. A missing account, one not
     * set to push, one on security hold or one without an initial sync key gets pushStop with the
     * raw id.
     */
    override fun pushModify(accountId: Long) {
        Logger2.i("EasServiceBinder", "IEmailService.pushModify: $accountId")
        val account = Account2.restoreAccountWithId(accountId)
        if(shouldPing(account)){
            // The !! holds because shouldPing returns false for a null account.
            pingSynchronizer.pushModify(account!!)
        }else{
            pingSynchronizer.pushStop(accountId)
        }
    }

    override suspend fun validateAccount(hostAuth: HostAuth?): Bundle2? {
        Logger2.i("EasServiceBinder", "IEmailService.validate");
        // A null hostAuth returns null rather than a bundle that reports a failure.
        if (hostAuth == null) {
            return null
        }
        // The server check runs on a temporary account built from hostAuth that is never stored,
        // and every key of the Bundle it returns is copied into the result.
        return toBundle2(EasFolderSync(AppContextProvider.getContext(), toExchangeAccount(hostAuth)).validate())
    }

    override fun deleteAttachments(accountId: Long) {
        // This only asks AttachmentUtils to refresh the account's mailboxes, and the method itself
        // removes nothing.
        AttachmentUtils.notifyMailboxRefresh(accountId)
    }

    override fun deleteAccountPIMData(emailAddress: String?) {
        Logger2.i("EasServiceBinder", "IEmailService.deleteAccountPIMData")
        // A null address does nothing. Contacts and calendar are handled separately, each only
        // when its permission is held, and for each the provider rows are wiped before the stored
        // sync key.
        if (emailAddress != null) {
            if (hasPermission(AccountSyncTypes.contactsPermission)) {
                Logger2.d("wipe_acc", "deleteAccountPIMData contact")
                EasContactsSyncHandler.wipeAccountFromContentProvider(AppContextProvider.getContext(), emailAddress, true)
                EasContactsSyncHandler.wipeContactSyncKey(AppContextProvider.getContext(), emailAddress, true)
            }
            if (hasPermission(AccountSyncTypes.calendarPermission)) {
                Logger2.d("wipe_cal", "deleteAccountPIMData calendar")
                EasCalendarSyncHandler.wipeAccountFromContentProvider(AppContextProvider.getContext(), emailAddress, true)
                EasCalendarSyncHandler.wipeCalendarSyncKey(AppContextProvider.getContext(), emailAddress, true)
            }
        }
    }

    override suspend fun updateFolderList(accountId: Long) {
        Logger2.i("EasServiceBinder", "IEmailService.updateFolderList: $accountId")
        // The address is looked up only to confirm the account row exists, so an unknown id sends
        // no sync request.
        val emailAddress = queryEmailAddress(accountId)
        if (emailAddress != null) {
            val bundle = Bundle2(1)
            bundle.putBoolean("expedited", true)
            // The extras carry just the expedited flag, which is why the bundle is sized for one
            // entry.
            SyncDispatcher.requestSync(accountId, bundle)
        }
    }

    override fun startSync(accountId: Long, mailboxId: Long, syncExtras: Bundle2) {
        // Offline, the mailbox row is only marked idle and nothing else happens.
        if (!Utility.isNetworkConnected()) {
            writeSyncStatus(mailboxId)
            return
        }
        val account = Account2.restoreAccountWithId(accountId)
        // A missing account, or one with flag bit 0x10000 set, gets the same idle-row update and
        // no sync.
        if(account == null || (account.flags and 0x10000) == 0x10000){
            writeSyncStatus(mailboxId)
        }else{
            // Shadows the companion list: only authorities that are syncable for this address
            // under the exchange account type reach the PIM policies.
            val syncAuthorities = filterExchangeAuthorities(account.emailAddress!!, syncAuthorities)
            // Must precede the sync so syncEnd closes a started sync. The mailbox's sync runs in
            // the program's Exchange sync adapter; handed on, it ends here, and the mailbox's row
            // stops showing a sync.
            pingSynchronizer.syncStart(accountId)
            super.startSync(accountId, mailboxId, syncExtras)
            pingSynchronizer.syncEnd(false, account)
            // The row is reset after the base call, so a finished sync and a skipped one both
            // leave the mailbox idle.
            writeSyncStatus(mailboxId)
            // Contact and calendar syncs are requested only when CoreConfig is enabled and the
            // mailbox is the inbox. Each also needs both of its permissions and its authority in
            // the filtered set.
            if(CoreConfig.isEnabled()){
                val mailbox = Mailbox.restoreMailboxWithId(mailboxId)
                if(mailbox != null && mailbox.type == Mailbox.TYPE_INBOX){
                    if (hasPermission(AccountSyncTypes.contactsPermission)
                        && (hasPermission(AccountSyncTypes.contactsSecondaryPermission))
                    ) {
                        enforceSyncPolicy("com.android.contacts", account, syncAuthorities)
                    }
                    if (hasPermission(AccountSyncTypes.calendarPermission)
                        && (hasPermission(AccountSyncTypes.calendarSecondaryPermission))
                    ) {
                        enforceSyncPolicy("com.android.calendar", account, syncAuthorities)
                    }
                }
            }

        }
    }

    /**
     * Returns null when offline, when no account row exists, or when flag bit 0x10000 is set; in
     * that last case MailActionHandler is called with 257 and the account id first.
     */
    override fun startFullSync(accountId: Long, syncExtras: Bundle2?): Bundle2? {
        Logger2.i("EasServiceBinder", "IEmailService.sync: $accountId")
        if (!Utility.isNetworkConnected()) {
            return null
        }
        var account : Account2 = Account2.restoreAccountWithId(accountId) ?: return null

        if ((account.flags and 0x10000) == 0x10000){
            Logger2.i("EasServiceBinder", "EasEmailServiceStub handleFatal authenticationError")
            MailActionHandler.handleAction(false, 257, account.id)
            return null;
        }
        pingSynchronizer.syncStart(accountId);
        // The full sync (folders, the mailboxes the extras name) is the program's
        // EasFullSyncOperation, run by its sync adapter for the account; handed on, it ends here.
        // The method returns null on every path.
        val result = super.startFullSync(accountId, syncExtras)
        // Result 0 counts as success: the callback reloads the account if its held sync key is
        // still empty, then calls syncEnd with failure false.
        SyncCallback(account, accountId, this).onResult(0)
        return result
    }

    override suspend fun loadAttachment(callback: IEmailServiceCallback?, attachmentId: Long, background: Boolean) {
        // Passed on unchanged to the base class.
        super.loadAttachment(callback, attachmentId, background)
    }

    override fun searchMessages(accountId: Long, request: SearchRequest?, mailboxId: Long): Int {
        Logger2.i("EasServiceBinder", "IEmailService.searchMessages")
        // A null request reports 0 results without reaching the base class.
        return if (request == null) 0 else super.searchMessages(accountId, request, mailboxId)
    }

    override fun syncMailbox(mailboxId: Long, manual: Boolean, deltaMessageCount: Int) {
        // Unknown mailbox ids are ignored.
        val mailbox = Mailbox.restoreMailboxWithId(mailboxId) ?: return
        val bundle = Mailbox.createSyncBundle(mailboxId)
        // A manual sync sets the manual, force and expedited flags, while the delta count is
        // always added.
        if (manual) {
            bundle.putBoolean(EmailServiceStub.manualKey(), true)
            bundle.putBoolean(EmailServiceStub.forceKey(), true)
            bundle.putBoolean("expedited", true)
        }
        bundle.putInt("__deltaMessageCount__", deltaMessageCount)
        // The sync runs as a full sync on the mailbox's account, so it passes through the same
        // network and flag checks as startFullSync.
        startFullSync(mailbox.accountKey, bundle)
    }

    override fun respondToMeeting(messageId: Long, response: Int) {
        super.respondToMeeting(messageId, response)
    }

    private fun queryEmailAddress(accountId: Long): String? {
        // Reads the emailAddress column of the account row whose _id matches.
        return Utility.queryString(Account2.CONTENT_URI, emailAddressColumns, "_id =?", arrayOf(accountId.toString()), null, 0)
    }

    private fun writeSyncStatus(mailboxId: Long) {
        val values = ContentValues2()
        // Status 0 clears the sync indicator, and syncTime is set to the current time.
        values.put("uiSyncStatus", 0)
        values.put("syncTime", getCurrentTimeMillis())
        EmailContent.getProvider().update(Uri2.withAppendedId(Mailbox.CONTENT_URI, mailboxId), values, null, null)
    }

    /** A sync of the account's [authority] (its calendar or contacts), when the account syncs that authority. */
    private fun enforceSyncPolicy(authority: String, account: Account2, syncAuthorities: Set<String>) {
        // Does nothing when the authority is not syncable for the Exchange account, or when
        // SyncDispatcher finds no system account for it. Otherwise it requests an Android sync
        // with empty extras.
        if (authority in syncAuthorities) {
            SyncDispatcher.getAccount(account)?.let { ContentResolver.requestSync(it, authority, Bundle()) }
        }
    }

    /** The program's Exchange account that the server check of [hostAuth] runs on (not stored). */
    private fun toExchangeAccount(hostAuth: HostAuth): com.android.emailcommon.provider.Account {
        // Only the receive host auth is filled in, and the login also serves as the account's
        // email address.
        val account = com.android.emailcommon.provider.Account()
        account.mEmailAddress = hostAuth.login
        val recv = account.getOrCreateHostAuthRecv()
        recv.mProtocol = hostAuth.protocol
        recv.mAddress = hostAuth.address
        recv.mPort = hostAuth.port
        recv.mFlags = hostAuth.flags
        recv.mLogin = hostAuth.login
        recv.mPassword = hostAuth.password
        recv.mDomain = hostAuth.domain
        recv.mClientCertAlias = hostAuth.clientCertAlias
        return account
    }

    private fun toBundle2(bundle: Bundle): Bundle2 {
        // Sized to the source bundle; each value is copied as it is under its own key.
        val result = Bundle2(bundle.size())
        for (key in bundle.keySet()) {
            result.put(key, bundle.get(key))
        }
        return result
    }

    companion object {
        private val emailAddressColumns: Array<String?> = arrayOf("emailAddress")

        /**
         * These are the candidate authorities. startSync filters them by syncability and acts only
         * on the calendar and contacts entries.
         */
        val syncAuthorities: Array<String> = arrayOf("com.android.email.provider", "com.android.calendar", "com.android.contacts")

        private const val startPingAction = "START_PING"

        private const val pingAccountKey = "PING_ACCOUNT_KEY"

        /**
         * Keeps each authority whose getIsSyncable for this account name and type is positive, so
         * both 0 (not syncable) and negative (unknown) are dropped. For example, if only calendar
         * is syncable, the result is {com.android.calendar}.
         */
        fun filterAuthorities(accountName: String, accountType: String, authorities: Array<String>): Set<String> {
            val set: MutableSet<String> = HashSet()
            for (authority in authorities) {
                if (ContentResolver.getIsSyncable(android.accounts.Account(accountName, accountType), authority) > 0) {
                    set.add(authority)
                }
            }
            return set
        }

        fun filterExchangeAuthorities(accountName: String, authorities: Array<String>): Set<String>{
            // Checks against the account under the com.android.exchange account type, using the
            // email address as the account name.
            return filterAuthorities(accountName, "com.android.exchange", authorities)
        }

        fun shouldPing(account: Account2?): Boolean {
            // The checks run in order (a real id, the push interval, no security-hold bit, a
            // non-empty sync key), and the first one that fails logs its reason and returns false.
            if (account == null || account.id == -1L) {
                Logger2.i("EasServiceBinder", "Do not ping: Account not found or not valid")
                return false
            } else if (account.syncInterval != Account2.CHECK_INTERVAL_PUSH) {
                Logger2.i("EasServiceBinder", "Do not ping: Account " + account.id + " not configured for push")
                return false
            } else if (account.flags and Account2.FLAGS_SECURITY_HOLD != 0) {
                Logger2.i("EasServiceBinder", "Do not ping: Account " + account.id + " is on security hold")
                return false
            } else if (EmailContent.isEmptySyncKey(account.syncKey)) {
                Logger2.i("EasServiceBinder", "Do not ping: Account " + account.id + " has not done initial sync")
                return false
            }
            return true
        }
    }

    /**
     * Ends a full sync that startFullSync started. The account it holds may be out of date, so it
     * is refreshed before syncEnd.
     */
    class SyncCallback(private var accountRef: Account2,
                       private var accountId: Long, private var emailSyncAdapterService: EasEmailServiceStub
    ) : OperationCallback {
        /**
         * 执行结果的回调
         */
        override fun onResult(result: Int) {
            //需要重新获取另一份最新数据
            if (result >= 0 && EmailContent.isEmptySyncKey(accountRef.syncKey)) {
                // An empty key after a successful result means the held copy predates the first
                // sync. If the row is gone, the old copy is kept.
                accountRef = Account2.restoreAccountWithId(accountId) ?: accountRef
            }
            // Negative results are reported to syncEnd as failures, and 0 or above as success.
            emailSyncAdapterService.pingSynchronizer.syncEnd(result < 0, accountRef)
        }

        /**
         * 执行异常的回调
         */
        override fun onError(e: Exception) {
            // This only logs, and syncEnd is not called from this path.
            Logger2.e("EasServiceBinder", "sync exception " + e.message)
        }
    }

}
