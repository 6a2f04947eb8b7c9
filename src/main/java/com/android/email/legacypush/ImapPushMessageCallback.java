package com.android.email.legacypush;

import android.content.Context;

import com.android.email.service.MailService;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.utility.EmailLog;

/**
 * Hears a pushed folder's server while it idles: each report (new mail, deleted mail, changed
 * flags) is counted in the folder's statistics and syncs the account's inbox, the folder that
 * ImapPushFolder idles on.
 */
public class ImapPushMessageCallback implements Folder.IdleMessageUpdateListener {
    private final Context mContext;
    private final long mAccountId;
    private final long mMailboxId;
    private final ImapPushStatistics mStats;

    public ImapPushMessageCallback(Context context, long accountId, long mailboxId,
            ImapPushStatistics stats) {
        mContext = context;
        mAccountId = accountId;
        mMailboxId = mailboxId;
        mStats = stats;
    }

    @Override
    public void messageReceived() {
        mStats.mInvokedExists++;
        sync("EXISTS");
    }

    @Override
    public void messageDeleted(int count) {
        mStats.mInvokedExpunge++;
        sync("EXPUNGE");
    }

    @Override
    public void messageFlagChanged(Message message) {
        mStats.mInvokedFetch++;
        sync("FETCH");
    }

    private void sync(String response) {
        EmailLog.d("ImapPushMessageCallback", "accId=" + mAccountId + " mId=" + mMailboxId + " got "
                + response + ", syncing");
        MailService.actionSyncOneAccount(mContext, mAccountId);
    }
}
