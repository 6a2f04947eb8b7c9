package com.android.email.activity;

/**
 * The Meizu account selection's mailbox tabs (TabMailboxAdapter): a mailbox as a tab shows it, and the unread counts
 * of the account pane ({@link AccountSelectionSlideView.UnreadData}) put on it.
 */
public final class AccountSelectionManager {

    private AccountSelectionManager() {
    }

    /** A mailbox of the tabs: its id, account, name, type and unread count. */
    public static class MailBoxEntity {
        public long id;
        public long accountId;
        public String mailboxName;
        public int type;
        public int unreadCount;
    }

    /** The mailbox takes its unread count from the counts (none when they hold none for it). */
    public static void applyUnreadCount(MailBoxEntity mailbox, AccountSelectionSlideView.UnreadData data) {
        mailbox.unreadCount = data.getUnreadCount(mailbox.id);
    }
}
