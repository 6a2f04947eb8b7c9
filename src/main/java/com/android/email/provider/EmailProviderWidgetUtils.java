/*
 * Builds the inbox list cursor for the widget. It joins Mailbox with Account to read each visible
 * inbox, turns each result row into a widget row through createRow, and places special rows ahead
 * of the account rows. getInboxes is the entry point. createRow and the two detailUri helpers
 * shape each row's ids, names, counts and URIs. The returned MergeCursor yields the VIP row, then
 * the combined row if present, then one row per inbox. It is null when the query returns no rows.
 */
package com.android.email.provider;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.android.email.R;
import com.android.emailcommon.provider.BaseEmailContent;
import com.android.emailcommon.utility.IntentUtilities;

/**
 * Utilities for returning values from {@link EmailProvider} related to the Widgets.
 */
public class EmailProviderWidgetUtils {
    /** SQL condition selecting visible inboxes, excluding accounts with the 262144 flag set. */
    private static final String VISIBLE_INBOX_SELECTION =
        "type=0"
        + " AND flagVisible=1"
        + " AND Account.flags"
            + " & 262144=0"; /* exclusions */

    /** Inboxes ordered by account display name. */
    private static final String MAILBOX_ORDER_BY = "Account.displayName"
            + " COLLATE LOCALIZED ASC";

    /**
     * Result columns for inboxes view projection.
     */
    protected interface MailboxProjectionPositions {
        /**
         * These indexes follow the order of MAILBOX_AND_ACCOUNT_PROJECTION, so reordering either
         * one breaks the column reads in getInboxes.
         */
        public static final int ID = 0;
        public static final int DISPLAY_NAME = 1;
        public static final int UNREAD_COUNT = 2;
        public static final int ACCOUNT_KEY = 3;
        public static final int ACCOUNT_DISPLAY_NAME = 4;
        public static final int ACCOUNT_EMAIL_ADDRESS = 5;
    }

    /**
     * The join puts account name and address next to each mailbox. Both tables have _id and
     * displayName columns, which is why the projection qualifies each column with its table name.
     */
    private static final String MAILBOX_AND_ACCOUNT_TABLES = "Mailbox"
        + " LEFT OUTER JOIN Account ON "
        + "Mailbox.accountKey="
        + "Account._id";

    private static final String[] MAILBOX_AND_ACCOUNT_PROJECTION = {
        "Mailbox._id",
        "Mailbox.displayName",
        "Mailbox.unreadCount",
        "Mailbox.accountKey",
        "Account.displayName",
        "Account.emailAddress"
    };

    /**
     * Returns the visible inboxes of all accounts, preceded by the VIP inbox and, for two or
     * more accounts, the combined inbox.
     */
    public static Cursor getInboxes(Context context, SQLiteDatabase db) {
            // Cursor of accounts / inboxes
            Cursor c = null;

            // The query runs directly on the database with a constant selection, so it passes no
            // selection arguments, and sorts by account display name.
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(MAILBOX_AND_ACCOUNT_TABLES);
            c = qb.query(db, MAILBOX_AND_ACCOUNT_PROJECTION, VISIBLE_INBOX_SELECTION, null,
                    null, null, MAILBOX_ORDER_BY);

            // Stays null unless the query returned at least one row, so callers get null rather
            // than an empty cursor in that case.
            Cursor inboxesCursor = null;
            try {
                if (c != null && (c.getCount() > 0)) {
                    // Create a cursor to represent the inbox of each account
                    MatrixCursor accountsCursor =
                            new MatrixCursor(BaseEmailContent.WIDGET_INBOX_PROJECTION);
                    // These variables are used to create an "All Inboxes" row, which shows unread
                    // count across all accounts
                    int numAccounts = 0;
                    // Sum of every inbox's unread count, used only for the combined row. For
                    // example, inboxes with 3 and 5 unread give 8.
                    int totalUnreadCount = 0;

                    while (c.moveToNext()) {
                        // Counts inbox rows returned by the query. The combined row below is added
                        // only when this count exceeds one.
                        numAccounts++;

                        int unreadCount = c.getInt(MailboxProjectionPositions.UNREAD_COUNT);
                        totalUnreadCount += unreadCount;
                        long mailboxId = c.getLong(MailboxProjectionPositions.ID);

                        // Each inbox row gets message and conversation detail URIs that end in the
                        // mailbox id. The account email address goes in the last column.
                        Object[] rowValues =
                                createRow(context,
                                        mailboxId,
                                        c.getString(MailboxProjectionPositions.DISPLAY_NAME),
                                        c.getLong(MailboxProjectionPositions.ACCOUNT_KEY),
                                        c.getString(MailboxProjectionPositions
                                                .ACCOUNT_DISPLAY_NAME),
                                        unreadCount,
                                        detailUri("message/view",
                                                mailboxId),
                                        detailUri("conversation/view",
                                                mailboxId),
                                        c.getString(MailboxProjectionPositions
                                                .ACCOUNT_EMAIL_ADDRESS));
                        accountsCursor.addRow(rowValues);
                    }

                    // VIP inbox and, if present, the "all inboxes" row
                    MatrixCursor specialInboxesCursor =
                            new MatrixCursor(BaseEmailContent.WIDGET_INBOX_PROJECTION);
                    // The VIP row is added whenever at least one inbox exists. It has a fixed
                    // mailbox id of -7, a fixed account id, an unread count of 0, no address, and
                    // detail URIs without an appended id.
                    specialInboxesCursor.addRow(createRow(context,
                            -7L,
                            context.getString(R.string.vip_inbox),
                            1152921504606846977L,
                            context.getString(R.string.vip_inbox),
                            0,
                            detailUri("message/vip_view"),
                            detailUri("conversation/vip_view"),
                            null));

                    // If there are two or more accounts, create the "all inboxes" row
                    if (numAccounts > 1) {
                        String displayName =
                                context.getString(R.string.account_name_display_all);
                        // The combined row uses mailbox id -2, which
                        // ConversationHelper.isSupported treats as the combined view. It carries
                        // the unread total across all inboxes.
                        Object[] rowValues =
                                createRow(context,
                                        -2L,
                                        displayName,
                                        1152921504606846976L,
                                        displayName,
                                        totalUnreadCount,
                                        detailUri("message/combined_view"),
                                        detailUri("conversation/combined_view"),
                                        null);
                        // This row is added after the VIP row, so the VIP row always comes first
                        // in the merged cursor.
                        specialInboxesCursor.addRow(rowValues);
                    }

                    // Build a merged cursor from the separate cursors
                    inboxesCursor = new MergeCursor(
                            new Cursor[] {
                                    specialInboxesCursor,
                                    accountsCursor });
                }
            } finally {
                // Closes the query cursor on every path, including exceptions. The returned cursor
                // is built only from values already read out of c.
                if (c != null) {
                    c.close();
                }
            }

            return inboxesCursor;
        }

    /**
     * Values are placed by position, so their order must match
     * BaseEmailContent.WIDGET_INBOX_PROJECTION. Both detail URIs must be non-null because toString
     * is called on them.
     */
    private static Object[] createRow(Context context, long mailboxId, String inboxFolderName,
            long accountId, String accountDisplayName, int unreadCount, Uri messageListDetailsUri,
            Uri conversationListDetailsUri, String senderAddress) {
        // The eighth value is an open-mailbox intent for this account and mailbox, tagged with the
        // hero widget source and serialized to a string with toUri(0).
        Object[] row = new Object[] {
                mailboxId,
                inboxFolderName,
                accountId,
                accountDisplayName,
                unreadCount,
                messageListDetailsUri.toString(),
                conversationListDetailsUri.toString(),
                IntentUtilities.createOpenMailboxIntent(context, accountId, mailboxId,
                        EmailMetricsLoggingHelper.Source.HERO_WIDGET.getString())
                        .toUri(0),
                senderAddress
        };
        return row;
    }

    /**
     * Appends the id as the last path segment. For example, message/view with id 12 gives the
     * content URI followed by /message/view/12.
     */
    private static Uri detailUri(String uriPath, long id) {
        return ContentUris.withAppendedId(detailUri(uriPath), id);
    }

    /**
     * Resolves the relative path against BaseEmailContent.CONTENT_URI.
     */
    private static Uri detailUri(String uriPath) {
        return Uri.withAppendedPath(BaseEmailContent.CONTENT_URI, uriPath);
    }

}
