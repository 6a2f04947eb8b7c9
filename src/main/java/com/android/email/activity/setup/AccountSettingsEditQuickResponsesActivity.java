/*
 * Shows an account's quick responses in a list that a CursorLoader fills from the account's
 * quickResponseUri. The user can add or edit one response through EditQuickResponseDialog, or
 * delete several at once. Deleting goes through a "mutil mode" held by QuickResponsesAdapter,
 * while one QuickResponseSelectionSet shared with that adapter records the selected ids. This
 * activity observes the set between onResume and onPause, entering or leaving the mode and
 * redrawing the options menu as the set changes. After RemoveConfirmDialog is confirmed, a
 * background task deletes a copy of the selected ids, and the mode flag and selection are carried
 * across recreation in the saved-state bundle.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.emailcommon.provider.QuickResponse;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.email.providers.Account;
import com.android.email.providers.UIProvider;
import com.android.mail.ui.BaseHwToolbarActivity;
import com.android.mail.ui.PanelPaddingController;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.PermissionUtils;
import com.android.email.utils.Utils;
import com.huawei.email.activity.RemoveConfirmDialog;
import com.huawei.email.activity.setup.QuickResponseItem;
import com.huawei.email.activity.setup.QuickResponseSelectionSet;
import com.huawei.email.activity.setup.QuickResponseSelectionSetObserver;
import com.huawei.email.activity.setup.QuickResponsesAdapter;
import com.huawei.email.utils.SearchUtil;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.HwActionBarExHelper;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.mail.utils.ImmersionStyleHelper;

import huawei.android.widget.ActionBarEx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Acts at once as the list's click listener, the holder of a permission-granted handler, the
 * remove-confirmation callback and an observer of the shared selection set.
 */
public class AccountSettingsEditQuickResponsesActivity extends BaseHwToolbarActivity implements
        AdapterView.OnItemClickListener, PermissionUtils.IPermissionHandlerSetGet,
        RemoveConfirmDialog.Callback, QuickResponseSelectionSetObserver {
    private static final String TAG = "AccountSettingsEditQuickResponsesActivity";
    private Activity mContext;
    private ListView mListView;
    private View mEmptyView = null;
    private QuickResponsesAdapter mAdapter;
    /**
     * The adapter gets this same instance in onCreate, so selections made by either side are seen
     * by both. On recreation it is refilled with putAll rather than replaced, which keeps that
     * sharing intact.
     */
    private QuickResponseSelectionSet mResponseSelectionSet = new QuickResponseSelectionSet();
    /**
     * Static, so every RemoveResponsesTask, from any instance of this activity, is created against
     * the same tracker.
     */
    private static final EmailAsyncTask.Tracker mTaskTracker = new EmailAsyncTask.Tracker();

    private Account mAccount;
    private PermissionUtils.IPermissionGrantedHandler mPermissionGrantedHandler;
    private ImageView mNoReplyIcon;
    private TextView mNoReplyText;
    private Button mAddResponse;
    private ActionBar mActionBar;
    private StartClickListener mStartClickListener;
    private PanelPaddingController mPanelPaddingController;

    private static final String EXTRA_ACCOUNT = "account";
    private static final String IS_IN_MUTIL_MODE = "in_mutil_mode";
    private static final String IS_SELECT_ALL = "is_select_all";
    private static final String RESPONSE_SELECTION_SET = "response_selection_set";

    /**
     * onCreate reads the account back under EXTRA_ACCOUNT, but only when there is no saved state.
     */
    public static Intent getIntentForQuickResponse(Context context, Account account) {
        Intent i = new Intent(context, AccountSettingsEditQuickResponsesActivity.class);
        i.putExtra(EXTRA_ACCOUNT, account);
        return i;
    }

    @Override
    public void onSaveInstanceState(Bundle iState) {
        super.onSaveInstanceState(iState);

        // Selection state is saved only in mutil mode. Otherwise only the account is stored, and
        // onCreate's getBoolean defaults of false bring back a plain list. An empty selection set
        // is left out, and onCreate treats a missing set as nothing to restore.
        if (isInMutilMode()) {
            LogUtils.w(TAG, "onSaveInstanceState->it is in mutil mode");
            boolean isInMutilMode = isInMutilMode();
            boolean isSelectAll = isInSelectAll();
            LogUtils.d(TAG, "onSaveInstanceState->isInMutilMode = " + isInMutilMode,
                    "isSelectAll = " + isSelectAll);

            iState.putBoolean(IS_IN_MUTIL_MODE, isInMutilMode);
            iState.putBoolean(IS_SELECT_ALL, isSelectAll);
            if (!mResponseSelectionSet.isEmpty()) {
                LogUtils.d(TAG, "onSaveInstanceState->mResponseSelectionSet is not null : "
                        + mResponseSelectionSet.size());
                iState.putParcelable(RESPONSE_SELECTION_SET, mResponseSelectionSet);
            }
        }
        // Always stored, because a recreated activity takes its account from this bundle and not
        // from the intent.
        iState.putParcelable(EXTRA_ACCOUNT, mAccount);
    }

    @Override
    public void onCreate(Bundle iSavedInstanceState) {
        super.onCreate(iSavedInstanceState);
        LogUtils.d(TAG, "onCreate");
        mContext = this;
        setContentView(R.layout.edit_quick_responses);
        initHwToolbar();
        initViews();
        mActionBar = getActionBar();
        if (mActionBar != null) {
            ActionBarEx.setStartIcon(mActionBar, getHwToolbar(), false, null, null);
            ActionBarEx.setEndIcon(mActionBar, getHwToolbar(), false, null, null);
            mActionBar.setTitle(R.string.quickresponse_option);
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }

        // The adapter must exist before the saved state below is applied, because
        // startMutilModeIfNeed and doSelectAll act through it.
        mAdapter = new QuickResponsesAdapter(mContext, mResponseSelectionSet);
        mListView.setAdapter(mAdapter);
        mStartClickListener = new StartClickListener();
        if (iSavedInstanceState == null) {
            // No saved state, get the account from the intent
            Intent intent = getIntent();
            if (intent != null) {
                try {
                    mAccount = intent.getParcelableExtra(EXTRA_ACCOUNT);
                } catch (BadParcelableException e) {
                    LogUtils.e(TAG, "onCreate->getParcelableExtra, BadParcelableException "
                            + e.toString());
                    return;
                }
            }
        } else {
            boolean isInMutilMode = iSavedInstanceState.getBoolean(IS_IN_MUTIL_MODE, false);
            boolean isSelectAll = iSavedInstanceState.getBoolean(IS_SELECT_ALL, false);
            QuickResponseSelectionSet set = iSavedInstanceState
                    .getParcelable(RESPONSE_SELECTION_SET);
            mAccount = iSavedInstanceState.getParcelable(EXTRA_ACCOUNT);
            LogUtils.d(TAG, "onCreate->savedInstanceState is not null->isInMutilMode = "
                    + isInMutilMode + "isSelectAll = " + isSelectAll);

            // Restored ids go into the existing set before the mode is started, so the menu redraw
            // in startMutilModeIfNeed already sees them; select-all is applied last, once the mode
            // is active.
            if (set != null && !set.isEmpty()) {
                LogUtils.d(TAG, "onCreate->savedInstanceState is not null->set size = "
                        + set.size());
                mResponseSelectionSet.putAll(set);
            }

            if (isInMutilMode) {
                startMutilModeIfNeed();
            }

            if (isSelectAll) {
                doSelectAll();
            }
        }
        // Uses loader id 0. LoaderManager reuses a loader already registered under that id;
        // otherwise it calls onCreateLoader below.
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.initLoader(0, null, new QuickResponsesLoaderCallbacks());
    }

    public void initViews() {
        mListView = (ListView) findViewById(R.id.list);
        mEmptyView = findViewById(R.id.empty);
        NotchAdapterUtils.initNotchScreenListener(this, mEmptyView);
        mNoReplyIcon = (ImageView) findViewById(R.id.noReplyIcon);
        mNoReplyText = (TextView) findViewById(R.id.noReplyText);
        mAddResponse = (Button) findViewById(R.id.add_response);
        // The list shows mEmptyView whenever the adapter has no rows. reloadEmptyView only moves
        // it down when it is currently visible.
        mListView.setEmptyView(mEmptyView);
        reloadEmptyView(mEmptyView);
        mListView.setOnItemClickListener(this);
        mAddResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button does nothing until an account is known.
                if (mAccount != null) {
                    EditQuickResponseDialog dialog = EditQuickResponseDialog.newInstance(null, mAccount.quickResponseUri, true);
                    dialog.show(getFragmentManager(), null);
                }
            }
        });
        mPanelPaddingController = new PanelPaddingController(mContext);
        mPanelPaddingController.onCreateView(mListView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu iMenu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.quickresponse_list_option, iMenu);
        return super.onCreateOptionsMenu(iMenu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu iMenu) {
        // Every item's state is rebuilt from the adapter's mode each time the menu is invalidated,
        // which refreshView, onResponseChanged and onBeforeDataChanged all trigger.
        boolean isInMutilMode = mAdapter.isInMutilMode();
        setAddMenu(iMenu, isInMutilMode);
        setSelectMenu(iMenu, isInMutilMode);
        setDeleteMenu(iMenu, isInMutilMode);

        return super.onPrepareOptionsMenu(iMenu);
    }

    private void setAddMenu(Menu iMenu, boolean isInMutilMode) {
        MenuItem menuAdd = iMenu.findItem(R.id.add);
        if (menuAdd == null) {
            LogUtils.w(TAG, "setAddMenu->add menu is null");
            return;
        }
        // The dark add icon is used only for the dark style in landscape.
        if (ImmersionStyleHelper.isSuggestDarkStyle(mContext) &&
                HwUtils.isOrientationLandscape(getResources())) {
            menuAdd.setIcon(R.drawable.hwmailui_quick_responses_add_dark);
        }
        // Add is shown only when the list has rows and mutil mode is off. The navigation bar
        // colour then follows whether it ended up visible.
        if (mAdapter.getCount() > 0) {
            menuAdd.setVisible(!isInMutilMode);
        } else {
            menuAdd.setVisible(false);
        }
        Utils.setNavigationBarColor(getWindow(), menuAdd.isVisible());
    }

    private void setSelectMenu(Menu iMenu, boolean isInMutilMode) {
        MenuItem menuSelect = iMenu.findItem(R.id.select_all);
        if (menuSelect == null) {
            LogUtils.w(TAG, "setSelectMenu->select menu is null");
            return;
        }
        menuSelect.setVisible(isInMutilMode);
        // The select-all item's checked look mirrors the adapter's select-all flag.
        ImmersionStyleHelper.setMenuSelectAllCheckedOrNot(mContext, isInSelectAll(), menuSelect);
    }

    private void setDeleteMenu(Menu iMenu, boolean isInMutilMode) {
        MenuItem menuDelete = iMenu.findItem(R.id.delete);
        if (menuDelete == null) {
            LogUtils.w(TAG, "setDeleteMenu->delete menu is null");
            return;
        }
        if (ImmersionStyleHelper.isSuggestDarkStyle(mContext) &&
                HwUtils.isOrientationLandscape(getResources())) {
            menuDelete.setIcon(R.drawable.hwmailui_quick_responses_delete_dark);
        }
        // There are three cases. In mutil mode with nothing selected, Delete is only disabled and
        // its visibility is left as it was. Outside the mode with an empty list, it is hidden. In
        // every other case, for example mutil mode with 2 ids selected, it is shown and enabled.
        if (isInMutilMode && mResponseSelectionSet.isEmpty()) {
            menuDelete.setEnabled(false);
            HwUtils.setIconEnableOrDisabled(menuDelete);
        } else if (!isInMutilMode && mAdapter.getCount() == 0) {
            menuDelete.setVisible(false);
        } else {
            menuDelete.setVisible(true);
            menuDelete.setEnabled(true);
            HwUtils.setIconEnableOrDisabled(menuDelete);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem iItem) {
        switch (iItem.getItemId()) {
            case R.id.select_all:
                // If not everything is selected, every adapter id goes into the set; otherwise the
                // set is cleared. This branch changes only the set and refreshes no views itself.
                if (isInMutilMode() && mAdapter.getCount() != 0) {
                    if (!isInSelectAll()) {
                        mResponseSelectionSet.toggleSelectAll(mAdapter.getAllIds());
                    } else {
                        mResponseSelectionSet.clear();
                    }
                    return true;
                }
                return true;
            case R.id.add:
                EditQuickResponseDialog dialog = EditQuickResponseDialog.newInstance(null, mAccount.quickResponseUri, true);
                dialog.show(getFragmentManager(), null);
                EmailBigDataReport.reportData(1120, "{QUICK_RESPONSE_OPTIONS_TITLE:%d}", 8);

                return true;
            case R.id.delete:

                // Delete takes two steps: the first press enters mutil mode, and a later press
                // asks to confirm removing the selection.
                if (!isInMutilMode()) {
                    startMutilModeIfNeed();
                    return true;
                } else {
                    removeResponses();
                    EmailBigDataReport.reportData(1120, "{QUICK_RESPONSE_OPTIONS_TITLE:%d}", 3);

                    return true;
                }
            // The home arrow is routed through onBackPressed, so in mutil mode it leaves the mode
            // instead of finishing.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(iItem);
        }
    }

    @Override
    public void onBackPressed() {
        if (handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        // The observer is added on every resume and removed in onPause, so set changes made while
        // paused call back nothing here.
        PermissionUtils.checkPermissions(this);
        mResponseSelectionSet.addObserver(this);
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A request that returns no results is ignored.
        if (grantResults == null || grantResults.length <= 0) {
            return;
        }

        // When showEmailRequestDialog returns true, the result counts as handled. Otherwise
        // request code 103 goes to exitIfPermissionNotGranted and every other code goes to
        // handlePermissionGranted.
        if (PermissionUtils.showEmailRequestDialog(this, permissions, grantResults)) {
            return;
        }

        if (requestCode == 103) {
            PermissionUtils.exitIfPermissionNotGranted(this);
        } else {
            PermissionUtils.handlePermissionGranted(requestCode, this);
        }
    }

    @Override
    public void setPermissionGrantedHandler(PermissionUtils.IPermissionGrantedHandler permissionGrantedHandler) {
        this.mPermissionGrantedHandler = permissionGrantedHandler;
    }

    @Override
    public PermissionUtils.IPermissionGrantedHandler getPermissionGrantedHandler() {
        return mPermissionGrantedHandler;
    }

    @Override
    public void onPause() {
        mResponseSelectionSet.removeObserver(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
    }

    /**
     * Returns true when back was used up by leaving mutil mode. The back key, the home item and
     * the toolbar start icon all share this path.
     */
    public boolean handleBackPressed() {
        if (isInMutilMode()) {
            forceQuitMutilMode();
            return true;
        }

        return false;
    }

    /**
     * Runs after the new cursor is swapped in. A null or empty result ends mutil mode, and its
     * refreshView also redraws the menu for the now-empty list.
     */
    private void onAfterDataChanged(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            forceQuitMutilMode();
        }
    }

    /**
     * Must run before the swap, because it compares the old row count with the new cursor. The
     * menu is redrawn only on the change from empty to filled, for example 0 rows to 3, so Add and
     * Delete can appear.
     */
    public void onBeforeDataChanged(Cursor cursor) {
        final boolean isInitEmpty;
        if (mAdapter.getCount() == 0)
            isInitEmpty = true;
        else
            isInitEmpty = false;

        if (isInitEmpty && cursor != null && cursor.getCount() > 0) {
            mContext.invalidateOptionsMenu();
        }
    }

    /**
     * Returns false while the adapter is not yet created.
     */
    private boolean isInMutilMode() {
        if (mAdapter == null) {
            LogUtils.d(TAG, "isInMutilMode->null == mAdapter");
            return false;
        }

        return mAdapter.isInMutilMode();
    }

    private boolean isInSelectAll() {
        if (mAdapter == null) {
            LogUtils.d(TAG, "isInMutilMode->null == mAdapter");
            return false;
        }

        return mAdapter.isSelectAll();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on views that are not QuickResponseItem are ignored.
        if (!(view instanceof QuickResponseItem)) {
            LogUtils.w(TAG, "onItemClick->is not QuickResponseItem");
            return;
        }

        QuickResponseItem qrItem = (QuickResponseItem) view;
        // In mutil mode a tap toggles the row's selection through the adapter instead of opening
        // the editor.
        if (isInMutilMode()) {
            if (mAdapter != null) {
                mAdapter.changeSelection(qrItem);
            }

            return;
        }

        // Opens the editor on the existing response and its uri, passing false where the add paths
        // pass true. A RuntimeException from building or showing the dialog is only logged.
        try {
            EditQuickResponseDialog dialog = EditQuickResponseDialog.newInstance(qrItem.getResponse(), qrItem.getResponseUri(), false);
            dialog.show(getFragmentManager(), null);
            EmailBigDataReport.reportData(1120, "{QUICK_RESPONSE_OPTIONS_TITLE:%d}", 9);
        } catch (RuntimeException ex) {
            LogUtils.w(TAG, "onItemClick->Exception ex: ", ex);
        }
    }

    /**
     * Does nothing if the mode is already on. Otherwise it turns the mode on in the adapter,
     * redraws the menu, sets a toolbar start icon that leaves the mode, and refreshes the list.
     */
    private void startMutilModeIfNeed() {
        if (isInMutilMode()) {
            LogUtils.w(TAG, "startMutilModeIfNeed->no need to start mutil mode");
            return;
        }
        if (mAdapter != null) {
            mAdapter.activeMutilMode();
        }

        onResponseChanged(true, mResponseSelectionSet.size());
        HwActionBarExHelper.setStartIcon(mActionBar, getHwToolbar(), true, null, mStartClickListener);
        refreshView();
    }

    /**
     * A null action bar is only logged. The menu is redrawn only when isInMutilMode is true.
     */
    private void onResponseChanged(boolean isInMutilMode, int selectSize) {
        if (mActionBar == null) {
            LogUtils.w(TAG, "onVipMemberChanged->actionbar is null");
        }

        if (isInMutilMode) {
            mContext.invalidateOptionsMenu();
        }
    }

    /**
     * The selection is cleared before the adapter leaves the mode. The start icon is then reset
     * without a listener, which undoes what startMutilModeIfNeed set.
     */
    private void forceQuitMutilMode() {
        mResponseSelectionSet.clear();
        quitMutilModeForce();
        onResponseChanged(false, 0);
        HwActionBarExHelper.setStartIcon(mActionBar, getHwToolbar(), false, null, null);
    }

    private void quitMutilModeForce() {
        if (mAdapter != null) {
            mAdapter.quitMutilMode();
        }

        refreshView();
    }

    /**
     * Both select-all helpers change only the adapter's flag and then refresh; the ids themselves
     * live in mResponseSelectionSet.
     */
    private void doSelectAll() {
        if (mAdapter != null) {
            mAdapter.activeSelectAll();
        }

        refreshView();
    }

    private void doUnselectAll() {
        if (mAdapter != null) {
            mAdapter.quitSelectAll();
        }

        refreshView();
    }

    /**
     * Invalidates the list, tells the adapter its data changed so rows redraw their selection
     * state, then rebuilds the menu.
     */
    private void refreshView() {
        mListView.invalidate();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mContext.invalidateOptionsMenu();
    }

    /**
     * Needs mutil mode and at least one selected id. The dialog is shown only when none with that
     * tag already exists, so repeated Delete presses do not stack dialogs; it receives the
     * selected count and the total row count.
     */
    private void removeResponses() {
        if (!isInMutilMode() || mResponseSelectionSet.size() <= 0) {
            LogUtils.d(TAG, "removeResponses->can not start remove responses");
            return;
        }
        if (null == mContext) {
            return;
        }
        final FragmentManager fm = mContext.getFragmentManager();
        if (fm.findFragmentByTag("VipRemoveDialog") == null) {
            RemoveConfirmDialog.newInstance(this, mResponseSelectionSet.size(),
                    mAdapter.getCount(),
                    2).show(fm,
                    "VipRemoveDialog");
        }

    }

    /**
     * An emptied selection clears the adapter's select-all flag.
     */
    @Override
    public void onSetEmpty() {
        doUnselectAll();
    }

    @Override
    public void onSetPopulated(QuickResponseSelectionSet iNewSet) {
        startMutilModeIfNeed();
    }

    @Override
    public void onSetChanged(QuickResponseSelectionSet iNewSet) {
        // Any other change to the selection only redraws the menu, which enables or disables
        // Delete.
        onResponseChanged(true, iNewSet.size());
    }

    @Override
    public void onSelectAll(QuickResponseSelectionSet iViews) {
        doSelectAll();
    }

    @Override
    public void onUnselectAll() {
        doUnselectAll();
    }

    /**
     * The ids are copied into a new HashSet before forceQuitMutilMode clears the shared set, so
     * the background task still holds every id it must delete.
     */
    @Override
    public void onRemoveConfirm() {
        new RemoveResponsesTask(mContext, new HashSet<Long>(mResponseSelectionSet.getInternalSet()))
                .executeSerial();
        forceQuitMutilMode();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The empty view's top margin depends on the screen, so it is recomputed on every
        // configuration change.
        reloadEmptyView(mEmptyView);
        super.onConfigurationChanged(newConfig);
        if (mPanelPaddingController != null) {
            mPanelPaddingController.onConfigurationChanged(newConfig);
        }
    }

    private void reloadEmptyView(View emptyView) {
        if (mNoReplyIcon == null || mNoReplyText == null) {
            return;
        }
        // Measures the icon and text together, then asks Utils for a top margin. The margin is
        // applied only when the empty view is visible and the margin is positive, replacing its
        // layout params with MATCH_PARENT LinearLayout params.
        int height = Utils.getEmptyViewsHeight(mNoReplyIcon, mNoReplyText);
        int marginTop = Utils.getEmptyIconMarginTop(mContext, getResources(), height, false);

        if (emptyView != null && View.VISIBLE == emptyView.getVisibility() && marginTop > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.topMargin = marginTop;
            emptyView.setLayoutParams(params);
        }
    }

    /**
     * Installed as the toolbar start icon only in mutil mode; a click leaves the mode through
     * handleBackPressed.
     */
    private class StartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View iView) {
            handleBackPressed();
        }
    }

    /**
     * Deletes the given quick-response ids off the UI thread; executeSerial queues it behind other
     * serial tasks.
     */
    private static class RemoveResponsesTask extends EmailAsyncTask<Void, Void, Void> {
        private static final String TASK_TAG = "RemoveResponsesTask";
        private final Context mContext;
        private final HashSet<Long> mSelectSet;

        public RemoveResponsesTask(Context iContext, HashSet<Long> iSelectedSet) {
            super(mTaskTracker);
            mContext = iContext;
            mSelectSet = iSelectedSet;
        }

        @Override
        protected Void doInBackground(Void... iParams) {
            LogUtils.d(TASK_TAG, "doInBackground->begin");
            // The ids are turned into a list and split into pages of ONCE_PROCESS. Each page
            // becomes one delete against QuickResponse.CONTENT_URI, with an IN clause on _ID built
            // from that page's ids.
            final List<Long> selectedSet = new ArrayList<Long>(mSelectSet);
            // Delete in pages so the IN clause stays bounded
            final int ONCE_PROCESS = 100;
            List<List<Long>> pages = HwUtils.getSegmentsList(selectedSet, ONCE_PROCESS);
            for (int i = 0, size = pages.size(); i < size; i++) {
                List<Long> onePage = pages.get(i);
                String whereCase = SearchUtil.constructInWhereClause(onePage, true, BaseColumns._ID);
                LogUtils.d(TASK_TAG, "doInBackground->quickresponse delete, whereCase:" + whereCase);
                mContext.getContentResolver().delete(
                        QuickResponse.CONTENT_URI, whereCase, null);
            }
            LogUtils.d(TASK_TAG, "doInBackground->end");
            return null;
        }

        @Override
        protected void onSuccess(Void iResult) {
        }
    }

    /**
     * Builds the loader for the current account and passes each result through the before and
     * after checks around the cursor swap.
     */
    private class QuickResponsesLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // With no account or no quickResponseUri, no loader is built and the list is never
            // filled.
            if (mAccount == null || mAccount.quickResponseUri == null) {
                LogUtils.d(TAG,
                        "QuickResponsesLoaderCallbacks->onCreateLoader->mAccount == null || mAccount.quickResponseUri == null");
                return null;
            }
            LogUtils.d(TAG, "QuickResponsesLoaderCallbacks->onCreateLoader->uri="
                    + mAccount.quickResponseUri);
            // Queries the account's own quick-response uri with UIProvider's projection, with no
            // selection and no sort order.
            return new CursorLoader(mContext, mAccount.quickResponseUri,
                    UIProvider.QUICK_RESPONSE_PROJECTION, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            LogUtils.d(TAG, "QuickResponsesLoaderCallbacks->onLoadFinished->");
            // The order matters: onBeforeDataChanged reads the old row count, so it must run
            // before swapCursor, and onAfterDataChanged checks the new data after it.
            onBeforeDataChanged(data);
            mAdapter.swapCursor(data);
            onAfterDataChanged(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            LogUtils.d(TAG, "QuickResponsesLoaderCallbacks->onLoaderReset->");
            // On reset the adapter drops its cursor, so the list shows the empty view.
            mAdapter.swapCursor(null);
        }

    }
}
