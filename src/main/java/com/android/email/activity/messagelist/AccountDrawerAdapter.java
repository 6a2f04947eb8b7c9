package com.android.email.activity.messagelist;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The drawer's list: each account, and under an expanded account its visible mailboxes with their unread counts.
 * The loader reads the rows; a tap on an account row opens or closes it (the current account starts open).
 */
public class AccountDrawerAdapter extends BaseAdapter {
    private static final String[] COLUMNS = {"_id", "accountId", "mailboxId", "isAccount", "name", "unread"};

    private final Activity mActivity;
    private final FolderWatcher mFolderWatcher;
    private final Set<Long> mExpandedAccounts = new HashSet<>();
    private final List<Object[]> mRows = new ArrayList<>();
    private final List<Object[]> mShown = new ArrayList<>();
    private int mListViewWidth;

    public AccountDrawerAdapter(Activity activity, FolderWatcher folderWatcher) {
        mActivity = activity;
        mFolderWatcher = folderWatcher;
        mExpandedAccounts.add(folderWatcher.getAccountId());
    }

    /** The loader of the drawer's rows for the account and mailbox shown. */
    public static AccountDrawerLoader createLoader(Context context, long accountId, long mailboxId) {
        return new AccountDrawerLoader(context, accountId, mailboxId);
    }

    /** Takes the loaded rows; the cursor is read at once and closed. */
    public void swapCursor(Cursor cursor) {
        mRows.clear();
        while (cursor.moveToNext()) {
            mRows.add(new Object[] {cursor.getLong(1), cursor.getLong(2), cursor.getInt(3) == 1,
                    cursor.getString(4), cursor.getInt(5)});
        }
        cursor.close();
        refreshShown();
    }

    private void refreshShown() {
        mShown.clear();
        for (Object[] row : mRows) {
            if ((Boolean) row[2] || mExpandedAccounts.contains((Long) row[0])) {
                mShown.add(row);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isAccount(int position) {
        return position >= 0 && position < mShown.size() && (Boolean) mShown.get(position)[2];
    }

    /** The row's mailbox, -1 on an account row or past the end. */
    public long getMailboxId(int position) {
        return position >= 0 && position < mShown.size() && !isAccount(position) ? (Long) mShown.get(position)[1] : -1;
    }

    public long getAccountId(int position) {
        return position >= 0 && position < mShown.size() ? (Long) mShown.get(position)[0] : -1;
    }

    /** Opens the account's mailboxes or closes them; true when they are now shown. */
    public boolean updateArrow(Context context, long accountId) {
        boolean expanded = mExpandedAccounts.add(accountId) || !mExpandedAccounts.remove(accountId);
        refreshShown();
        return expanded;
    }

    /** The drawer has no filter row (the program has no filter folders): nothing to toggle. */
    public void updateFilterState() {
    }

    /** The drawer has no priority-senders row. */
    public int getProiritySenderPosition() {
        return android.widget.ListView.INVALID_POSITION;
    }

    /** A pinch over the drawer: spreading opens every account, pinching closes them. */
    public void expandOrShinkListItemAll(Context context, int expandFactor, int shrinkFactor, int unused) {
        if (expandFactor == shrinkFactor) {
            return;
        }
        mExpandedAccounts.clear();
        if (expandFactor > shrinkFactor) {
            for (Object[] row : mRows) {
                mExpandedAccounts.add((Long) row[0]);
            }
        }
        refreshShown();
    }

    public void setListViewWidth(int width) {
        mListViewWidth = width;
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public Object getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return isAccount(position) ? getAccountId(position) : getMailboxId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(mActivity)
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        Object[] row = mShown.get(position);
        int unread = (Integer) row[4];
        TextView text = view.findViewById(android.R.id.text1);
        text.setText(unread > 0 ? row[3] + "  " + unread : String.valueOf(row[3]));
        text.setTypeface(null, isAccount(position) ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        view.setActivated(!isAccount(position) && getMailboxId(position) == mFolderWatcher.getMailboxId());
        return view;
    }

    /** Reads the accounts and their visible mailboxes, with the mailboxes' unread counts. */
    public static class AccountDrawerLoader extends AsyncTaskLoader<Cursor> {
        private long mAccountId;
        private long mMailboxId;

        AccountDrawerLoader(Context context, long accountId, long mailboxId) {
            super(context);
            mAccountId = accountId;
            mMailboxId = mailboxId;
        }

        /** Points the loader at the account and mailbox now shown. */
        public void changeInfo(long accountId, long mailboxId) {
            mAccountId = accountId;
            mMailboxId = mailboxId;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public Cursor loadInBackground() {
            MatrixCursor rows = new MatrixCursor(COLUMNS);
            Context context = getContext();
            Cursor accounts = context.getContentResolver().query(Account.CONTENT_URI,
                    new String[] {EmailContent.RECORD_ID, Account.DISPLAY_NAME}, null, null, null);
            if (accounts == null) {
                return rows;
            }
            try {
                while (accounts.moveToNext()) {
                    long accountId = accounts.getLong(0);
                    rows.addRow(new Object[] {rows.getCount(), accountId, -1L, 1, accounts.getString(1), 0});
                    Cursor boxes = context.getContentResolver().query(Mailbox.CONTENT_URI,
                            new String[] {EmailContent.RECORD_ID, Mailbox.DISPLAY_NAME},
                            Mailbox.ACCOUNT_KEY + "=? AND " + Mailbox.FLAG_VISIBLE + "=1",
                            new String[] {Long.toString(accountId)}, Mailbox.TYPE);
                    if (boxes == null) {
                        continue;
                    }
                    try {
                        while (boxes.moveToNext()) {
                            long mailboxId = boxes.getLong(0);
                            rows.addRow(new Object[] {rows.getCount(), accountId, mailboxId, 0, boxes.getString(1),
                                    EmailContent.Message.getUnreadCount(context, mailboxId)});
                        }
                    } finally {
                        boxes.close();
                    }
                }
            } finally {
                accounts.close();
            }
            return rows;
        }
    }
}
