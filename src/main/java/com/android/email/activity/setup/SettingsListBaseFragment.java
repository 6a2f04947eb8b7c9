/*
 * Gives settings screens a shared way to show a list of BaseItem rows, select several and delete
 * them. Subclasses build the view, supply the rows through getListItems and carry out the removal
 * in onPerformDelete. The base class loads rows on a background EmailAsyncTask and keeps the
 * selected ids in mDeleteId. It drives a contextual ActionMode whose title, select-all control and
 * delete menu follow the size of that set. Selection starts from a long-press, a TouchWiz
 * multi-select drag or startActionMode, and is saved across recreation. In undo mode, removal
 * waits behind a PendingDialog and is committed when it completes, on pause or on destroy.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.messagelist.PendingDialog;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.emailcommon.provider.BaseItem;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.sec.android.touchwiz.widget.TwAdapterView;
import com.sec.android.touchwiz.widget.TwListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class SettingsListBaseFragment extends Fragment implements
        TwAdapterView.OnTwMultiSelectedListener, SettingFragmentDialog.Callback {

    /**
     * Which kind of list a subclass shows, compared against the constants below; it stays -1 until
     * a subclass assigns it. It picks delete titles, undo text and whether the export item
     * appears.
     */
    protected int mListType = -1;
    protected final int LIST_TYPE_ACCOUNT = 0;
    protected final int LIST_TYPE_SPAMADDRESS = 1;
    protected final int LIST_TYPE_KEY_LIST = 2;
    protected final int LIST_SMIME_KEY_LIST = 3;
    /**
     * Chooses which custom view the action mode inflates. onCreateView overwrites it from
     * mIsAddedSelectAll, so this starting value is replaced before any action mode is created.
     */
    protected int mSelectAllType = LIST_SMIME_KEY_LIST;

    protected LinearLayout mEmptyView;
    public LinearLayout mSelectAllLayout = null;
    public CheckBox mSelectAllCheckBox = null;
    private SelectionSpinner mSelectAllSpinner = null;

    private LinearLayout mSelectAllButton = null;

    private TextView mSelectAllButtonText = null;

    private final EmailAsyncTask.Tracker mTaskTracker = new EmailAsyncTask.Tracker();

    public Context mContext;

    /**
     * The ids currently selected, which are also the ids waiting for deletion while the undo
     * dialog is up. Subclasses read it in onPerformDelete, and each list reload filters or checks
     * against it.
     */
    public HashSet<Long> mDeleteId = new HashSet<Long>();
    /**
     * Ids collected during one TouchWiz multi-select drag, between OnTwMultiSelectStart and
     * OnTwMultiSelectStop, before they are applied to mDeleteId.
     */
    private ArrayList<Long> mMultiSelectItemId = new ArrayList<Long>();
    /**
     * Scratch array used only to move mDeleteId into and out of the saved-state bundle.
     */
    private long[] mDeleteItem = null;
    public ActionMode mActionMode = null;
    public PendingDialog mDialog;
    public TwListView mListView;
    public Drawable mListDrawable = null;
    private boolean mIsUndoMode = false;
    private boolean mIsAddedSelectAll = false;
    /**
     * Whether the current selection mode was opened from a menu item rather than by a long-press.
     * It is saved across recreation and changes how invalidateActionBar shows the delete item.
     */
    boolean mFromMenuItemClicked = false;
    /**
     * Set just before a deliberate finish-and-restart of the action mode so that
     * onDestroyActionMode keeps the selection; onCreateActionMode resets it.
     */
    private boolean mIsRecreating = false;
    /**
     * Set in onCreate when a restored selection exists, so that the first successful load reopens
     * the action mode, then cleared.
     */
    private boolean mEnterActionModeAtFirst = false;
    /**
     * Records that the select-all spinner popup was open when the action mode was torn down, so
     * invalidateActionBar can reopen it on the new mode.
     */
    private boolean mShowPopupList = false;

    public void setUndoMode(boolean undo) {
        mIsUndoMode = undo;
    }

    /**
     * Must be called before onCreateView to take effect, because onCreateView reads the flag to
     * choose mSelectAllType.
     */
    public void setEnableSelectAll(
            boolean selectAll) {
        mIsAddedSelectAll = selectAll;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The set is copied into a primitive array for the bundle. With an empty selection the
        // array stays null, and a null array is what gets stored.
        int cnt = mDeleteId.size();
        mDeleteItem = null;
        if (cnt > 0) {
            mDeleteItem = new long[cnt];
            int i = 0;
            for (Long dId : mDeleteId) {
                mDeleteItem[i++] = dId;
            }
        }
        savedInstanceState.putLongArray("checked_items", mDeleteItem);
        savedInstanceState.putBoolean("actionmode_from", mFromMenuItemClicked);
    }

    /**
     * Called from onCreate, not by the framework. A null bundle or an empty or missing array
     * leaves mDeleteId unchanged, so only a non-empty saved selection replaces the current one.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            mDeleteItem = savedInstanceState.getLongArray("checked_items");

            if (mDeleteItem != null
                    && mDeleteItem.length > 0) {
                mDeleteId.clear();

                for (Long dId : mDeleteItem) {
                    mDeleteId.add(dId);
                }
                mDeleteItem = null;
            }

            mFromMenuItemClicked = savedInstanceState.getBoolean("actionmode_from");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The subclass must assign mListView while building its view, because the lines below call
        // it directly with no null check.
        View view = onCreateFragmentView(inflater, container, savedInstanceState);

        // With select-all enabled the action mode gets the checkbox header; otherwise it gets the
        // plain title and done layout.
        if (mIsAddedSelectAll == true) {
            mSelectAllType = LIST_SMIME_KEY_LIST;
        } else {
            mSelectAllType = LIST_TYPE_ACCOUNT;
        }

        // This in-layout select-all row is wired only for the key-list type. A click flips the
        // checkbox, fills or clears mDeleteId, redraws the rows and invalidates the action mode so
        // its menu and title follow.
        if (mSelectAllType == LIST_TYPE_KEY_LIST) {
            mSelectAllLayout = (LinearLayout) view.findViewById(R.id.select_all);
            if (mSelectAllLayout != null) {
                mSelectAllCheckBox = (CheckBox) mSelectAllLayout
                        .findViewById(R.id.select_all_checkbox);
                mSelectAllLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mSelectAllCheckBox.setChecked(!mSelectAllCheckBox.isChecked());
                        if (mListView != null) {
                            if (mSelectAllCheckBox.isChecked()) {
                                setSelectAllItems();
                            } else {
                                setUnSelectAllItems();
                            }
                            mListView.invalidateViews();

                            if (mActionMode != null) {
                                mActionMode.invalidate();
                            }
                        }
                    }
                });
            }
        }
        mListView.setEnableDragBlock(true);
        mListView.setTwMultiSelectedListener(this);

        // When a selection was restored, the first load hides the selected ids, the same filtering
        // the undo bar uses for items pending deletion.
        new LoadListTask(!mDeleteId.isEmpty()).executeParallel(new Void[0]);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // The empty view is attached again after a configuration change and forced visible when
        // the list has no rows.
        if (mEmptyView != null) {
            mListView.setEmptyView(mEmptyView);

            if (mListView.getCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
        // Rebuilds the action mode so its custom view is inflated again for the new configuration;
        // the selection is kept.
        reCreateActionMode();
    }

    /**
     * Returns an array whose first element must be a List of BaseItem; the base class reads only
     * index 0. isHide tells the subclass the result will be filtered against mDeleteId.
     */
    public abstract Object[] getListItems(boolean isHide);

    public abstract int getTotalItemsCnt();

    public abstract void onPerformDelete();

    public abstract void setAdapterList(Object[] result);

    public abstract View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    public abstract void setSelectAllItems();

    /**
     * Starts the undo flow. The pending ids are hidden from the list at once, but onPerformDelete
     * runs only when the dialog completes without cancel, or on pause or destroy.
     */
    public void showUndoBar() {
        String title = "";
        if (mListType == LIST_TYPE_SPAMADDRESS) {
            title = getString(
                    R.string.account_list_undo_removed, mDeleteId.size());
        } else {
            title = getString(R.string.number_deleted, mDeleteId.size());
        }
        // PendingDialogCallback decides later whether to delete or restore. The bottom margin
        // lifts the bar 45 dip above the bottom edge.
        mDialog = new PendingDialog(title, 5000, new PendingDialogCallback(),
                false);
        mDialog.setBottomMargin(convertDipToPixels(45));

        mDialog.show(getFragmentManager(), "Undo Delete");
        updateList(true);

        // Finishing here does not clear the selection, because the delete-done handler set
        // isDoneFlag before calling this method.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Rounds dip to the nearest pixel. At density 2.0, 45 dip gives 45 × 2.0 + 0.5 = 90.5,
     * truncated to 90. At density 1.5 it gives 67.5 + 0.5 = 68.
     */
    private int convertDipToPixels(float dipValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Handles the end of the undo dialog on the UI thread, because list and dialog changes must
     * happen there. A normal finish commits the deletion; a cancel reloads the full list and drops
     * the selection.
     */
    private class PendingDialogCallback implements PendingDialog.Callback {

        @Override
        public void onComplete(final boolean canceled) {
            Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (canceled == false) {
                        onPerformDelete();
                        // The S/MIME key list is not reloaded after a committed delete; any other
                        // list reloads unfiltered to show the removal.
                        if (LIST_SMIME_KEY_LIST != mListType) {
                            updateList(false);
                        }
                    } else {
                        // On cancel the reload is unfiltered, so the hidden rows reappear before
                        // the selection is cleared.
                        updateList(false);
                        mDeleteId.clear();
                    }
                    // Clearing mDeleteDialog's reference ends isFloatingUndoPopup, which
                    // re-enables long-press selection.
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            });

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The hosting AccountSettings activity is told about this fragment when attaching.
        if (activity instanceof AccountSettings) {
            ((AccountSettings) activity).onAttach(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved selection is restored before the view exists, so onCreateView can tell whether
        // to hide the selected rows on the first load.
        onRestoreInstanceState(savedInstanceState);

        if (mDeleteId.isEmpty()) {
            mEnterActionModeAtFirst = false;
        } else {
            mEnterActionModeAtFirst = true;
        }

        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops ids that no longer match a row before reloading. This keeps the selection from
        // pointing at items removed while paused.
        updateDeleteIdList();
        updateList(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen with the undo bar still up commits the deletion at once instead of
        // waiting for the dialog. The action mode is finished because there is nothing left to act
        // on.
        if (isFloatingUndoPopup()) {
            onPerformDelete();
            mDialog.dismiss();
            mDialog = null;
            if (LIST_SMIME_KEY_LIST != mListType) {
                updateList(false);
            }

            if (mActionMode != null) {
                mActionMode.finish();
            }
        }
    }

    /**
     * Cancels any load still running through the shared tracker, so an older task cannot call
     * onSuccess after this newer one.
     */
    public void updateList(boolean isHideForUndo) {
        mTaskTracker.cancellAllInterrupt();
        new LoadListTask(isHideForUndo).executeParallel(new Void[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A deletion still waiting on undo is committed here too, so it is not lost when the
        // fragment goes away.
        if (isFloatingUndoPopup()) {
            onPerformDelete();
        }

        mTaskTracker.cancellAllInterrupt();
    }

    /**
     * Loads rows off the UI thread through getListItems, optionally without the ids in mDeleteId.
     * It then installs them and the long-press handler and brings the action mode into line with
     * the result.
     */
    public class LoadListTask extends EmailAsyncTask<Void, Void, Object[]> {

        private boolean mIsHide = false;

        public LoadListTask(boolean isHide) {
            super(mTaskTracker);
            mIsHide = isHide;
        }

        public LoadListTask() {
            super(mTaskTracker);
            mIsHide = false;
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            Object[] listItems = getListItems(mIsHide);
            // listItems[0] must be an ArrayList of BaseItem. The filtered result keeps only that
            // first element and drops any others.
            if (mIsHide == true) {
                // Example: rows with ids 1, 2 and 3 and mDeleteId {2} give a list of 1 and 3.
                ArrayList<BaseItem> items = (ArrayList<BaseItem>) listItems[0];
                ArrayList<BaseItem> newItems = new ArrayList<BaseItem>();
                for (BaseItem bi : items) {
                    if (mDeleteId.contains(bi.id) == false) {
                        newItems.add(bi);
                    }
                }
                listItems = new Object[1];
                listItems[0] = newItems;
            } else {
                // Without hiding, the list is fetched again and returned as the subclass built it,
                // extra elements included.
                listItems = getListItems(mIsHide);
            }
            return listItems;
        }

        @Override
        protected void onSuccess(Object[] result) {

            List<BaseItem> items = (List<BaseItem>) result[0];
            if(items!= null && items.size() == 0) {
                // The empty view is attached only when the loaded list is non-null and has no
                // rows.
                mListView.setEmptyView(mEmptyView);
            }

             setAdapterList(result);

            // The long-press handler is installed again on every load, so it always sees the
            // current fields.
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // A long-press starts selection only outside the interactive tutorial, when no
                    // action mode is open and no undo bar is up. Returning false lets the press
                    // fall through.
                    if (!InteractiveTutorialHelper
                            .isInteractiveTutorialMode(getActivity())) {
                        if (mActionMode == null
                                && !isFloatingUndoPopup()) {
                            BaseItem item = (BaseItem) view.getTag();

                            // A long-press always starts a fresh selection holding just the
                            // pressed row.
                            mDeleteId.clear();

                            // The row id is used as an account id. If no account matches, the
                            // removal checks below are skipped and the row is selected anyway.
                            long accountid = item.id;
                            Account account = Account
                                    .restoreAccountWithId(mContext,
                                            accountid);

                            if (account != null) {
                                String packageName = "";
                                if (account.isEasAccount(mContext)) {
                                    packageName = "com.android.exchange";
                                } else {
                                    packageName = "com.android.email";
                                }

                                // The query arguments are the package name, the account address
                                // and the string "true". They are passed with the key
                                // isAccountRemovalAllowed to the device account policy lookup.
                                final String[] selectionArgs = new String[3];
                                selectionArgs[0] = packageName;
                                selectionArgs[1] = String
                                        .valueOf(account.mEmailAddress);
                                selectionArgs[2] = String.valueOf(true);
                                boolean hasNoModifyAccountRestriction = false;
                                // Any failure while reading the user restriction is printed and
                                // treated as no restriction.
                                try {
                                    if (mContext != null) {
                                        UserManager um = (UserManager) mContext
                                                .getSystemService(Context.USER_SERVICE);
                                        if (um != null) {
                                            hasNoModifyAccountRestriction = um
                                                    .hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Selection is refused when the user may not modify accounts or
                                // when the policy lookup returns false; false tells the list the
                                // press was not consumed.
                                if (hasNoModifyAccountRestriction == true ||
                                        Utility.getBooleanFromSecContentProvider(
                                                mContext,
                                                Utility.getDeviceAccountPolicy(),
                                                selectionArgs,
                                                "isAccountRemovalAllowed",
                                                true) == false) {
                                    return false;
                                }
                            }

                            mDeleteId.add(item.id);

                            // With no action mode open, this goes on to startActionMode(false),
                            // marking the mode as started by a long-press.
                            updateSelectionMode(false);
                            return true;
                        }
                    }
                    return false;
                }
            });

            // Runs when rows are present or no mode is open. On the first load after recreation
            // the saved mode is reopened; otherwise an open mode is rebuilt to refresh its counts
            // and views.
            if ((items != null && items.size() != 0) || mActionMode == null) {
                if (mEnterActionModeAtFirst == true) {
                    startActionMode(mFromMenuItemClicked);
                    mEnterActionModeAtFirst = false;
                } else if (mActionMode != null) {
                    reCreateActionMode();
                }
            } else {
                // An open action mode with an empty or null list has nothing to act on, so it is
                // closed.
                mActionMode.finish();
                mActionMode = null;
            }
        }
    }

    /**
     * Builds and updates the contextual action bar for selection. The custom view depends on
     * mSelectAllType, and the delete and export items act on mDeleteId.
     */
    private class SelectionModeCallback implements ActionMode.Callback,
            SelectionPopupList.OnPopupItemClickListener {

        private View mCustomView;
        private boolean isDoneFlag = false;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The mode is stored before any custom view is built, because the set-up below and
            // isInSelectionMode depend on mActionMode.
            mActionMode = mode;
            mIsRecreating = false;
            getActivity().getMenuInflater().inflate(
                    R.menu.account_list_selection_mode, menu);

            // The account layout has a done button; tapping anywhere in its custom layout finishes
            // the mode.
            if (mSelectAllType == LIST_TYPE_ACCOUNT
                    || mSelectAllType == LIST_TYPE_KEY_LIST) {
                mCustomView = getActivity().getLayoutInflater().inflate(
                        R.layout.custom_actionmode_layout, null);
                View iv = mCustomView.findViewById(R.id.custom_done);
                // The Samsung hover pop-up of type 1 is the view's tooltip: its description.
                iv.setTooltipText(iv.getContentDescription());
                mActionMode.setCustomView(mCustomView);
                mCustomView.findViewById(R.id.custom_layout).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mActionMode != null) {
                                    mActionMode.finish();
                                }
                            }
                        });
            }

            if (mSelectAllType == LIST_TYPE_SPAMADDRESS) {
                mCustomView = getActivity().getLayoutInflater().inflate(
                        R.layout.action_bar_custom_spinner_layout, null);
                mSelectAllButton = (LinearLayout) mCustomView
                        .findViewById(R.id.custom_spinner_button);
                mSelectAllButtonText = (TextView) mCustomView
                        .findViewById(R.id.custom_spinner_button_text);
                // The spinner gets the selected and total counts so it can show whether everything
                // is selected.
                mSelectAllSpinner = new SelectionSpinner(mContext,
                        mSelectAllButton, mSelectAllButtonText, this);
                mSelectAllSpinner.updateSelectAllMode(mDeleteId.size(),
                        getTotalItemsCnt());
                mActionMode.setCustomView(mCustomView);
            } else if (mSelectAllType == LIST_SMIME_KEY_LIST) {

                mCustomView = getActivity().getLayoutInflater().inflate(
                        R.layout.action_bar_custom_checkbox_layout, null);
                mSelectAllLayout = (LinearLayout) mCustomView
                        .findViewById(R.id.actionbar_selectall_check_layout);
                mSelectAllButtonText = (TextView) mCustomView
                        .findViewById(R.id.custom_checkbox_text);
                mSelectAllCheckBox = (CheckBox) mCustomView
                        .findViewById(R.id.actionbar_selectall_check);
                // Same select-all toggle as the in-layout row, but placed in the action bar's
                // checkbox header.
                mSelectAllLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mSelectAllCheckBox
                                .setChecked(!mSelectAllCheckBox.isChecked());
                        if (mListView != null) {
                            if (mSelectAllCheckBox.isChecked()) {
                                setSelectAllItems();
                            } else {
                                setUnSelectAllItems();
                            }
                            mListView.invalidateViews();

                            if (mActionMode != null) {
                                mActionMode.invalidate();
                            }
                        }
                    }
                });

                mActionMode.setCustomView(mCustomView);
            } else if (mSelectAllType == LIST_TYPE_KEY_LIST) {
                if (mIsAddedSelectAll == true) {

                    if ((mSelectAllLayout != null && mSelectAllCheckBox != null)) {
                        mSelectAllLayout.setVisibility(View.VISIBLE);

                        // The checkbox shows as checked only when every adapter row is selected.
                        // For example, 3 selected of 3 rows checks it, and 2 of 3 clears it.
                        if (mDeleteId.size() == mListView.getAdapter()
                                .getCount()) {
                            mSelectAllCheckBox.setChecked(true);
                        } else {
                            mSelectAllCheckBox.setChecked(false);
                        }
                    }

                }
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Menu visibility and counts are recomputed from mDeleteId each time the mode is
            // invalidated. Rows are redrawn so their checked state matches.
            invalidateActionBar();
            mListView.invalidateViews();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
            case R.id.delete_done:
                // Marks the finish as a completed action, so onDestroyActionMode keeps mDeleteId
                // for the deletion or the undo bar.
                isDoneFlag = true;
                if (mIsUndoMode == true) {
                    showUndoBar();
                } else {
                    onPerformDelete();
                }
                break;
            case R.id.export_list_done:
                exportKey();
                break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The select-all header is hidden and reset when the mode closes.
            if (mIsAddedSelectAll == true) {
                if ((mSelectAllLayout != null && mSelectAllCheckBox != null)) {
                    mSelectAllLayout.setVisibility(View.GONE);
                    mSelectAllCheckBox.setChecked(false);
                }
            }
            // Leaving the mode without acting drops the selection. A deletion in progress or a
            // planned rebuild keeps it.
            if (isDoneFlag == false && mDeleteId != null
                    && mDeleteId.size() > 0 && !mIsRecreating) {
                mDeleteId.clear();
            }

            // An open spinner popup is closed with the mode and flagged so the next mode reopens
            // it.
            if (mSelectAllSpinner != null
                    && mSelectAllSpinner.isPopupShown()) {
                mSelectAllSpinner.dismissPopupList();
                mShowPopupList = true;
            }
            mActionMode = null;
            isDoneFlag = false;
            mListView.invalidateViews();
        }

        @Override
        public boolean onPopupItemClick(int itemId) {
            // item 1 selects all, any other item clears the selection
            if (itemId == 1) {
                setSelectAllItems();
            } else {
                setUnSelectAllItems();
            }
            mListView.invalidateViews();

            if (mActionMode != null) {
                mActionMode.invalidate();
            }

            // Returning false does not consume the popup click.
            return false;
        }
    }

    /**
     * The flag is stored before the mode starts, because onCreateActionMode and
     * invalidateActionBar read it at once.
     */
    public void startActionMode(boolean fromMenuItemClick) {        
        mFromMenuItemClicked = fromMenuItemClick;
        getActivity().startActionMode(new SelectionModeCallback());
    }

    /**
     * Without arguments the mode counts as opened from a menu item; the one-argument form below
     * counts it as a long-press.
     */
    public void updateSelectionMode() {
        updateSelectionMode(false, true);
    }

    public void updateSelectionMode(boolean refresh) {
        updateSelectionMode(refresh, false);
    }

    /**
     * Finishing and restarting rebuilds the custom view while mIsRecreating keeps the selection.
     * Nothing happens when no mode is open.
     */
    public void reCreateActionMode() {
        if (mActionMode != null) {
            mIsRecreating = true;
            mActionMode.finish();
            startActionMode(mFromMenuItemClicked);
        }
    }

    /**
     * Refreshes the open mode or opens one if needed. Any exception is printed and swallowed, so a
     * failure leaves the screen as it was.
     */
    public void updateSelectionMode(boolean refresh, boolean menuItem) {
        try {
            if (refresh) {
                mListView.invalidateViews();
            }

            if (isInSelectionMode()) {
                updateSelectionModeView();
            } else {
                startActionMode(menuItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInSelectionMode() {
        return mActionMode != null;
    }

    private void updateSelectionModeView() {
        if (mActionMode != null) {
            mActionMode.invalidate();
        }
    }

    private void setUnSelectAllItems() {
        mDeleteId.clear();
    }

    protected void exportKey() {
    }

    /**
     * Updates the menu and title from the selection size. Delete is shown only when at least one
     * id is selected; export is shown only on the key list with exactly one selected.
     */
    public void invalidateActionBar() {
        if (mActionMode != null) {
            TextView textview;
            Menu menu = mActionMode.getMenu();
            int num = mDeleteId.size();
            MenuItem deleteMenu = menu.findItem(R.id.delete_done);
            MenuItem exportKeyMenu = menu.findItem(R.id.export_list_done);

            if(num == 0) {
                deleteMenu.setVisible(false);
            } else {
                deleteMenu.setVisible(true);
            }

            if (mListType == LIST_TYPE_KEY_LIST) {
                deleteMenu
                        .setIcon(R.drawable.header_button_icon_trash_selector_white);
                deleteMenu.setTitle(R.string.delete_action);
                if(num == 1) {
                    exportKeyMenu.setVisible(true);
                }else {
                    exportKeyMenu.setVisible(false);
                }
            } else if (mFromMenuItemClicked == false) {
                deleteMenu
                        .setIcon(R.drawable.header_button_icon_trash_selector_white);
                deleteMenu.setTitle(R.string.bubble_button_click_menu_remove);
            } else {
                deleteMenu.setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            View view = mActionMode.getCustomView();

            // The selected-count text goes to a different view depending on the select-all header
            // type. Without select-all it goes to the custom_title view.
            if (mIsAddedSelectAll == true) {
                if (mSelectAllType == LIST_TYPE_KEY_LIST) {
                    if ((mSelectAllLayout != null && mSelectAllCheckBox != null)) {

                        // An empty selection over an empty adapter also counts as all selected,
                        // since 0 equals 0.
                        if (mDeleteId.size() == mListView.getAdapter()
                                .getCount()) {
                            mSelectAllCheckBox.setChecked(true);
                        } else {
                            mSelectAllCheckBox.setChecked(false);
                        }
                    }
                    if (view != null) {
                        textview = (TextView) view
                                .findViewById(R.id.custom_title);
                        textview.setText(getActivity()
                                .getResources()
                                .getQuantityString(
                                        R.plurals.message_view_selected_message_count,
                                        num, num));
                    }
                } else if (mSelectAllType == LIST_SMIME_KEY_LIST) {
                    if ((mSelectAllLayout != null && mSelectAllCheckBox != null)) {

                        if (mDeleteId.size() == mListView.getAdapter()
                                .getCount()) {
                            mSelectAllCheckBox.setChecked(true);
                        } else {
                            mSelectAllCheckBox.setChecked(false);
                        }
                    }
                    if (mSelectAllButtonText != null) {
                        mSelectAllButtonText.setText(getActivity()
                                .getResources()
                                .getQuantityString(
                                        R.plurals.message_view_selected_message_count,
                                        num, num));
                    }

                } else if (mSelectAllType == LIST_TYPE_SPAMADDRESS) {
                    mSelectAllSpinner.updateSelectAllMode(mDeleteId.size(),
                            getTotalItemsCnt());
                    mSelectAllButtonText.setText(getActivity().getResources()
                            .getString(R.string.selection_mode_selected, num));

                    // The popup is shown again shortly after the new mode is prepared, on a fresh
                    // Handler. The flag is cleared so this happens only once.
                    if (mShowPopupList == true) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                              mSelectAllSpinner.showPopupList();
                           }
                        }, 10);

                        mShowPopupList = false;
                    }
                }
            } else {
                if (view != null) {
                    textview = (TextView) view.findViewById(R.id.custom_title);
                    textview.setText(getActivity()
                            .getResources()
                            .getQuantityString(
                                    R.plurals.message_view_selected_message_count,
                                    num, num));
                }
            }
        }
    }

    @Override
    public void OnTwMultiSelectStart(int firstVisibleItem, int totalItemCount) {
        Log.d("test", "MultiSelect Start =");
        // Each drag starts with an empty list of ids.
        mMultiSelectItemId.clear();
    }

    @Override
    public void OnTwMultiSelectStop(int firstVisibleItem, int totalItemCount) {
        Log.d("test", "MultiSelect Stop =");

        // Each dragged id toggles its membership. For example, mDeleteId {3, 5} with dragged ids
        // [5, 7] gives {3, 7}. An id reported twice toggles twice and ends unchanged.
        for (int i = 0; i < mMultiSelectItemId.size(); i++) {
            Long id = mMultiSelectItemId.get(i);

            if (mDeleteId.contains(id)) {
                mDeleteId.remove(id);
            } else {
                mDeleteId.add(id);
            }
        }

        // A drag with no mode open starts one, using the last stored menu-item flag. Otherwise the
        // rows are refreshed and the open mode is invalidated.
        if (mActionMode == null) {
            startActionMode(mFromMenuItemClicked);
        } else {
            updateSelectionMode(true);
        }
    }

    @Override
    public void onTwMultiSelected(AdapterView<?> parent, View view,
            int position, long id, boolean isShiftKeyPress, boolean isCtrlPress,
            boolean isPenPress) {
        Log.d("test", "onTwMultiSelected call = " + position
                + " ShiftKeyPress is = " + isShiftKeyPress + " CtrlPress is "
                + isCtrlPress + " PenPress is " + isPenPress);

        // Only rows tagged with a BaseItem add an id; other views are ignored.
        if (view.getTag() instanceof BaseItem) {
            BaseItem item = (BaseItem) view.getTag();
            mMultiSelectItemId.add(item.id);
        }

    }

    @Override
    public void SettingFragmentDialogPositive() {
    }

    @Override
    public void SettingFragmentDialogNegative() {
    }

    @Override
    public void SettingFragmentDialogCancel() {
    }

    /**
     * Keeps only selected ids that still match a loaded row. For example, mDeleteId {4, 9} with
     * rows 4 and 6 becomes {4}. An empty selection or a null result leaves the set as it is.
     */
    private void updateDeleteIdList() {
        if (mDeleteId != null) {
            if (mDeleteId.size() == 0) {
                return;
            }
            Object[] listItems = getListItems(false);
            if (listItems != null) {
                List<BaseItem> items = (List<BaseItem>) listItems[0];
                // The old set is copied before clearing, so the membership test runs against the
                // previous selection while the new one is rebuilt.
                HashSet<Long> temp = (HashSet<Long>) mDeleteId.clone();
                mDeleteId.clear();

                for (BaseItem i : items) {
                    if (temp.contains(i.id)) {
                        mDeleteId.add(i.id);
                    }
                }
            }
        }
    }

    /**
     * True while an undo dialog is pending, from showUndoBar until completion or pause clears
     * mDialog.
     */
    public boolean isFloatingUndoPopup() {
        return mDialog != null;
    }
}
