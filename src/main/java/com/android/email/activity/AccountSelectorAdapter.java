package com.android.email.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;

/**
 * The accounts the Meizu compose screen may send from (written from MessageCompose, its sender choice): a row an
 * account, its address shown; its loader's cursor also knows the account the screen has now (CursorWithExtras).
 */
public class AccountSelectorAdapter extends CursorAdapter {

    private static final String[] PROJECTION =
            {EmailContent.RECORD_ID, Account.DISPLAY_NAME, Account.EMAIL_ADDRESS};

    /** The accounts, with the id of the one the screen has now. */
    public static class CursorWithExtras extends CursorWrapper {
        private final long currentAccountId;

        public CursorWithExtras(Cursor cursor, long currentAccountId) {
            super(cursor);
            this.currentAccountId = currentAccountId;
        }

        public long getCurrentAccountId() {
            return currentAccountId;
        }
    }

    /** The accounts (the mailbox is not used: a sender is an account). */
    public static Loader<Cursor> createLoader(Context context, final long accountId, long mailboxId) {
        return new CursorLoader(context, Account.CONTENT_URI, PROJECTION, null, null, null) {
            @Override
            public Cursor loadInBackground() {
                Cursor cursor = super.loadInBackground();
                return cursor == null ? null : new CursorWithExtras(cursor, accountId);
            }
        };
    }

    public AccountSelectorAdapter(Context context, boolean autoRequery) {
        super(context, null, autoRequery ? FLAG_AUTO_REQUERY : 0);
    }

    public long getAccountIdAt(int position) {
        Cursor cursor = getCursor();
        return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(0) : -1L;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(2));
    }
}
