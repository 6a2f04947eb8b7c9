/*
 * Loads a fixed set of messages by id. It reuses the list loader's machinery but replaces its
 * query with a plain id lookup on the message table, using the basic projection.
 */
package com.android.email.activity;

import android.content.Context;

import com.android.email.MessageListContext;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;

public class MessageViewLoader extends MessagesAdapter.MessagesLoader {

    private long[] messageIds;
    public MessageViewLoader(Context c, MessageListContext listContext, long[] ids) {
        super(c, listContext, false, -1);
        this.messageIds = ids;
    }

    public static MessageViewLoader create(Context context, MessageListContext listContext, long[] messageIds) {
        return new MessageViewLoader(context, listContext, messageIds);
    }

    /**
     * Returns false, with no query, when the list context's account no longer exists. Otherwise it
     * builds an inline id list: ids {5, 9} give "_id IN (5,9)", while null or empty ids give "_id
     * IN ()", which matches no rows.
     */
    @Override
    protected boolean buildQuery() {
        final Account account = Account.restoreAccountWithId(getContext(), accountKey);
        if (account == null) {
            return false;
        }
        setUri(EmailContent.Message.CONTENT_URI);
        setProjection(PROJECTION_BASIC);
        setSelectionArgs(null);
        final StringBuilder selection = new StringBuilder();
        selection.append("_id IN ");
        selection.append('(');
        if (messageIds != null) {
            for (int i = 0; i < messageIds.length; i++) {
                if (i > 0) {
                    selection.append(',');
                }
                selection.append(messageIds[i]);
            }
        }
        selection.append(')');
        setSelection(selection.toString());
        return true;
    }
}
