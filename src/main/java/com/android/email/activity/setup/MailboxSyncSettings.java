/*
 * Lists one account's folders so the user can open per-folder sync settings. start() passes the
 * account as a parcelable extra, and onCreate reads it, sets up the toolbar and starts a loader on
 * the account's full folder list URI. When a non-empty cursor arrives, the adapter rebuilds its
 * folder lists and the loader is destroyed, so the list loads once per creation. Tapping a folder
 * opens MailboxSettings for its id. Inbox, trash, outbox and draft are disabled and dimmed.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.drawer.DrawerItem;
import com.android.email.content.ObjectCursor;
import com.android.mail.content.ObjectCursorLoader;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.ui.FolderItemView;
import com.android.mail.ui.FolderListCursorAdapter;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.email.utils.Utils;
import com.huawei.emailcommon.utility.HwUtils;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.List;

public class MailboxSyncSettings extends ListActivity {
    private static final String TAG = "MailboxSyncSettings";
    /**
     * Loader id. onCreateLoader builds a loader only for this id.
     */
    private static final int ACCOUNTS_COLLECTION_ID = 1;

    private Account mAccount;
    private FolderListCallBack mCallBack = new FolderListCallBack();
    private FolderListAdapter mListAdapter;
    private HwToolbar mHwToolbar;

    /**
     * A null activity does nothing. A missing target activity is logged instead of thrown.
     */
    public static void start(Activity activity, Account account) {
        if (activity == null) {
            return;
        }
        try {
            Intent i = new Intent(activity, MailboxSyncSettings.class);
            i.putExtra("selected_account", account);
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "MailboxSyncSettings not found - invoking config");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchAdapterUtils.adaptNotchScreenCommon(getWindow());

        try {
            // If the extra cannot be unparceled or is absent, onCreate returns before any layout
            // or loader is set up. mAccount must be non-null before initLoader because
            // onCreateLoader reads its URI.
            mAccount = getIntent().getParcelableExtra(
                    "selected_account");
        } catch (BadParcelableException e) {
            LogUtils.e(TAG, "onCreate->getParcelableExtra, BadParcelableException " + e.toString());
            return;
        }

        LogUtils.i(TAG, "onCreate");
        if (mAccount == null) {
            LogUtils.e(TAG, "Couldn't find account that you get");
            return;
        }

        setContentView(R.layout.mailbox_sync_settings);

        mHwToolbar = (HwToolbar) findViewById(R.id.toolbar);
        setActionBar(mHwToolbar);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The mask limits this call to the home-as-up bit, leaving other display options as
            // they were.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The Bundle.EMPTY arguments are not read by onCreateLoader.
        getLoaderManager().initLoader(ACCOUNTS_COLLECTION_ID, Bundle.EMPTY, mCallBack);
        mListAdapter = new FolderListAdapter(this);
        mListAdapter.setCurrentAccount(mAccount);
        setListAdapter(mListAdapter);
        // Toolbar padding and full-screen mode are applied again on configuration and multi-window
        // changes, since both can alter the window insets.
        Utils.updateToolbarTopPadding(this, mHwToolbar);
        Utils.setActivityFullScreenIfNeeded(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.setActivityFullScreenIfNeeded(this);
        Utils.updateToolbarTopPadding(this, mHwToolbar);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Utils.setActivityFullScreenIfNeeded(this);
        Utils.updateToolbarTopPadding(this, mHwToolbar);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position indexes the visible folder list through getItem. Disabled rows (see
        // isEnabled) do not reach this method, because ListView does not dispatch clicks for them.
        Folder folder = (Folder) mListAdapter.getItem(position);
        if (folder != null) {
            LogUtils.i(TAG, "onListItemClick -> folder.id = " + folder.id);
            MailboxSettings.start(this, folder.id);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class FolderListCallBack implements LoaderManager.LoaderCallbacks<ObjectCursor<Folder>> {
        @Override
        public Loader<ObjectCursor<Folder>> onCreateLoader(int id, Bundle args) {
            // This reads mAccount's URI before the id is checked.
            LogUtils.i(TAG,"onCreateLoader->uri=" + mAccount.fullFolderListUri + ",id=" + id);
            if (id == ACCOUNTS_COLLECTION_ID) {
                Uri folderListUri = mAccount.fullFolderListUri;
                return new ObjectCursorLoader<Folder>(MailboxSyncSettings.this,
                        folderListUri, UIProvider.FOLDERS_PROJECTION, Folder.FACTORY);
            }
            return null;
        }

        @Override
        public void onLoadFinished(final Loader<ObjectCursor<Folder>> loader,
                                   final ObjectCursor<Folder> data) {
            LogUtils.i(TAG, "onLoadFinished->id=" + loader.getId());
            // A null or empty result leaves the adapter as it was and keeps the loader, so a later
            // delivery can still fill the list. After the first non-empty result the loader is
            // destroyed, so later folder changes are not reloaded.
            if (data != null && data.getCount() > 0) {
                mListAdapter.setCursor(data);
                getLoaderManager().destroyLoader(ACCOUNTS_COLLECTION_ID);
            }
        }

        @Override
        public void onLoaderReset(Loader<ObjectCursor<Folder>> loader) {
        }
    }

    /**
     * True for the four folder types the dimming comment in getView describes as always synced.
     * The same test disables and dims a row.
     */
    private boolean isFolderEnableSync(Folder folder) {
        return folder.isInbox() || folder.isTrash() || folder.isOutbox() || folder.isDraft();
    }

    public class FolderListAdapter extends FolderListCursorAdapter {
        private List<Folder> mFolderList = new ArrayList<Folder>();
        private List<Folder> mVisibleFolderList = new ArrayList<Folder>();
        private int mItemWidth = 0;
        private LayoutInflater mInflater;

        public FolderListAdapter(Context context) {
            super(context);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void setCursor(ObjectCursor<Folder> cursor) {
            // mCursor is the parent's field. The cleared mFolderList goes to the parent's
            // recalculateListFolders, and the visible list is then rebuilt from it.
            mCursor = cursor;
            mFolderList.clear();
            recalculateListFolders(mFolderList, null, false, false);
            updateVisibleFolderList();
        }

        @Override
        public boolean isEnabled(int position) {
            // Indexes the same visible list that getCount sizes, so positions match what is shown.
            Folder folder = mVisibleFolderList.get(position);
            if (isFolderEnableSync(folder)) {
                return false;
            }
            return super.isEnabled(position);
        }

        @Override
        public void destroy() {
        }

        @Override
        public void notifyAllAccountsChanged() {
        }

        @Override
        public Folder getDefaultInbox(Account account) {
            return null;
        }

        @Override
        public int getCount() {
            return mVisibleFolderList.size();
        }

        @Override
        public Object getItem(int position) {
            return mVisibleFolderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public int getItemType(DrawerItem item) {
            // Matches the type passed to setType in getView.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Folder folder = mVisibleFolderList.get(position);

            FolderItemView folderItemView;
            if (convertView == null) {
                // Inflated without a parent. Recycled views are reused and rebound to the new
                // folder below.
                folderItemView = (FolderItemView) mInflater.inflate(
                        R.layout.folder_list_item_layout, null, false);
            } else {
                folderItemView = (FolderItemView) convertView;
            }
            folderItemView.setAdapter(this);
            folderItemView.setType(3);
            folderItemView.bind(folder, null, HwUtils.getBidiFormatter(), getItemWidth());

            // Folders that are always synced are shown dimmed
            if (isFolderEnableSync(folder)) {
                // Alpha is set in both branches because a recycled view may still carry the dimmed
                // value from another folder.
                folderItemView.updateItemViewAlpha(0.3f);
            } else {
                folderItemView.updateItemViewAlpha(1);
            }
            Folder.setFolderBlockColor(folder,
                    folderItemView.findViewById(R.id.folder_color_block));
            return folderItemView;
        }

        /**
         * Cleared before refilling so no stale folders remain. The notify call makes the ListView
         * redraw with the new count.
         */
        private void updateVisibleFolderList() {
            mVisibleFolderList.clear();
            setVisibleFolderList(mVisibleFolderList, mFolderList, true);
            dismissLastFolderDivider(mVisibleFolderList);
            notifyDataSetChanged();
        }

        private int getItemWidth() {
            // Zero means not yet measured. The display width is read on first use and then cached
            // for the adapter's lifetime.
            if (mItemWidth == 0) {
                setItemWidth();
            }
            return mItemWidth;
        }

        private void setItemWidth() {
            mItemWidth = MailboxSyncSettings.this.getWindowManager().getDefaultDisplay().getWidth();
        }
    }
}
