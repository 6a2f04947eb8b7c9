package com.android.email.service.utils

import android.accounts.Account as AmAccount
import android.content.ContentResolver
import android.content.Context

import androidx.annotation.VisibleForTesting

import com.android.email.R
import com.android.email.nlp.NLP
import com.android.email.provider.EmailProvider
import com.android.email.service.EmailServiceUtils
import com.android.email.service.EmailServiceUtils.EmailServiceInfo
import com.android.email.utils.LogUtils
import com.android.email.utils.dcs.SyncDcsUtils
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.EmailContent
import com.android.emailcommon.provider.EmailContent.Message
import com.android.emailcommon.provider.Mailbox

/**
 * A helper utility for sending a message and could be used to mocked in unit test.
 */
object SendMessageHelper {

    private const val TAG = "SendMessageHelper"

    private fun createOutbox(context: Context, account: Account): Mailbox {
        val outbox = Mailbox.newSystemMailbox(context,
            account.mId, Mailbox.TYPE_OUTBOX, context.getString(R.string.mailbox_name_server_outbox))
        // Saved before returning, so callers can use outbox.id as the message's mailbox key and as
        // the sync target.
        outbox.save(context)
        return outbox
    }

    private fun findOutbox(context: Context, account: Account): Mailbox? {
        return Mailbox.restoreMailboxOfType(context, account.mId, Mailbox.TYPE_OUTBOX)
    }

    @JvmStatic
    fun sendMessage(context: Context, account: Account, msg: Message) {
        //check the service info
        val serviceInfo = EmailServiceUtils.getServiceInfo(context, account.mId)
        // With no service info the method returns before anything is written, so the message is
        // not moved into the outbox and no sync is requested.
        if (serviceInfo == null) {
            LogUtils.info(TAG, "sendMessage serviceInfo is null")
            return
        }

        //get the mailbox
        val outbox = getOrCreateOutbox(context, account)
        //send the msg to the mailbox
        attachToOutbox(context, msg, outbox, account)
        //notify the mailbox changed
        notifyOutboxChanged(context, outbox)
        // Request a sync of the outbox
        requestMailboxSync(toAmAccount(account, serviceInfo), outbox.mId)

        val protocol = account.getProtocol(context)
        LogUtils.info(TAG, "sendMessage protocol: " + protocol)
        // The NLP step runs only for IMAP accounts. The match ignores case, and a null protocol
        // never matches.
        if ("imap".equals(protocol, ignoreCase = true)) {
            // This runs after attachToOutbox has saved the message, so msg.id refers to the stored
            // row.
            notifyNlp(context, msg.mId)
        }
    }

    @VisibleForTesting
    fun getOrCreateOutbox(context: Context, account: Account): Mailbox {
        val outbox = findOutbox(context, account)
        // An existing outbox is reused, and one is created only when none is found for the
        // account.
        return outbox ?: createOutbox(context, account)
    }

    @VisibleForTesting
    fun toAmAccount(account: Account, serviceInfo: EmailServiceInfo): AmAccount {
        return AmAccount(account.emailAddress, serviceInfo.accountType)
    }

    @VisibleForTesting
    fun requestMailboxSync(amAccount: AmAccount, mailboxId: Long) {
        val extra = Mailbox.createSyncBundle(mailboxId)
        // Added to the mailbox sync bundle before the sync is requested.
        extra.putString("callback_method", "sync_status")
        SyncDcsUtils.reportForceSync(amAccount)
        ContentResolver.requestSync(amAccount, EmailContent.AUTHORITY, extra)
        LogUtils.info(TAG, "send message requestSyncForMailbox %s, %s", amAccount.toString(), extra.toString())
    }

    @VisibleForTesting
    fun attachToOutbox(context: Context,  msg: Message, outbox: Mailbox, account: Account) {
        // Both keys are overwritten, so the message lands in this account's outbox whatever it
        // held before; a saved message (a reopened draft) moves there in its own row.
        msg.mAccountKey = account.mId
        msg.mMailboxKey = outbox.mId
        if (msg.isSaved) msg.update(context, msg.toContentValues()) else msg.save(context)
    }

    @VisibleForTesting
    fun notifyNlp(context: Context,  msgId: Long) {
        NLP.replaceBodyAndSave(context, msgId)
    }

    @VisibleForTesting
    fun notifyOutboxChanged(context: Context, outbox: Mailbox) {
        // Notify that the outbox has changed
        EmailProvider.notifyMailboxChanged(context, outbox)
    }

}
