package com.android.email.activity;

import android.app.Activity;
import android.content.Intent;

import com.android.email.MessageListContext;
import com.android.emailcommon.utility.IntentUtilities;

/**
 * The Pantech message list opened from the message viewer (its "view list" command): the Samsung list screen
 * MessageListXL, at the viewer's mailbox with the viewed message selected.
 */
public class MessageListAtViewer extends MessageListXL {

    public static void actionHandleAccount(Activity fromActivity, long accountId, MessageListContext listContext,
            long messageId) {
        Intent i = IntentUtilities.createRestartAppIntent(fromActivity, MessageListAtViewer.class);
        i.putExtra("ACCOUNT_ID", accountId);
        i.putExtra("MAILBOX_ID", listContext.getMailboxId());
        i.putExtra("MESSAGE_ID", messageId);
        i.putExtra("OPEN_MODE", UIHandler.SELECT_MESSAGE_ON_INDICATORBAR);
        fromActivity.startActivity(i);
    }
}
