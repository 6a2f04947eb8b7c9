package com.android.email.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;

/**
 * The Pantech account list opened from the message list (its "select accounts" command): the accounts by name; the
 * one the list showed is checked, and picking one opens its list.
 */
public class AccountFolderList extends ListActivity {
    private static final String EXTRA_ACCOUNT_ID = "ACCOUNT_ID";
    private static final String[] PROJECTION = {EmailContent.RECORD_ID, Account.DISPLAY_NAME, Account.EMAIL_ADDRESS};

    public static void actionShowAccountsByMessageList(Activity fromActivity, long accountId) {
        Intent i = new Intent(fromActivity, AccountFolderList.class);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        fromActivity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor cursor = getContentResolver().query(Account.CONTENT_URI, PROJECTION, null, null, null);
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_single_choice, cursor,
                new String[] {Account.DISPLAY_NAME}, new int[] {android.R.id.text1}, 0));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1);
        for (int position = 0; cursor != null && cursor.moveToPosition(position); position++) {
            if (cursor.getLong(0) == accountId) {
                getListView().setItemChecked(position, true);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        MessageListXL.actionOpenAccount(this, id);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
    }
}
