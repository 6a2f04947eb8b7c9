package j5;

import com.email.sdk.api.ChatMessage;
import com.email.sdk.api.Folder2;
import com.email.sdk.customUtil.sdk.ContentValues2;
import com.email.sdk.provider.EmailProvider;

import java.util.List;

/**
 * The chat screen's queries on the SDK provider's message rows, named under its truncated package
 * as its caller imports it.
 */
public class ChatQueryHelper {

    /**
     * The filter of a chat's messages (the provider adds the chat key): the account's messages of
     * the merged conversations, from the chat's folder and the sent box unless the chat was opened
     * from a virtual folder, which holds messages of any folder. Ids are taken as numbers only.
     */
    public static String buildChatQuery(String mergeIds, Folder2 folder, long accountId, long sendBoxId,
                                        boolean fromVirtualFolder) {
        StringBuilder where = new StringBuilder("Message.accountKey=").append(accountId);
        StringBuilder ids = new StringBuilder();
        if (mergeIds != null) {
            for (String id : mergeIds.split(",")) {
                try {
                    long value = Long.parseLong(id.trim());
                    ids.append(ids.length() == 0 ? "" : ",").append(value);
                } catch (NumberFormatException e) {
                    // not an id: left out
                }
            }
        }
        if (ids.length() > 0) {
            where.append(" AND Message.conversationId IN (").append(ids).append(')');
        }
        if (!fromVirtualFolder && folder != null) {
            where.append(" AND Message.mailboxKey IN (").append(folder.getId()).append(',').append(sendBoxId).append(')');
        }
        return where.toString();
    }

    /** Marks the messages seen and read in the provider (their rows, one update each). */
    public static void markMessagesRead(List<ChatMessage> messages) {
        for (ChatMessage message : messages) {
            ContentValues2 values = new ContentValues2();
            values.putBoolean("flagSeen", true);
            values.putBoolean("flagRead", true);
            EmailProvider.Companion.getInstance().update(
                    EmailProvider.Companion.getUri("message", message.getConversationId()), values, null, null);
        }
    }
}
