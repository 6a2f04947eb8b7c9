package com.android.email.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.email.activity.setup.AccountSettings;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;

/**
 * The Meizu main screen's account pane (written from UIController, which puts it over the list under the tag
 * "-100"): the accounts, name and address. A tap picks the account (accountId) and goes back, and the controller
 * then opens it; in edit mode a tap opens the account's settings instead.
 */
public class AccountSelectionFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String ARG_ACCOUNT_ID = "accountId";
    private static final String[] PROJECTION =
            {EmailContent.RECORD_ID, Account.DISPLAY_NAME, Account.EMAIL_ADDRESS};

    /** The account the pane was opened for, then the one picked. */
    public long accountId = -1L;
    private boolean editMode;
    private SimpleCursorAdapter adapter;

    public static AccountSelectionFragment newInstance(long accountId) {
        AccountSelectionFragment fragment = new AccountSelectionFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ACCOUNT_ID, accountId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountId = requireArguments().getLong(ARG_ACCOUNT_ID, -1L);
        adapter = new SimpleCursorAdapter(requireContext(), android.R.layout.simple_list_item_2, null,
                new String[]{Account.DISPLAY_NAME, Account.EMAIL_ADDRESS},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(adapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        if (editMode) {
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(position);
            AccountSettings.start(requireActivity(), id, cursor.getString(1));
            return;
        }
        accountId = id;
        requireActivity().onBackPressed();
    }

    /** The back key leaves the edit mode first; else the pane closes (the controller removes it). */
    public boolean onBackPressed() {
        if (editMode) {
            exitEditMode();
            return true;
        }
        return false;
    }

    public void enterEditMode() {
        editMode = true;
    }

    public void exitEditMode() {
        editMode = false;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(requireContext(), Account.CONTENT_URI, PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
