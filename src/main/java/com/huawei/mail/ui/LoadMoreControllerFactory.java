package com.huawei.mail.ui;

import android.content.Context;

import com.android.email.browse.ConversationMessage;

/**
 * a factory for creating a loadMoreController based on account protocol
 */
public class LoadMoreControllerFactory {
    /**
     * factory method
     * @param context the context
     * @param cm the ConversationMessage
     * @param protocol the protocol: imap or pop3 or exchange
     * @return null if unsupported protocol, else get derived class
     */
    public static AbstractLoadMoreController createLoadMoreController(
            final Context context, final ConversationMessage cm, final String protocol) {
        AbstractLoadMoreController absController = null;
        // Only "pop3" gets a controller. "imap", "exchange", any other value and null all return
        // null, so callers must check the result.
        if ("pop3".equals(protocol)) {
            absController = new PopLoadMoreController(context, cm);
        }
        return absController;
    }
}
