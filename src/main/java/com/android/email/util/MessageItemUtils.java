/*
 * Formats counts for display, capping messages at "999+" and conversations at "99+": 1000 gives
 * "999+", 999 gives "999", and negative values print unchanged.
 */
package com.android.email.util;

public class MessageItemUtils {
    private static final String MAX_MESSAGES_COUNT_STRING = "999+";
    private static final String MAX_CONVERSATIONS_COUNT_STRING = "99+";
    private static final int MAX_MESSAGES_COUNT = 999;
    private static final int MAX_CONVERSATIONS_COUNT = 99;

    public static final String getMessagesCount(int numMessages) {
        return numMessages > MAX_MESSAGES_COUNT ? MAX_MESSAGES_COUNT_STRING : Integer
            .toString(numMessages);
    }

    public static final String getConversationsCount(int numConversations) {
        return numConversations > MAX_CONVERSATIONS_COUNT ? MAX_CONVERSATIONS_COUNT_STRING :
            Integer.toString(numConversations);
    }
}
