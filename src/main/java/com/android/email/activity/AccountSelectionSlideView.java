package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.view.MailboxHeader;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.MailContact;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Meizu account pane (written from AccountSelectionActivity and view.MailboxHeader): the combined boxes (VIP -4,
 * starred -5, to-do -6) and the accounts, each with its unread mail. A tap on a box or an account opens it in the
 * main screen's controller (MailboxController) and closes the pane.
 */
public class AccountSelectionSlideView extends LinearLayout {

    /** The unread counts, by combined box (-4, -5, -6) and by account id. */
    public static class UnreadData {
        private final Map<Long, Integer> counts = new HashMap<>();

        public int getUnreadCount(long id) {
            Integer count = counts.get(id);
            return count == null ? 0 : count;
        }
    }

    private Activity activity;
    private final EmailAsyncTask.Tracker tracker = new EmailAsyncTask.Tracker();

    public AccountSelectionSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    /** Reads the accounts and the unread counts off the main thread, then shows them. */
    public void loadAccounts() {
        final Context context = getContext().getApplicationContext();
        new EmailAsyncTask<Void, Void, List<Account>>(tracker) {
            private final UnreadData unreadData = new UnreadData();

            @Override
            protected List<Account> doInBackground(Void... params) {
                List<Account> accounts = new ArrayList<>();
                int vip = 0;
                try (Cursor cursor = context.getContentResolver().query(Account.CONTENT_URI,
                        Account.CONTENT_PROJECTION, null, null, null)) {
                    while (cursor != null && cursor.moveToNext()) {
                        Account account = new Account();
                        account.restore(cursor);
                        accounts.add(account);
                        long inbox = Mailbox.findMailboxOfType(context, account.mId, Mailbox.TYPE_INBOX);
                        unreadData.counts.put(account.mId, count(context, "mailboxKey=? AND flagRead=0",
                                String.valueOf(inbox)));
                        for (String address : MailContact.getVipAddresses(context, account.mId)) {
                            vip += count(context, "accountKey=? AND flagRead=0 AND fromList LIKE ?",
                                    String.valueOf(account.mId), "%" + address + "%");
                        }
                    }
                }
                unreadData.counts.put(-4L, vip);
                unreadData.counts.put(-5L, count(context, "flagRead=0 AND flagFavorite=1"));
                // The program keeps no to-do mark, so its to-do box (-6) counts none.
                return accounts;
            }

            @Override
            protected void onSuccess(List<Account> accounts) {
                showAccounts(accounts, unreadData);
            }
        }.executeParallel();
    }

    private static int count(Context context, String selection, String... args) {
        try (Cursor cursor = context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                EmailContent.ID_PROJECTION, selection, args, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private void showAccounts(List<Account> accounts, UnreadData unreadData) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        MailboxHeader header = (MailboxHeader) inflater.inflate(R.layout.mailbox_header, this, false);
        addView(header);
        header.updateUnreadCounts(unreadData);
        header.refreshSelection();
        header.setOnclickListener(v -> {
            MailboxController.INSTANCE.onMailboxSelected(MailboxController.INSTANCE.getCurrentAccountId(),
                    (Long) v.getTag(), true);
            close();
        });
        for (final Account account : accounts) {
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, this, false);
            int unread = unreadData.getUnreadCount(account.mId);
            row.setText(unread > 0 ? account.mEmailAddress + " (" + unread + ")" : account.mEmailAddress);
            row.setOnClickListener(v -> {
                MailboxController.INSTANCE.showMailbox(account.mId, true);
                close();
            });
            addView(row);
        }
    }

    private void close() {
        if (activity != null) {
            activity.finish();
        }
    }

    /** The pane goes: its pending load is dropped. */
    public void cleanup() {
        tracker.cancellAllInterrupt();
        activity = null;
    }
}
