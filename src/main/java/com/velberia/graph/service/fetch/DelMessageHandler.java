/*
 * Deletes on the Graph server the messages that were deleted locally in one mailbox, then removes
 * their rows from the local deleted-message table. getNeedToDeleteMessageInfo reads that table for
 * the mailbox and keeps rows that have a server id and are not referenced by any body row's
 * sourceMessageKey. deleteMsgInServer calls the server for each kept row and deletes the local row
 * only after that call returns. Rows that are skipped or whose server call fails stay in the
 * table.
 */
package com.velberia.graph.service.fetch;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.mail.graph.graph.api.MessageApi;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.identity.client.exception.MsalException;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 处理删除邮件
 */
public class DelMessageHandler extends ISyncMessage {

    protected ContentResolver mContentResolver;
    /**
     * Account email address, passed as the user identifier on every MessageApi.deleteMessage call.
     */
    private final String identifier;
    protected final Mailbox mailbox;
    private final Bundle syncExtras;

    ArrayList<ContentProviderOperation> ops = new ArrayList<>();


    /**
     * Create a delete handler for a specific account
     *
     * @param context the context we're running in
     * @param account the account we're syncing
     */
    public DelMessageHandler(Context context, Account account, Mailbox mailbox, Bundle syncExtras) {
        super(context, account,mailbox);
        this.mailbox = mailbox;
        this.account = account;
        this.syncExtras = syncExtras;
        mContentResolver = context.getContentResolver();
        identifier = account.mEmailAddress;
    }


    /**
     * Builds the list of deletable rows first and returns without any server call when it is
     * empty.
     */
    public void delete(final SyncResult syncResult){
        List<MessageInfoForNeedToDelete> needToDeleteMessageInfo = getNeedToDeleteMessageInfo();
        if (needToDeleteMessageInfo.isEmpty()) {
            return;
        }
        // An exception on one message is logged and the run goes on with the next; an interrupt
        // ends the run. Messages already handled are gone from the table and the rest remain for
        // the next call.
        try {
            // Per-message failures are caught inside the loop, so only an interrupt reaches this
            // catch.
            deleteMsgInServer(needToDeleteMessageInfo);
        } catch (Exception e) {
            Ms365LogUtils.e("UpMessageHandler error", e);
        }

    }

    private void deleteMsgInServer(List<MessageInfoForNeedToDelete> messageInfoList) throws MsalException, InterruptedException {
        Ms365LogUtils.d("delete msg in server,size:" + messageInfoList.size());
        for (MessageInfoForNeedToDelete messageInfo : messageInfoList) {
            Ms365LogUtils.d("delete msg in server:" + messageInfo.localId);
            try {
                // The server delete runs first; if it throws, the local row is kept and the
                // message is tried again on a later call.
                MessageApi.deleteMessage(identifier, messageInfo.serverID);
                deleteLocalMsg(messageInfo.localId);
            } catch (InterruptedException e) {
                throw e;
            } catch (Exception e) {
                Ms365LogUtils.e("delete msg in server error:" + messageInfo.localId, e);
            }
        }
    }

    private void deleteLocalMsg(final Long id){
        // Deletes from the deleted-message table by _id, not from the live message table.
        mContentResolver.delete(EmailContent.Message.DELETED_CONTENT_URI, "_id=?", new String[] {String.valueOf(id)});
    }

    /**
     * 查找需要删除的邮件列表
     *
     * @return List<MessageInfoForNeedToDelete>
     */
    private List<MessageInfoForNeedToDelete> getNeedToDeleteMessageInfo() {
        List<MessageInfoForNeedToDelete> needDeleteList = new ArrayList<>();
        Cursor oldMessages = mContentResolver.query(EmailContent.Message.DELETED_CONTENT_URI,
                EmailContent.Message.LIST_PROJECTION, "mailboxKey=" + this.mailbox.mId, null,
                null);
        if (oldMessages != null) {
            try {
                while (oldMessages.moveToNext()) {
                    // Column 0 of LIST_PROJECTION is the local id and column 11 the server id, as
                    // read here.
                    long messageId = oldMessages.getLong(0);
                    String serverId = oldMessages.getString(11);
                    // A row without a server id, or one some body still points to through
                    // sourceMessageKey, is skipped and stays in the table.
                    if ((serverId == null) || messageReferenced(mContentResolver, oldMessages.getLong(0))) {
                        continue;
                    }
                    needDeleteList.add(new MessageInfoForNeedToDelete(messageId, serverId));
                }
            } finally {
                oldMessages.close();
            }
        }
        return needDeleteList;
    }

    /**
     * True when at least one body row has sourceMessageKey equal to id; a null cursor counts as
     * not referenced.
     */
    private static boolean messageReferenced(ContentResolver resolver, long id) {
        Cursor c = resolver.query(EmailContent.Body.CONTENT_URI, EmailContent.Body.ID_PROJECTION,
                "sourceMessageKey=?", new String[]{Long.toString(id)}, null);
        if (c != null) {
            try {
                return c.moveToFirst();
            } finally {
                c.close();
            }
        }
        return false;
    }

    /**
     * Pairs a local row id with its server id so the server call and the local delete act on the
     * same message.
     */
    private static class MessageInfoForNeedToDelete {
        Long localId;
        String serverID;

        public MessageInfoForNeedToDelete(Long localId, String serverID) {
            this.localId = localId;
            this.serverID = serverID;
        }
    }

}
