package com.android.mail.ui;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.text.BidiFormatter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.android.baseutils.LogUtils;
import com.android.email.drawer.DrawerItem;
import com.android.email.content.ObjectCursor;
import com.android.mail.content.ObjectCursorLoader;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.ui.FolderItemView;
import com.android.email.utils.ContentProviderTask;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.PermissionUtils;
import com.android.email.utils.Utils;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.HwUtils;

import huawei.android.widget.ActionBarEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folders of one account. In normal mode a tap returns the chosen folder to the caller.
 * In manager mode taps toggle folder visibility, and the toolbar's end icon saves the changes.
 */
public class FolderListManagerActivity extends BaseHwToolbarActivity implements
    LoaderManager.LoaderCallbacks<ObjectCursor<Folder>>, AdapterView.OnItemClickListener {
    private static final String TAG = "FolderListEditActivity";
    private static final int LOADER_ID = 1;

    /** The mode is to manage folder visibility. */
    private static final int MANAGER_MODE = 1;

    /**
     * The mode is to choose folder.
     */
    private static final int NORMAL_MODE = 0;

    /**
     * Whether or not the device is a tablet.
     */
    private boolean mTabletDevice;


    /** The filtered list adapter. */
    private FolderListEditAdapter mEditAdapter;

    /** The list view. */
    private ListView mListView;

    /** The hint at the top of the screen. */
    private View mHintText;

    /** The current selected account. */
    private Account mAccount;

    /**
     * The current mode, which can be {@link FolderListManagerActivity#MANAGER_MODE} or {@link FolderListManagerActivity#NORMAL_MODE}.
     */
    private int mManagerMode;

    /** The Bidi formatter for correctly formatting names based on their locales. */
    private BidiFormatter mBidiFormatter;

    /**
     * The cached screen width for text with dots because of exceeding the
     * upper limit of displayed text length.
     */
    private int mItemWidth = 0;

    /**
     * Whether or not the folder manager is launched from drawer.
     */
    private boolean mIsEditFromDrawer;

    private PanelPaddingController mPanelPaddingController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_activity_manager);

        mTabletDevice = Utils.useTabletUIforPad(getResources());

        Intent intent = getIntent();
        mAccount = intent.getParcelableExtra("selected_account");
        // The "manager_mode" extra means the screen was opened from the drawer. It then starts in
        // manager mode, and leaving manager mode finishes the activity instead of returning to
        // normal mode.
        mIsEditFromDrawer = intent.getBooleanExtra("manager_mode", false);

        // Everything below reads mAccount, so finish before any view or loader is set up when it
        // is missing.
        if (mAccount == null) {
            LogUtils.w(TAG, "onCreate-> The account is null, could not load folders");
            finish();
            return;
        }

        mManagerMode = mIsEditFromDrawer ? MANAGER_MODE : NORMAL_MODE;

        initHwToolbar();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mAccount.getEmailAddress());
            // The start (cancel) and end (save) icons are shown only in manager mode.
            setActionBarStartAndEndIcon(actionBar, mIsEditFromDrawer);
        }

        mBidiFormatter = HwUtils.getBidiFormatter();

        mHintText = findViewById(R.id.folder_hint_text);
        NotchAdapterUtils.initNotchScreenListener(this, mHintText);

        mHintText.setVisibility(isEditMode(mManagerMode) ? View.VISIBLE : View.GONE);

        mListView = (ListView) findViewById(R.id.folderlist);
        mEditAdapter = new FolderListEditAdapter(this);
        mEditAdapter.setCurrentAccount(mAccount);
        mListView.setAdapter(mEditAdapter);
        mListView.setOnItemClickListener(this);
        // The loader is destroyed in onLoadFinished, so the folders load once per creation and
        // later provider changes do not reach this list.
        getLoaderManager().initLoader(LOADER_ID, Bundle.EMPTY, this);

        mPanelPaddingController = new PanelPaddingController(this);
        mPanelPaddingController.onCreateView(findViewById(R.id.layout_root));
    }

    /**
     * The visible flag drives both icons together. Cancel goes through exitEditMode and confirm
     * goes through save.
     */
    private void setActionBarStartAndEndIcon(ActionBar actionBar, boolean visible) {
        ActionBarEx.setStartIcon(actionBar, getHwToolbar(), visible , null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitEditMode();
                    }
                });

        ActionBarEx.setEndIcon(actionBar, getHwToolbar(), visible , null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Saves the folder visibility information for the account and
     * persists it in the provider.
     */
    private void save() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        List<Folder> folderList = mEditAdapter.getFolderList();
        // With no folders there is nothing to persist. The activity finishes without RESULT_OK.
        if (folderList == null || folderList.isEmpty()) {
            LogUtils.w(TAG, "folder save failed");
            finish();
            return;
        }
        // Store the folder visibility settings,
        // Note that there is no folder visibility concept in the combined account.
        if (mAccount.isCombinedAccount()) {
            mEditAdapter.saveCombinedAccountFolderVisibility(folderList);
        } else {
            // Build the content provider operations only for non-combined accounts.
            for (int i = 0, size = folderList.size(); i < size; i++) {
                Folder folder = folderList.get(i);
                // Get the provider operation for the folder.
                ContentProviderOperation folderOperation = folder.getFolderOperation();
                ops.add(folderOperation);
            }
            // Every operation goes to the authority of the first folder's URI, so all folders must
            // come from the same provider.
            final String authority = folderList.get(0).folderUri.uri.getAuthority();
            final ContentProviderTask task = new ContentProviderTask();
            task.startBatch(getContentResolver(), authority, ops);
        }
        // finish() only schedules the activity to close, so the report below still runs.
        setResult(RESULT_OK);
        finish();
        // report save folder list change to data center
        reportSaveFolderChange(folderList);
    }

    /**
     * Switches the folder mode.
     *
     * @param newMode
     *            The target mode.
     */
    private void switchFolderMode(int newMode) {
        // Asking for the current mode is a no-op, which avoids redundant menu and list refreshes.
        if (mManagerMode != newMode) {
            mManagerMode = newMode;
            boolean mode = isEditMode(mManagerMode);
            mHintText.setVisibility(mode ? View.VISIBLE : View.GONE);
            setActionBarStartAndEndIcon(getActionBar(), mode);
            // Rebuilds the options menu, which onCreateOptionsMenu and onPrepareOptionsMenu
            // suppress in manager mode.
            invalidateOptionsMenu();
            // Rebinds the rows so the checkboxes and the item type follow the new mode.
            mEditAdapter.notifyDataSetChanged();
        }
    }

    private void exitEditMode() {
        if (mIsEditFromDrawer) {
            finish();
        } else {
            switchFolderMode(NORMAL_MODE);
        }
    }

    private boolean isEditMode(int mode) {
        return mode == MANAGER_MODE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu while visibility is being edited.
        if (isEditMode(mManagerMode)) {
            return false;
        }

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.folder_menu_manager, menu);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // A condensed title containing '@' is replaced by "*" before the framework handles the
        // item.
        CharSequence condensedTitle = item.getTitleCondensed();
        if (condensedTitle != null) {
            int index = TextUtils.indexOf(condensedTitle, '@');
            if (index != -1) {
                item.setTitleCondensed("*");
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isEditMode(mManagerMode)) {
            return false;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.edit:
                switchFolderMode(MANAGER_MODE);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<ObjectCursor<Folder>> onCreateLoader(int id, Bundle args) {
        // Clears the empty view so no placeholder is shown while folders are loading.
        mListView.setEmptyView(null);
        if (id == LOADER_ID) {
            Uri uri = mAccount.fullFolderListUri;
            ObjectCursorLoader<Folder> loader = new ObjectCursorLoader<Folder>(this, uri,
                    UIProvider.FOLDERS_PROJECTION, Folder.FACTORY);
            return loader;
        }
        // Any id other than LOADER_ID gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<ObjectCursor<Folder>> loader, ObjectCursor<Folder> data) {
        // A null or empty cursor leaves the adapter's earlier contents in place.
        if (data != null && data.getCount() > 0) {
            mEditAdapter.setCursor(data);
        }

        getLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public void onLoaderReset(Loader<ObjectCursor<Folder>> loader) {
    }

    /**
     * Report folder changes for save folders list to datacenter
     * @param changedFolders changed folders list
     */
    private void reportSaveFolderChange(List<Folder> changedFolders) {
        // A null or empty list sends no report.
        if (changedFolders == null || changedFolders.isEmpty()) {
            // folder list has not changed, no need report
            return;
        }
        StringBuilder types = new StringBuilder();

        for (int i = 0, size = changedFolders.size(); i < size; i++) {
            Folder folder = changedFolders.get(i);
            int realType = getFolderType(folder);
            // Types are joined with dashes; for example types 1 and 4 give "1-4-", and the
            // trailing dash is removed below. The list is non-empty here, so a dash always exists.
            types.append(realType).append("-");
        }
        types.deleteCharAt(types.lastIndexOf("-"));
        // CHANGE_NUM is the size of the list passed in, and save() passes every folder, for
        // example "{TYPES:1-4,CHANGE_NUM:2}".
        EmailBigDataReport.reportData(1037, "{TYPES:%s,CHANGE_NUM:%d}",
                types.toString(), changedFolders.size());
    }

    /**
     * Gets the folder type reported to the data center.
     * @param folder current folder
     * @return the current folder type, or -1 if the folder is null
     */
    private int getFolderType(Folder folder) {
        if (folder == null) {
            return -1;
        }
        int currentFolderType = folder.getCurrentFolderType();
        return currentFolderType;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In manager mode a tap flips the row's checkbox, whose listener applies and reports the
        // change.
        if (isEditMode(mManagerMode)) {
            updateCheckboxState(view);
        } else {
            Folder folder = (Folder) mEditAdapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("selected_folder", folder);
            // RESULT_FIRST_USER with "selected_folder" marks a folder pick, as distinct from
            // RESULT_OK after a visibility save.
            setResult(RESULT_FIRST_USER, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves manager mode first, through the same path as the cancel icon.
        if (isEditMode(mManagerMode)) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Gets the cached screen width.
     *
     * @return The screen width if it is cached, or else
     *  return the updated screen width.
     */
    private int getItemWidth() {
        // Zero means the width is not measured yet. onConfigurationChanged measures it again.
        return mItemWidth == 0 ? setItemWidth() : mItemWidth;
    }

    /**
     * Sets the screen width.
     *
     * @return The current screen width.
     */
    private int setItemWidth() {
        // Caches the full display width in pixels and also returns it.
        return mItemWidth = this.getWindowManager().getDefaultDisplay()
                .getWidth();
    }

    /**
     * An adapter for displaying the filtered folders.
     */
    public class FolderListEditAdapter extends FolderListCursorAdapter {

        /** The inflater. */
        private LayoutInflater mInflater;

        /** The visible folders to be displayed to user. */
        private List<Folder> mVisibleFolderList = new ArrayList<Folder>();

        /** The all folders. */
        private List<Folder> mFolderList = new ArrayList<Folder>();

        public FolderListEditAdapter(Context context) {
            super(context);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void notifyAllAccountsChanged() {
            // do nothing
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
            // The id is the position, so it is not stable when expansion changes the visible list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Folder folder = mVisibleFolderList.get(position);
            FolderItemView itemView;
            if (convertView == null) {
                itemView = (FolderItemView) mInflater.inflate(
                        R.layout.folder_item, null, false);
            } else {
                itemView = (FolderItemView) convertView;
            }
            // A recycled row may hold another folder or mode, so adapter, type and binding are set
            // on every call.
            itemView.setAdapter(this);
            // 2 is the edit item type, 1 the normal one.
            final int itemType = isEditMode(mManagerMode) ? 2 : 1;
            itemView.setType(itemType);
            final Folder currentFolder = null;
            itemView.bind(folder, currentFolder, mBidiFormatter, getItemWidth());
            Folder.setFolderBlockColor(folder, itemView.findViewById(
                    R.id.color_block_view));
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            if (checkBox != null) {
                // The old listener is removed before setChecked so that rebinding a recycled row
                // neither fires the previous folder's listener nor sends a report.
                checkBox.setOnCheckedChangeListener(null);
                if (isEditMode(mManagerMode)) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(folder.isVisible);
                    // The inbox checkbox is disabled and gets no listener, so its visibility
                    // cannot change here. updateCheckboxState skips the inbox too.
                    if (folder.isInbox()) {
                        checkBox.setEnabled(false);
                    } else {
                        checkBox.setEnabled(true);
                        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                setFolderCheckedChanged(folder, isChecked);
                                // report folder display change to data center
                                int folderType = getFolderType(folder);
                                EmailBigDataReport.reportData(1035,
                                        "{TYPE:%d,DISPLAY:%d}", folderType, isChecked ? 1 : 0);
                            }
                        });
                    }
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }
            return itemView;
        }

        /**
         * Saves the complete folder list for combined account.
         * @param folders data
         */
        public void saveCombinedAccountFolderVisibility(List<Folder> folders) {
            // Each listed type is used as a bit, ORed in only when the folder is visible; for
            // example visible types 4 and 32 give 36. Unlisted types never set a bit.
            int folderVisibleFlags = 0;
            for (int i = 0, size = folders.size(); i < size; i++) {
                Folder folder = folders.get(i);
                int type = folder.type;
                if (type == Folder.TYPE_DRAFT ||
                        type == Folder.TYPE_OUTBOX ||
                        type == Folder.TYPE_SENT ||
                        type == Folder.TYPE_TRASH ||
                        type == Folder.TYPE_STARRED ||
                        type == Folder.TYPE_UNREAD ||
                        type == Folder.TYPE_VIP) {
                    folderVisibleFlags |= (folder.isVisible ? folder.type : 0);
                }
            }
            mAccountPreferences.setFolderVisibility(folderVisibleFlags);
        }

        @Override
        public void setCursor(ObjectCursor<Folder> cursor) {
            // Rebuilds the full folder list from the cursor, then derives the visible list from
            // it.
            mCursor = cursor;
            mFolderList.clear();
            recalculateListFolders(mFolderList, null, true,
                    false);
            updateVisibleFolderList();
        }

        /**
         * Updates the list of folders which will be visually displayed to the user, and issues a
         * notification for a data change.
         */
        private void updateVisibleFolderList() {
            mVisibleFolderList.clear();
            setVisibleFolderList(mVisibleFolderList, mFolderList, true);
            dismissLastFolderDivider(mVisibleFolderList);
            notifyDataSetChanged();
        }

        /**
         * Gets all the folders of the current account.
         *
         * @return All of the folders.
         */
        private List<Folder> getFolderList() {
            // Returns the superclass's complete folder list, which save() iterates.
            return mAllFolderList;
        }

        /**
         * Sets the folder visibility.
         *
         * @param folder The operation folder.
         * @param isChecked Whether or not the folder is checked.
         */
        public void setFolderCheckedChanged(Folder folder, boolean isChecked) {
            // Returning early on an unchanged state skips propagation and refresh when setChecked
            // repeats the current value.
            if (folder.isVisible == isChecked) {
                return;
            }
            folder.isVisible = isChecked;

            // The shifting of the visibility in the folder hierarchy
            // when selection is changed.
            setParentFoldersVisible(folder, isChecked);
            setChildFoldersVisible(folder, isChecked);
            // Other rows can change only when the folder has children or a parent, so only then is
            // the whole list refreshed.
            if (folder.hasChildren || folder.getParentKey() > 0) {
                LogUtils.d(TAG, "setFolderCheckedChanged -> notifyDataSetChanged");
                notifyDataSetChanged();
            }
        }

        /**
         * Sets child folders visibility when add or delete their parent folder.
         *
         * @param folder The parent folder.
         * @param isChecked Whether child folders are checked.
         */
        private void setChildFoldersVisible(Folder folder, boolean isChecked) {
            if (!folder.hasChildren || folder.childFolders == null
                    || folder.childFolders.isEmpty()) {
                return;
            }

            for (int i = 0, size = folder.childFolders.size(); i < size; i++) {
                Folder child = folder.childFolders.get(i);
                child.isVisible = isChecked;
                // The recursion depth equals the nesting depth below the folder.
                setChildFoldersVisible(child, isChecked);
            }
        }

        /**
         * Sets parent folder visibility when add child folder.
         *
         * @param folder The child folder.
         * @param isChecked Whether or not the folder is checked.
         */
        private void setParentFoldersVisible(Folder folder, boolean isChecked) {
            // A parentKey above zero means the folder has a parent, which must be present in
            // mAllFolderMap.
            if (isChecked && folder.getParentKey() > 0) {
                Folder parentFolder = mAllFolderMap.get(folder.getParentKey());
                parentFolder.isVisible = isChecked;
                setParentFoldersVisible(parentFolder, isChecked);
            }
        }

        @Override
        public int getItemType(DrawerItem item) {
            // Every item reports the same type, 3.
            return 3;
        }

        @Override
        public void onExpanderClick(View v, Folder folder) {
            if (folder == null) {
                LogUtils.d(TAG,
                        "onExpanderClick-> folder is null, return directly");
                return;
            }
            // Flips expansion, then rebuilds the visible list so the children appear or disappear.
            folder.isExpanded = !folder.isExpanded;
            updateVisibleFolderList();
        }

        @Override
        public void destroy() {
        }

        @Override
        public Folder getDefaultInbox(Account acct) {
            // No default inbox is resolved in this screen.
            return null;
        }
    }

    /**
     * Update current checkbox, only the click on the item,
     * the change of checkbox.
     * @param view The clicked view.
     */
    private void updateCheckboxState(View view) {
        // Toggling the checkbox fires its listener, which updates visibility and reports the
        // change. Inbox and unbound rows are ignored.
        if (view instanceof FolderItemView) {
            FolderItemView folderItemView = (FolderItemView) view;
            Folder folder = folderItemView.getFolder();
            if (folder == null || folder.isInbox()) {
                return;
            }

            CheckBox checkBox = ((CheckBox) folderItemView.findViewById(R.id.checkbox));
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The width is measured again because rotation or resizing changes the display width.
        setItemWidth();
        if (mPanelPaddingController != null) {
            mPanelPaddingController.onConfigurationChanged(newConfig);
        }

        /// If the display is folding, uses the method below to refresh the whole list view.
        if (!Utils.isDisplayOnSelf(this) && mListView != null) {
            mListView.setAdapter(null);
            mListView.invalidate();
            mListView.setAdapter(mEditAdapter);
            /// M:Refresh listview when adapter's data changed.
            mListView.invalidate();
        }
    }
    @Override
    public void onResume() {
        // Permissions are checked before super.onResume().
        PermissionUtils.checkPermissions(this);
         super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty results mean the request was cancelled, so nothing is decided.
        if (grantResults.length <= 0) {
            return;
        }
        // When the request dialog is shown, it handles the outcome.
        boolean isShowDialog = PermissionUtils.showEmailRequestDialog(this, permissions, grantResults);
        if (isShowDialog) {
            return;
        }
        switch (requestCode) {
            case 103:
                // For request code 103 the app exits if the permission was not granted.
                PermissionUtils.exitIfPermissionNotGranted(this);
                break;
            default:
                break;
        }
    }
}
