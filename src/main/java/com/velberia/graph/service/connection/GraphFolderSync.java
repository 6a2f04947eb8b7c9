/*
 * Syncs the account's mail folder list incrementally from Graph. performOperation fetches a delta
 * page, either continuing from the stored sync key or starting a fresh delta. MailboxHelper and
 * CalendarAndContactFolderHelper then queue provider operations into the shared mOperations list,
 * which is written before doParentFixups links child folders to their parents and updates the
 * parents' flags. The fixups run after the first flush because they query rows that the queued
 * operations create. All writes go through flushOperations, which applies the queue in batches and
 * empties it.
 */
package com.velberia.graph.service.connection;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.graph.service.helper.CalendarAndContactFolderHelper;
import com.velberia.graph.service.helper.MailboxHelper;
import com.velberia.graph.utils.CollectionUtils;
import com.velberia.graph.utils.GraphUtils;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.graph.graph.api.MailboxApi;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.requests.extensions.IMailFolderDeltaCollectionPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

/**
 * 同步邮件分类
 * <p>
 * 只支持增量同步
 */
public class GraphFolderSync extends BaseGraphConnection {

    private static final String TAG = "GraphFolderSync";
    /**
     * Shared queue of pending provider writes. The helpers and doParentFixups fill it, and only
     * flushOperations empties it.
     */
    private final ArrayList<ContentProviderOperation> mOperations = new ArrayList<>();
    private Long mAccountId;
    private ContentResolver mContentResolver;

    public GraphFolderSync(Context context, Account acct, Bundle bundle) {
        super(context, acct, bundle);
        mAccountId = acct.getId();
        mContentResolver = context.getContentResolver();
    }

    /**
     * Returns 0 on success and -1 on any logged exception. If the failure comes after the first
     * flush, the folders already written stay in place.
     */
    public int performOperation(SyncResult syncResult) {
        try {
            Ms365LogUtils.d("start to fetch mailbox");

            // 增量更新
            IMailFolderDeltaCollectionPage page = GraphUtils.isSynckeyAvailable(mAccount.mSyncKey) ? MailboxApi.getMailboxesWithDeltaLink(mAccount.mSyncKey, email)
                    : MailboxApi.getMailboxesDelta(email);

            // Returns the set of parent server ids collected while parsing, which drives the
            // parent fixups below.
            Set<String> parentServerIds = MailboxHelper.parseMailboxFromServer(mContext, mAccount, page, mOperations);
            CalendarAndContactFolderHelper.getCalendarsAndContacrFolders(mContext, mAccount, mOperations);
            flushOperations();
            doParentFixups(parentServerIds);

            Ms365LogUtils.d("fetch mailbox success!");
            return 0;
        } catch (Exception e) {
            Ms365LogUtils.e("mailbox sync error:", e);
            return -1;
        }
    }

    private void doParentFixups(Set<String> parentServerIds) throws IOException {
        if (CollectionUtils.isEmpty(parentServerIds)) {
            return;
        }

        // Slot 1 holds the account id for every query. Slot 0 is overwritten with each parent's
        // server id, so the same array serves both the parent lookup and the child lookup.
        String[] bindArguments = new String[2];
        bindArguments[1] = String.valueOf(mAccountId);

        ContentValues cv = new ContentValues(1);
        for (String parentServerId : parentServerIds) {
            bindArguments[0] = parentServerId;
            boolean hasChildren = false;
            long parentId;
            int flags;

            Cursor c = mContentResolver.query(Mailbox.CONTENT_URI,
                    new String[]{"_id", "flags"}, "serverId=? and accountKey=?", bindArguments, null);
            // A parent with no cursor or no matching row in this account is skipped. The finally
            // block still closes the cursor when continue leaves the try.
            if (c == null) continue;
            try {
                if (c.moveToFirst()) {
                    parentId = c.getLong(0);
                    flags = c.getInt(1);
                } else {
                    continue;
                }
            } finally {
                c.close();
            }

            c = mContentResolver.query(Mailbox.CONTENT_URI, new String[]{"_id"},
                    "parentServerId=? and accountKey=?",
                    bindArguments, null);
            if (c != null) {
                try {
                    // cv is reused for every child update and for the flags update, so it is
                    // cleared before each reuse.
                    cv.clear();
                    cv.put("parentKey", parentId);
                    // Every child row gets a queued update that sets parentKey to the parent's row
                    // id. Finding at least one child marks the parent as having children.
                    while (c.moveToNext()) {
                        hasChildren = true;
                        long id = c.getLong(0);
                        mOperations.add(ContentProviderOperation.newUpdate(
                                ContentUris.withAppendedId(Mailbox.CONTENT_URI, id))
                                .withValues(cv)
                                .build());
                    }
                } finally {
                    c.close();
                }
            }
            // low two bits mark the mailbox as having (visible) children
            int newFlags = flags;
            if (hasChildren) {
                newFlags |= 3;
            } else {
                newFlags &= ~3;
            }
            if (newFlags != flags) {
                cv.clear();
                cv.put("flags", newFlags);
                mOperations.add(ContentProviderOperation.newUpdate(
                        ContentUris.withAppendedId(Mailbox.CONTENT_URI, parentId))
                        .withValues(cv)
                        .build());
            }
            // Flushing per parent writes each parent's changes before the next parent is looked
            // up.
            flushOperations();
        }
    }

    /**
     * Execute the current queue of operations and clear the queue.  This allows an operation
     * to generate further operations in the process of reacting to operations already queued
     * (see mailbox operations for parents...)
     * @throws IOException
     */
    private void flushOperations() throws IOException {
        if (mOperations.isEmpty()) {
            return;
        }

        // ops is the batch size, starting at the whole queue. Example: 100 operations too large
        // for one transaction are retried as 50, then 25, and the smaller size stays in use for
        // all remaining batches.
        int ops = mOperations.size();
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>(ops);
        while (!mOperations.isEmpty()) {
            batchOperations.clear();
            batchOperations.addAll(mOperations.subList(0, Math.min(ops, mOperations.size())));
            try {
                mContentResolver.applyBatch(EmailContent.AUTHORITY, batchOperations);
                // Only when the operations succeed do we remove
                mOperations.removeAll(batchOperations);
            } catch (TransactionTooLargeException e) {
                // A single operation that is still too large cannot be split further, so the flush
                // fails.
                if (ops == 1) {
                    LogUtils.e(TAG, "Single operation transaction too large", new Object[0]);
                    throw new IOException("Single operation transaction too large");
                }
                // Try again after reducing the number of operations per transaction
                LogUtils.d(TAG, "Transaction operation count %d too large, halving...",
                        ops);
                ops /= 2;
                if (ops < 1) {
                    ops = 1;
                }
            } catch (RemoteException e) {
                // Throwing here skips the final clear, so operations not yet applied stay queued
                // in mOperations.
                LogUtils.e(TAG, "RemoteException in commit", new Object[0]);
                throw new IOException("RemoteException in commit");
            } catch (OperationApplicationException e) {
                LogUtils.e(TAG, "OperationApplicationException in commit", new Object[0]);
                throw new IOException("OperationApplicationException in commit");
            }
        }

        mOperations.clear();
    }
}
