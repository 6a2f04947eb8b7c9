package com.android.exchange.eas;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.exchange.eas.EasMoveItems;

/**
 * One sync of an Exchange account, as its sync adapter runs it: the folder list, the messages
 * moved here (MoveItems) and deleted here (a Sync of Deletes), then the mailboxes the request
 * names (the inbox when it names none; the outbox is sent), each through the program's mailbox
 * sync, which also sends the read and star changes made here. A pushed account then pings again,
 * with the mailboxes that now hold a sync key.
 */
public class EasFullSyncOperation {

    private final Context mContext;
    private final Account mAccount;
    private final Bundle mSyncExtras;

    public EasFullSyncOperation(Context context, Account account, Bundle syncExtras) {
        mContext = context;
        mAccount = account;
        mSyncExtras = syncExtras;
    }

    public long getAccountId() {
        return mAccount.mId;
    }

    public Context getContext() {
        return mContext;
    }

    public Account getAccount() {
        return mAccount;
    }

    /** This sync talks to the server in that protocol version (the account it syncs keeps it). */
    public void setProtocolVersion(String protocolVersion) {
        mAccount.mProtocolVersion = protocolVersion;
    }

    /** Syncs the account; failures are counted in the sync result. */
    public void performOperation(SyncResult syncResult) {
        int result = new EasFolderSync(mContext, mAccount).performOperation();
        if (result == EasOperation.RESULT_AUTHENTICATION_ERROR) {
            syncResult.stats.numAuthExceptions++;
            return;
        } else if (result != EasFolderSync.RESULT_OK) {
            syncResult.stats.numIoExceptions++;
            return;
        }
        boolean manual = mSyncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
        result = new EasMoveItems(mContext, mAccount).upsyncMovedMessages(syncResult);
        if (EasOperation.isFatal(result)) {
            return;
        }
        result = new EasDeleteSync(mContext, mAccount).upsyncDeletedMessages(!manual);
        if (EasOperation.isFatal(result)) {
            return;
        }
        long[] mailboxIds = Mailbox.getMailboxIdsFromBundle(mSyncExtras);
        if (mailboxIds == null) {
            mailboxIds = new long[] {
                    Mailbox.findMailboxOfType(mContext, mAccount.mId, Mailbox.TYPE_INBOX)};
        }
        int deltaMessageCount = mSyncExtras.getInt("__deltaMessageCount__", 0);
        for (long mailboxId : mailboxIds) {
            if (mailboxId != Mailbox.NO_MAILBOX) {
                EmailServiceUtils.syncMailbox(mContext, mailboxId, mSyncExtras, syncResult,
                        manual, deltaMessageCount);
            }
        }
        Account account = Account.restoreAccountWithId(mContext, mAccount.mId);
        if (account != null && account.mSyncInterval == Account.CHECK_INTERVAL_PUSH) {
            EasPing.requestPing(new android.accounts.Account(account.mEmailAddress,
                    EmailServiceUtils.getServiceInfo(mContext, "eas").accountType));
        }
    }
}
