/*
 * Chat helpers around the email provider. setItemsAsRead marks a batch of messages read in one
 * update, and getUiMessageFromId loads one UI message by id. getChatMessageCondition builds the
 * SQL selection for a chat's messages. Apart from a virtual folder without a conversation URI,
 * which gives null, the selection starts with the account key and adds one folder clause. The
 * clause depends on whether the folder is a combined inbox, virtual or a real mailbox.
 */
package com.velberia.mail.chat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.email.provider.DBHelper;
import com.android.email.provider.EmailProvider;
import com.velberia.log.utils.LogUtils;
import com.android.email.providers.Folder;
import com.android.email.providers.Message;
import com.android.email.providers.UIProvider;

import java.util.List;

public class ChatCacheUtils {

    public static void setItemsAsRead(Context context, List<Message> msgList) {
        // An empty list returns at once; the list itself must not be null.
        if (msgList.size() < 1) {
            return;
        }
        int realOp = 0;
        Uri uri = null;
        StringBuilder sbIds = null;
        int size = msgList.size();
        // Null entries are skipped; each other message adds its id to a comma-separated list.
        for (int cursor = 0; cursor < size; ++cursor) {
            Message tempMsg = msgList.get(cursor);
            if (tempMsg == null) {
                continue;
            }
            realOp++;
            // 取第一条消息的conversationUri作为更新的uri
            if (uri == null) {
                // Every id in the batch is sent to the conversation URI of the first non-null
                // message.
                uri = tempMsg.conversationUri;
            }
            // 拼接要更新的消息id
            if (sbIds == null) {
                sbIds = new StringBuilder(String.valueOf(tempMsg.id));
            } else {
                sbIds.append(",").append(tempMsg.id);
            }
        }

        // A list holding only nulls leaves nothing to update.
        if (realOp == 0) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // 更新的内容
        values.put("read", true);
        // One update call carries all ids as an "ids" query parameter, e.g. ids=12,15,20, with
        // read set true.
        resolver.update(uri.buildUpon().appendQueryParameter("ids", sbIds.toString()).build(),
                values, null, null);
    }

    public static Message getUiMessageFromId(Context context, long messageId) {
        final Uri specialUri = EmailProvider.uiUri("uimessage", messageId);
        Cursor cursor = null;
        Message msg = null;
        try {
            cursor = context.getContentResolver().query(specialUri,
                    UIProvider.MESSAGE_PROJECTION, null, null, null);
            // Only the first row is used; no row gives null.
            if (cursor != null && cursor.moveToFirst()) {
                msg = new Message(cursor);
            }
            return msg;
        } catch (Exception e) {
            // Any exception is logged and null returned; the finally block closes the cursor on
            // every path.
            LogUtils.w(LogUtils.TAG, e, "Chat cache get ui message from id exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getChatMessageCondition(String conversationUri,
            Folder folder, long accountKey, long localAccountKey, boolean isRemoteSupport) {
        StringBuilder sb = new StringBuilder();
        // 先添加accountkey
        sb.append("accountKey = ").append(accountKey);

        int folderType;
        // A combined inbox is checked first, so it takes this branch even if it is also virtual.
        boolean isCombineInbox = folder.isCombined() && folder.isInbox();
        if (isCombineInbox) {
            sb.append(genCombinedInboxCondition());
        } else if (folder.isVirtual()) {
            if (conversationUri == null) {
                // A virtual folder needs a conversation URI; without one no selection is built.
                return null;
            }
            sb.append(genVirtualMailboxCondition(conversationUri));
        } else {
            // Folder type is converted to a mailbox type before choosing the real-mailbox clause.
            folderType = com.email.sdk.api.Folder2.typeFromMailboxType(folder.type);
            sb.append(genRealMailboxCondition(folder.id, folderType, localAccountKey,
                    isRemoteSupport));
        }
        return sb.toString();
    }

    private static String genCombinedInboxCondition() {
        StringBuilder sb = new StringBuilder();
        // Produces " AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0 OR type=1 OR
        // type=5)".
        sb.append("").append(" AND ").append("mailboxKey");
        sb.append(" IN (SELECT _id FROM Mailbox").append(" WHERE ");
        sb.append("type=0");
        sb.append(" OR ").append("type=1");
        sb.append(" OR ").append("type=5" + ")");
        return sb.toString();
    }

    private static String genVirtualMailboxCondition(String condition) {
        StringBuilder sb = new StringBuilder();
        sb.append("(").append(condition).append(")");
        // The condition is inserted as raw SQL, giving " AND Message._id IN (<condition>)", so it
        // must be a subquery or id list.
        return " AND " + "Message" + "._id IN " + sb;
    }

    private static String genRealMailboxCondition(long folderId, int mailboxType,
            long localAccountId, boolean isRemoteSupport) {
        StringBuilder sb = new StringBuilder();
        switch (mailboxType) {
            // Types 0 and 1 match mailboxKey equal to the folder id or to localAccountId; without
            // remote support, rows with a localMailboxKey are excluded.
            case 0:
            case 1:
                sb.append(" And (mailboxKey= " + folderId + " OR mailboxKey = " + localAccountId
                        + ")");
                if (!isRemoteSupport) {
                    sb.append(" And localMailboxKey is null ");
                }
                break;
            // Type 32 matches when the folder id is among the values split out of localMailboxKey,
            // or mailboxKey equals localAccountId.
            case 32:
                sb.append(" And  ( '" + folderId + "' IN("
                        + DBHelper.splitArrayStringToRows("localMailboxKey") + ") OR mailboxKey = "
                        + localAccountId + " ) ");
                break;
            default:
                // Every other type matches only this folder, and only rows without a
                // localMailboxKey.
                sb.append(" And mailboxKey= " + folderId + " And localMailboxKey is null ");
                break;
        }

        return sb.toString();
    }

}
