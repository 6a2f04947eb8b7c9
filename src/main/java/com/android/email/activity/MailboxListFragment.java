package com.android.email.activity;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.widget.SimpleCursorAdapter;

import com.android.emailcommon.provider.Mailbox;

/**
 * The Samsung reading screen's mailbox list (its left pane), written from its callers (UIHandler, MessageListXL,
 * messagelist/NameInputDialog): the loaded account's mailboxes by name, from the provider.
 */
public class MailboxListFragment extends ListFragment {
    /** A request bundle's flag: the folder is renamed (its old name stands in the field). */
    public static final String REQUEST_BUNDLE_RENAME = "request_bundle_rename";

    private static final int LOADER_MAILBOXES = 1;
    private static final String[] PROJECTION = {Mailbox.RECORD_ID, Mailbox.DISPLAY_NAME};

    /** What the list tells its host. */
    public interface Callback {
        void doNothing();
    }

    /** Whether the list is alive (between its creation and its end). */
    public boolean mIsInLife;

    private long mAccountId = -1;
    private long mSelectedMailboxId = -1;
    private SimpleCursorAdapter mAdapter;

    /** The reading screen's form: the list tells its host nothing, and the folder watcher and action bar stay the host's. */
    public void setCallback(Callback callback, com.android.email.activity.messagelist.FolderWatcher folderWatcher,
            com.android.email.activity.messagelist.ActionBarManager actionBarManager) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsInLife = true;
    }

    @Override
    public void onDestroy() {
        mIsInLife = false;
        super.onDestroy();
    }

    /** Shows the account's mailboxes. */
    public void loadMailboxes(long accountId) {
        mAccountId = accountId;
        if (getActivity() == null) {
            return;
        }
        if (mAdapter == null) {
            mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                    new String[] {Mailbox.DISPLAY_NAME}, new int[] {android.R.id.text1}, 0);
            setListAdapter(mAdapter);
        }
        LoaderManager.getInstance(this).restartLoader(LOADER_MAILBOXES, null,
                new LoaderManager.LoaderCallbacks<Cursor>() {
                    @NonNull
                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        return new CursorLoader(getActivity(), Mailbox.CONTENT_URI, PROJECTION,
                                Mailbox.ACCOUNT_KEY + "=?", new String[] {Long.toString(mAccountId)},
                                Mailbox.DISPLAY_NAME);
                    }

                    @Override
                    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                        mAdapter.swapCursor(data);
                        for (int i = 0; data != null && i < mAdapter.getCount(); i++) {
                            if (mAdapter.getItemId(i) == mSelectedMailboxId && getView() != null) {
                                getListView().setSelection(i);
                            }
                        }
                    }

                    @Override
                    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
                        mAdapter.swapCursor(null);
                    }
                });
    }

    public long getLoadedAccountId() {
        return mAccountId;
    }

    /** The mailbox the restored screen had selected. */
    public void loadState(long mailboxId) {
        mSelectedMailboxId = mailboxId;
    }

    /** The back key: the list takes none. */
    public boolean onBackPress(boolean isSystemBackKey) {
        return false;
    }

    /** A search starts from the list: the list gives up the focus to it. */
    public void openSearch() {
        if (getView() != null) {
            getListView().clearFocus();
        }
    }

    /** The rows keep the platform's text size. */
    public void setMailboxListFontSize(int size) {
    }

    public void onBeforeFragmentIn() {
        if (mAccountId != -1 && mAdapter == null) {
            loadMailboxes(mAccountId);
        }
    }

    /** The pane came in or went out of sight: the list keeps its state. */
    public void onFragmentIn() {
    }

    public void onFragmentOut() {
    }
}
