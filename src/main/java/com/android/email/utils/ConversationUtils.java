/*
 * Builds conversation-list query URIs, runs the queries and wraps the cursors with folder data. It
 * also starts background undo work and opens a folder picker for a set of conversations.
 * queryConversations builds the URI and passes it to getConversationCursor. For undo, scheduleUndo
 * submits a job to the thread pool that runs the undo query and discards the cursor, then sends a
 * local broadcast when the job completes.
 */
package com.android.email.utils;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.widget.Toast;

import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.email.R;
import com.android.email.provider.GeneralConversationCursor;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;
import com.android.email.threadpool.Future;
import com.android.email.threadpool.ThreadPool;
import com.android.email.ui.FolderSelectionManager;
import com.android.emailcommon.provider.EmailContent;

import java.util.Collection;

public class ConversationUtils {

    /**
     * The query string is added both as a path segment and as the messageId parameter. For
     * example, filterType 2 with limit 50 adds includeSent=1 (only when
     * ConversationFilterUtil.isFilterOne is false) and limit=50.
     */
    @VisibleForTesting
    static Uri buildConversationUri(String uriString, int filterType, String accountKey, String folderId, int limit) {
        Uri uri = EmailContent.CONVERSATION_URI;
        Uri.Builder builder = uri.buildUpon();
        builder.appendPath(uriString);
        builder.appendQueryParameter("messageId", uriString);
        builder.appendQueryParameter("accountKey", accountKey);
        builder.appendQueryParameter("folderId", folderId);
        if (filterType == 2 && !ConversationFilterUtil.isFilterOne()) {
            builder.appendQueryParameter("includeSent", "1");
        }
        // A limit of zero or less adds no limit parameter at all.
        if (limit > 0) {
            String stringValue = Converter.toStringValue(limit);
            builder.appendQueryParameter("limit", stringValue);
        }
        return builder.build();
    }

    /**
     * sourceId must be non-null, since it is checked with isDigitsOnly and may be parsed as a
     * long.
     */
    public static Cursor getConversationCursor(Uri baseUri, String sourceId) {
        // A folder map is loaded only when sourceId is all digits and can be read as an account
        // id; otherwise the wrapper gets null.
        LongSparseArray<Folder> folderMap = TextUtils.isDigitsOnly(sourceId)
                ? Utils.getFoldersByAccount(Long.parseLong(sourceId)) : null;
        Cursor cursor = ResourcesUtils.getContentResolver().query(baseUri, UIProvider.CONVERSATION_PROJECTION, null, null, null);
        // A null cursor from the resolver is returned as null unwrapped, so callers must check for
        // null.
        if (cursor == null) {
            return null;
        }
        GeneralConversationCursor generalConversationCursor = new GeneralConversationCursor(cursor);
        // Attaches the account's folders, keyed by long id, to the wrapping cursor.
        generalConversationCursor.setFolders(folderMap);
        return generalConversationCursor;
    }


    public static Cursor queryConversations(String virtualMailbox, int filterType, String folderId, String accountKey, int limit) {
        Uri conversationUri = buildConversationUri(virtualMailbox, filterType, accountKey, folderId, limit);
        // accountKey is used twice: once as a URI parameter and once as the source id for the
        // folder lookup.
        return getConversationCursor(conversationUri, accountKey);
    }

    /**
     * Runs the undo query only for its side effect in the provider; the cursor is closed at once
     * and the Void job returns null.
     */
    private static Void prefetchConversation(Uri data, ThreadPool.JobContext jobContext) {
        Cursor cursor = ResourcesUtils.getContentResolver().query(data, UIProvider.UNDO_PROJECTION, null, null, null);
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    private static void sendUndoCompletedBroadcast(Future<Void> unused) {
        LogUtils.debug("ConversationUtils", "send ACTION_CONVERSATION_UNDO_COMPLETED");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ResourcesUtils.getApplicationContext());
        // Because this is a LocalBroadcastManager broadcast, only receivers registered in this app
        // process get it.
        broadcastManager.sendBroadcast(new Intent("com.android.email.action.UNDO_COMPLETED"));
    }

    public static FolderSelectionManager createFolderSelectionManager(Account account, Folder folder, Collection<Conversation> conversations, Fragment parent, FolderSelectionManager.SelectFolderManagerListener selectFolderManagerListener, int type) {
        // When the folder has this capability, every conversation must share one account URI, and
        // the account argument is replaced by the one looked up from that URI.
        if (folder != null && folder.supportsCapability(4096)) {
            Uri accountUri = null;
            for (Conversation conversation : conversations) {
                if (accountUri == null) {
                    accountUri = conversation.accountUri;
                } else if (!accountUri.equals(conversation.accountUri)) {
                    // Mixed accounts show a long toast and return null without opening the picker,
                    // so callers must handle null.
                    Toast.makeText(ResourcesUtils.getApplicationContext(), R.string.cant_move_or_change_labels, Toast.LENGTH_LONG).show();
                    return null;
                }
            }
            account = MailAppProvider.getAccountFromAccountUri(accountUri);
        }
        // The dialog is shown right away on the parent fragment's activity; requireActivity throws
        // if the fragment is not attached.
        FolderSelectionManager folderSelectionDialog = new FolderSelectionManager(account, conversations, true, folder, true, selectFolderManagerListener, type);
        folderSelectionDialog.show(parent.requireActivity());
        return folderSelectionDialog;
    }

    /**
     * A null URI is ignored, so no job is queued and no broadcast is sent.
     */
    public static void scheduleUndo(final Uri undoUri) {
        if (undoUri == null) {
            return;
        }
        // The first lambda runs on a pool thread; the second runs when it finishes and sends the
        // completion broadcast.
        ThreadPool.getInstance().submit(jobContext -> ConversationUtils.prefetchConversation(undoUri, jobContext),
                future -> ConversationUtils.sendUndoCompletedBroadcast(future), "ConversationCursor-undo", false);
    }
}
