package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/** Mailbox helpers of the Samsung sync services: the first inbox of a new account, parent keys. */
public class MailboxUtilities {

    /** The combined views (all inboxes, all unread, ...) have negative ids and no row. */
    public static boolean isVirtualMailbox(long mailboxId) {
        return mailboxId < 0;
    }

    /**
     * Whether the mailbox's list can search the account's server: a mailbox of an account whose protocol searches
     * (all but POP3), not a combined view. The list's filter narrows only what is shown.
     */
    public static boolean canSupportServerSearch(Context context, Account account,
            com.android.email.MessageListContext.MailboxFilter filter, long mailboxId) {
        return account != null && !isVirtualMailbox(mailboxId) && !"pop3".equals(account.getProtocol(context));
    }

    /**
     * Gives a new account its inbox before the first folder sync, so the account opens on it; the
     * folder sync later finds it by its server id. An account that has an inbox keeps it.
     */
    public static void createPlaceholderInboxForAccount(Context context, long accountId,
            boolean visible) {
        if (Mailbox.findMailboxOfType(context, accountId, Mailbox.TYPE_INBOX) != Mailbox.NO_MAILBOX) {
            return;
        }
        Mailbox inbox = Mailbox.newSystemMailbox(context, accountId, Mailbox.TYPE_INBOX, "INBOX");
        inbox.mFlagVisible = visible;
        inbox.save(context);
    }

    /**
     * Sets the parent key of each selected mailbox whose parent key is not set yet from its
     * parent server id: the id of the account's mailbox with that server id, or NO_MAILBOX for a
     * top-level one.
     */
    public static void fixupUninitializedParentKeys(Context context, String accountSelector) {
        String[] projection = {EmailContent.RECORD_ID, Mailbox.ACCOUNT_KEY, Mailbox.PARENT_SERVER_ID};
        try (Cursor c = context.getContentResolver().query(Mailbox.CONTENT_URI, projection,
                accountSelector + " AND " + Mailbox.PARENT_KEY + "=" + Mailbox.NO_MAILBOX, null,
                null)) {
            while (c != null && c.moveToNext()) {
                long parentKey = Mailbox.NO_MAILBOX;
                String parentServerId = c.getString(2);
                if (parentServerId != null) {
                    try (Cursor parent = context.getContentResolver().query(Mailbox.CONTENT_URI,
                            new String[] {EmailContent.RECORD_ID},
                            Mailbox.ACCOUNT_KEY + "=? AND " + Mailbox.SERVER_ID + "=?",
                            new String[] {Long.toString(c.getLong(1)), parentServerId}, null)) {
                        if (parent != null && parent.moveToFirst()) {
                            parentKey = parent.getLong(0);
                        }
                    }
                }
                if (parentKey != Mailbox.NO_MAILBOX) {
                    ContentValues values = new ContentValues();
                    values.put(Mailbox.PARENT_KEY, parentKey);
                    context.getContentResolver().update(Mailbox.CONTENT_URI, values,
                            EmailContent.RECORD_ID + "=?", new String[] {Long.toString(c.getLong(0))});
                }
            }
        }
    }
}
