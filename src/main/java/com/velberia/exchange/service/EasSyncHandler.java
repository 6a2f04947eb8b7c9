package com.velberia.exchange.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;

/**
 * The Exchange sync of one mailbox of an account, as the WPS body loader keeps it: made for the
 * mailbox's kind, it knows its account. Mail mailboxes are synced by {@link EasMailboxSyncHandler};
 * the program's own Exchange sync runs the other kinds.
 */
public class EasSyncHandler {
    protected final Context mContext;
    protected final Account mAccount;
    protected final Mailbox mMailbox;

    protected EasSyncHandler(Context context, Account account, Mailbox mailbox) {
        mContext = context;
        mAccount = account;
        mMailbox = mailbox;
    }

    /** The handler of the mailbox's kind; null for a mailbox that holds no mail (calendar, contacts). */
    public static EasSyncHandler getEasSyncHandler(Context context, ContentResolver contentResolver,
            android.accounts.Account accountManagerAccount, Account account, Mailbox mailbox,
            Bundle syncExtras, SyncResult syncResult) {
        if (account == null || mailbox == null || mailbox.mType >= Mailbox.TYPE_CALENDAR) {
            return null;
        }
        return new EasMailboxSyncHandler(context, account, mailbox);
    }

    public long getAccountId() {
        return mAccount.mId;
    }

    /**
     * Syncs the mailbox with its server folder through the program's Exchange sync; a refused
     * login (-7) or another failure (-99) is counted in the sync result.
     */
    public com.velberia.email.provider.SyncResultBean performSync(SyncResult syncResult) {
        try {
            com.android.exchange.eas.EasSyncBase.syncMailbox(mContext, mAccount, mMailbox);
            return new com.velberia.email.provider.SyncResultBean(0);
        } catch (com.android.emailcommon.mail.AuthenticationFailedException e) {
            syncResult.stats.numAuthExceptions++;
            return new com.velberia.email.provider.SyncResultBean(
                    com.android.exchange.eas.EasOperation.RESULT_AUTHENTICATION_ERROR,
                    com.velberia.email.provider.SyncResultBean.OTHERS, e.getMessage());
        } catch (com.android.emailcommon.mail.MessagingException e) {
            syncResult.stats.numIoExceptions++;
            return new com.velberia.email.provider.SyncResultBean(
                    com.android.exchange.eas.EasOperation.RESULT_NETWORK_PROBLEM,
                    com.velberia.email.provider.SyncResultBean.IO_ERROR, e.getMessage());
        }
    }
}
