package com.android.email.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.email.MessageListContext;
import com.android.email.EmailApplication;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.ConversationUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class for creating accessors on values used by the conversation view model.
 */
public class ConversationHelper {

    /**
     * Updates the conversation hash of a message if they are missing. This is used to convert
     * existing messages except if the hash is already present.
     * @param accountId the account id of the hash.
     * @param values the message.
     */
    public static final void updateConversationHash(Long accountId, ContentValues values) {
        // Only values that carry a subject get a hash. An existing non-empty hash is kept, so
        // repeated calls never recompute it.
        if (values != null && values.containsKey("subject") &&
                !hasConversationHash(values)) {

            values.put("conversationHash",
                ConversationUtils.computeHash(accountId, values.getAsString("subject")));
        }
    }

    /**
     * A key that is present but holds null or an empty string counts as missing, so that value is
     * overwritten with a computed hash.
     */
    private static boolean hasConversationHash(ContentValues values) {
        return values.containsKey("conversationHash") &&
            !TextUtils.isEmpty(values.getAsString("conversationHash"));
    }

    /**
     * Retrieves the messages of a conversation from the message content uri.
     * @param context
     * @param projection the projection to be returned.
     * @param conversationHash the conversationHash to be fetched.
     * @param messageOriginMailboxKey the original id where the original message was picked from.
     * @param sortOrder the sortOrder for the query.
     * @return the messages of the conversation.
     */
    public static final Cursor getConversationMessages(Context context, String[] projection,
            String conversationHash, long messageOriginMailboxKey, String sortOrder) {
        // Queries the message content uri and does not restrict results to the current mailbox.
        return getConversationMessages(EmailContent.Message.CONTENT_URI, context, projection, conversationHash,
                messageOriginMailboxKey, sortOrder, false);
    }

    /**
     * Retrieves the messages of a conversation from the given uri.
     * @param conversationUri the uri to fetch the messages from.
     * @param context
     * @param projection the projection to be returned.
     * @param conversationHash the conversationHash to be fetched.
     * @param messageOriginMailboxKey the original id where the original message was picked from.
     * @param sortOrder the sortOrder for the query.
     * @return the messages of the conversation.
     */
    public static final Cursor getConversationMessages(Uri conversationUri,
            Context context, String[] projection, String conversationHash,
            long messageOriginMailboxKey, String sortOrder) {
        // Same as the full overload with currentMailboxOnly set to false.
        return getConversationMessages(conversationUri, context, projection, conversationHash,
                messageOriginMailboxKey, sortOrder, false);
    }

    /**
     * Retrieves the messages of a conversation from the message content uri.
     * @param context
     * @param projection the projection to be returned.
     * @param conversationHash the conversationHash to be fetched.
     * @param messageOriginMailboxKey the original id where the original message was picked from.
     * @param sortOrder the sortOrder for the query.
     * @param currentMailboxOnly only return message in the current mailbox.
     * @return the messages of the conversation.
     */
    public static final Cursor getConversationMessages(Context context, String[] projection,
            String conversationHash, long messageOriginMailboxKey,
            String sortOrder, boolean currentMailboxOnly) {
        return getConversationMessages(EmailContent.Message.CONTENT_URI, context, projection,
            conversationHash, messageOriginMailboxKey, sortOrder, currentMailboxOnly);
    }

    /**
     * Retrieves the messages of a conversation from the given uri.
     * @param conversationUri the uri to fetch the messages from.
     * @param context
     * @param projection the projection to be returned.
     * @param conversationHash the conversationHash to be fetched.
     * @param messageOriginMailboxKey the original id where the original message was picked from.
     * @param sortOrder the sortOrder for the query.
     * @param currentMailboxOnly only return message in the current mailbox.
     * @return the messages of the conversation.
     */
    public static final Cursor getConversationMessages(Uri conversationUri, Context context,
            String[] projection, String conversationHash, long messageOriginMailboxKey,
            String sortOrder, boolean currentMailboxOnly) {
        // The hash, and the mailbox when only it counts, are bound as selection arguments rather
        // than written into the SQL text.
        return context.getContentResolver().query(conversationUri, projection,
            EmailContent.Conversation.getConversationMessagesSelection(context, messageOriginMailboxKey,
                    currentMailboxOnly),
            currentMailboxOnly ? new String[]{conversationHash, Long.toString(messageOriginMailboxKey)}
                    : new String[]{conversationHash}, sortOrder);
    }

    /**
     * Checks if the message list context is supported in the new model or not.
     * @param context application context.
     * @param listContext the listContext for the mailbox in question.
     * @return true if the mailbox is supported, false otherwise.
     */
    public static final boolean isSupported(Context context, MessageListContext listContext) {
        // A null list context is reported as unsupported instead of throwing.
        return listContext == null ? false : isSupported(context, listContext.getMailboxId());
    }

    /**
     * Checks if the mailbox is supported in the new model or not.
     * @param context application context.
     * @param mailboxId the id of the mailbox in question.
     * @return true if the mailbox is supported, false otherwise.
     */
    public static final boolean isSupported(Context context, long mailboxId) {
        // The group-by-subject setting comes first, so with it off every mailbox is unsupported,
        // including the combined view.
        if (!EmailApplication.getInstance().isAggregationMode()) {
            return false;
        }
        // -2 has no mailbox row. It is the same id EmailProviderWidgetUtils gives the "all
        // inboxes" row.
        if (mailboxId == -2L) {
            // Always return true for combined view since its supported but there is no actual
            // mailbox with that id.
            return true;
        }
        // The type lookup is reached only for ids other than -2.
        int type = Mailbox.getMailboxType(context, mailboxId);
        return isSupported(type);
    }

    /**
     * Checks if the mailbox type is supported in the conversation.
     * @param mailboxType to use.
     * @return if true, the list is supported.
     */
    public static final boolean isSupported(int mailboxType) {
        // Mailbox types the conversation view does not support
        switch (mailboxType) {
            // Only the listed types return false. Any other value, including an unknown type, is
            // treated as supported.
            case Mailbox.TYPE_DRAFTS:
            case Mailbox.TYPE_OUTBOX:
            case Mailbox.TYPE_SENT:
            case Mailbox.TYPE_TRASH:
            case 257:
                return false;
            default:
                return true;
        }
    }

    /**
     * Filters set and returns only message ids.
     * Message ids are identified as being greater than 0.
     * @param set to be filtered.
     * @return set without any conversation ids.
     */
    public static final long[] filterMessageIds(Set<Long> set) {
        // The first pass counts matches so the array is sized exactly. For example, {5, -3, 0, 7}
        // gives {5, 7}. Zero counts as neither kind of id. Result order follows set iteration. A
        // null element throws on unboxing.
        int cnt = 0;
        for (Long i : set) {
            if (i > 0) {
                cnt++;
            }
        }
        long[] ret = new long[cnt];
        int idx = 0;
        for (Long i : set) {
            if (i > 0) {
                ret[idx++] = i;
            }
        }
        return ret;
    }

    /**
     * Filters set and returns only message ids.
     * Message ids are identified as being greater than 0.
     * @param set to be filtered.
     * @return set without any conversation ids.
     */
    public static final long[] filterMessageIds(long[] set) {
        // Going through a set drops repeated ids, so {4, 4, -1} gives {4}. A null array yields an
        // empty result.
        Set<Long> longSet = new HashSet<Long>();
        if (set != null) {
            for (long l : set) {
                longSet.add(l);
            }
        }
        return filterMessageIds(longSet);
    }

    /**
     * Filters set and returns only conversation ids.
     * Conversation ids are identified as being smaller than 0.
     * @param set to be filtered.
     * @return set without any message ids.
     */
    public static final long[] filterConversationIds(Set<Long> set) {
        // Mirrors filterMessageIds. Zero is excluded here too, so an id of 0 appears in neither
        // result.
        int cnt = 0;
        for (Long i : set) {
            if (i < 0) {
                cnt++;
            }
        }
        long[] ret = new long[cnt];
        int idx = 0;
        for (Long i : set) {
            if (i < 0) {
                ret[idx++] = i;
            }
        }
        return ret;
    }
}
