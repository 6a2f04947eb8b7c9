/*
 * Lists the mail accounts from a cursor and reports the tapped one to the hosting
 * MailboxSelectionActivity. Cursors arrive through updateAccounts, are stored in mCursor and
 * forwarded to a MailBoxSelectViewModel whose LiveData feeds the list adapter. A cursor given
 * before the view exists is pushed to the view model in onViewCreated. The adapter is built from
 * the first non-null cursor and afterwards swaps cursors in place. The stored cursor is closed in
 * onDestroy, except during a configuration change.
 */
package com.velberia.mail.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.android.email.R;
import com.android.email.providers.Account;
import com.norvavio.multiwindow.appwidget.MailBoxSelectViewModel;

import miuix.appcompat.app.ListFragment;

/**
 * Fragment hosted in {@link MailboxSelectionActivity} that lists the accounts
 * and passes the selected one back to the activity.
 */
public class MailBoxSelectionFragment extends ListFragment {

    private MailboxSelectionActivity mActivity;
    private MailBoxSelectViewModel mViewModel;
    private SimpleCursorAdapter mAdapter;
    private Cursor mCursor;
    private static final String ACCOUNT = "name";
    private static final String[] COLUMN_NAMES = {
            ACCOUNT
    };
    /**
     * Binds the "name" column to the row's text view, though getView overwrites that text with the
     * email address.
     */
    private final int[] VIEW_IDS = {R.id.mailbox_name};

    public static MailBoxSelectionFragment newInstance() {
        MailBoxSelectionFragment mailBoxSelectionFragment = new MailBoxSelectionFragment();
        return mailBoxSelectionFragment;
    }

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        setThemeRes(R.style.PlainUnifiedEmailTheme);
        // The host must be a MailboxSelectionActivity, or this cast throws.
        mActivity = (MailboxSelectionActivity) getActivity();
    }

    @Override
    public View onInflateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mailbox_selection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(MailBoxSelectViewModel.class);
        mViewModel.getAccountsLiveData().observe(getViewLifecycleOwner(), cursor -> {
            // A null first cursor leaves mAdapter null, so the next emission tries again to build
            // it.
            if (mAdapter == null) {
                initAdapter(cursor);
            } else {
                // swapCursor returns the previous cursor without closing it.
                mAdapter.swapCursor(cursor);
                mAdapter.notifyDataSetChanged();
            }
        });
        // Delivers a cursor that arrived before the view model existed.
        if (mCursor != null) {
            mViewModel.updateAccounts(mCursor);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cursor stays open because the view model may replay it to the next view. The
        // adapter is dropped, so the next onViewCreated builds a new one.
        mAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view model outlives a configuration change, so its cursor stays open then; it
        // closes that cursor itself when cleared. mCursor may be the same object.
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            return;
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }

    private void initAdapter(Cursor cursor) {
        if (cursor != null) {
            mAdapter = new SimpleCursorAdapter(mActivity, R.layout.mailbox_item, cursor,
                    COLUMN_NAMES, VIEW_IDS, 0) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    TextView title = v.findViewById(R.id.mailbox_name);
                    // getItem moves the adapter's cursor to this row, so the Account is read from
                    // that row.
                    Cursor c = (Cursor) getItem(position);
                    Account account = new Account(c);
                    title.setText(account.getEmailAddress());
                    return v;
                }
            };
            setListAdapter(mAdapter);
        }
    }

    public void updateAccounts(Cursor cursor) {
        // Kept even when the view model does not exist yet, so onViewCreated can forward it and
        // onDestroy can close it.
        mCursor = cursor;
        if (mViewModel != null) {
            mViewModel.updateAccounts(cursor);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mActivity != null) {
            SimpleCursorAdapter adapt = mAdapter;
            mActivity.selectAccount(new Account((Cursor) adapt.getItem(position)), false);
        }
    }
}
