/*
 * Syncs the messages of one mail folder. performSync first runs DelMessageHandler to remove local
 * messages that no longer exist on the server, then returns the result of MessageSyncHeaderHandler
 * fetching message headers. performSyncMessageBody separately fetches the body of one message.
 */
package com.velberia.graph.service.connection;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.email.provider.SyncResultBean;
import com.velberia.graph.service.fetch.DelMessageHandler;
import com.velberia.graph.service.fetch.MessageSyncFullHandler;
import com.velberia.graph.service.fetch.MessageSyncHeaderHandler;

/**
 * 同步邮件内容
 */
public class GraphMailboxSync extends BaseGraphConnection {
    private final Mailbox mailbox;

    public GraphMailboxSync(Context context,
                            ContentResolver contentResolver,
                            Account account,
                            Mailbox mailbox,
                            Bundle bundle,
                            SyncResult syncResult) {
        super(context, account, bundle);
        this.mailbox = mailbox;
    }

    @Override
    public SyncResultBean performSync(SyncResult syncResult) {
        // Returns null instead of a result code when the folder has no server id, so callers must
        // handle a null result.
        if (TextUtils.isEmpty(mailbox.mServerId)) {
            return null;
        }

        // delete local not exists
        DelMessageHandler delMessageHandler = new DelMessageHandler(mContext, mAccount, mailbox, syncExtras);
        delMessageHandler.delete(syncResult);

        // header sync
        MessageSyncHeaderHandler headerHandler = new MessageSyncHeaderHandler(mContext, mAccount, mailbox, syncExtras);
        return headerHandler.fetch(syncResult);
    }

    /**
     * 拉取单封邮件的正文
     */
    public boolean performSyncMessageBody(String serverId, Mailbox mailbox, Account account, int type) {
        // Uses the account and mailbox passed in, not the ones given to the constructor.
        MessageSyncFullHandler bodyHandler = new MessageSyncFullHandler(mContext, account, mailbox);
        return bodyHandler.fetchBody(serverId, type);
    }
}
