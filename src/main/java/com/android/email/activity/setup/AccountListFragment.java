/*
 * Shows the account list in email settings and switches it between three modes: normal, where
 * tapping an account hands its id and address to the host's Callback; delete, where checkboxes
 * collect ids into mDeleteId for a confirmed delete through Controller; and default-account, where
 * radio buttons choose a pending id that Done commits. getListItems reads the account provider and
 * returns rows tagged with the current mode, and setAdapterList wraps them in an
 * AccountListAdapter whose view type follows that mode. Each deletion result comes back through
 * ControllerResult on the UI thread, which resets the mode, reloads the list and shows a toast.
 * The mode and the pending default id are kept in the saved state, and the same mode value drives
 * the action bar, the options menu and the row layouts.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.sec.android.touchwiz.widget.TwListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.ControllerResultUiThreadWrapper;
import com.android.email.Email;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.email.ServiceLogger;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.email.activity.utils.InteractiveTutorialPopup;
import com.android.email.esp.ServiceProvider;
import com.android.emailcommon.provider.BaseItem;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the dialog callback so that the confirmation dialog from onDeleteAccount, created
 * with this fragment as its listener, can start the deletion from its positive button.
 */
public class AccountListFragment extends SettingsListBaseFragment implements
        SettingFragmentDialog.Callback {
    /**
     * Never null: it starts as the no-op instance and setCallback replaces a null argument with
     * it, so the row click handler can call it without a check.
     */
    private Callback mCallback = EmptyCallback.INSTANCE;
    private Controller mController;
    /**
     * Wrapped in onCreate so controller results are posted through a Handler to the UI thread;
     * registered in onCreate and removed in onDestroy.
     */
    private Controller.Result mControllerResult;
    /**
     * Fresh copy of the latest loaded rows; setAdapterList rebuilds it on every non-empty load.
     */
    private ArrayList<AccountListItem> mTempAccounts;
    /**
     * List behind the current adapter, cloned from mTempAccounts; getTotalItemsCnt and
     * setSelectAllItems read it, so both need a non-empty list to have loaded first.
     */
    private ArrayList<AccountListItem> mGeneratedAccounts;

    private InteractiveTutorialPopup mInteractivePopup;

    private LinearLayout mSelectAll;
    private CheckBox mSelectAllCheckbox;

    private Button mCancelButton;
    private Button mDoneButton;

    /**
     * mMode holds one of the MODE_ constants and is copied into each row's view type when the list
     * loads, so changing it only changes the layouts after a reload.
     */
    private int mMode ;  private ActionBar mActionBar;    private static final String EXTRA_DEFAULT_ACCOUNT = "com.android.email.activity.AccountSettingXL.DEFAULT_ACCOUNT";
    /**
     * Despite its name, this key stores the mode in all three cases, not just delete mode.
     */
    private static final String EXTRA_DELETE_MODE = "com.android.email.activity.AccountSettingXL.deleteMode";
    /**
     * These values match the adapter view types: 0 is the plain row, 1 the checkbox row and 2 the
     * radio row, which is why getListItems can pass mMode straight in as the view type.
     */
    private static final int MODE_NORMAL = 0;      private static final int MODE_DELETE_ACCOUNT = 1;  private static final int MODE_DEFAULT_ACCOUNT = 2;


    /**
     * Stored default account id, re-read on every getListItems call and compared with each row id
     * to decide whether the row shows the default subtitle.
     */
    private Long mDefaultAccount;
    /**
     * Radio choice still waiting for Done in default-account mode; -1 means it has not been seeded
     * yet, and only onSaveDefaultAccountId writes it to an account.
     */
    private long tempDefaultAccountId = -1;

    private ProgressDialog mProgressDialog;

    /**
     * Radio button that is currently checked, so a new choice can uncheck it directly without
     * rebinding the whole list.
     */
    private RadioButton mPrevDefaultAccountRB = null;
    /**
     * List position to give focus back to after setAdapterList installs a new adapter; -1 means no
     * position is remembered.
     */
    private int mFocusedIdx = - 1;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The pending default id matters only in default-account mode, so it is saved only then.
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_DELETE_MODE, mMode);
        if (mMode == MODE_DEFAULT_ACCOUNT) {
            outState.putLong(EXTRA_DEFAULT_ACCOUNT, tempDefaultAccountId);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = (callback == null) ? EmptyCallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The fallback of 0 is MODE_NORMAL when no mode was saved.
            mMode = savedInstanceState.getInt(EXTRA_DELETE_MODE, 0);
            if (mMode == MODE_DEFAULT_ACCOUNT) {
                // When the key is missing, the stored default account is used as the pending
                // choice.
                tempDefaultAccountId = savedInstanceState.getLong(EXTRA_DEFAULT_ACCOUNT,
                        Account.getDefaultAccountId(mContext));
            }
        } else {
            // A fresh start drops any earlier selection and begins in normal mode.
            mDeleteId.clear();            mMode = MODE_NORMAL;        }

        // Created once and reused: SettingFragmentDialogPositive shows it and
        // deleteAccountCallbackResult dismisses it.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mController = Controller.getInstance(mContext);
        // The Handler is made here on the UI thread, so the wrapper delivers deleteAccountCallback
        // there even when the controller reports from another thread.
        mControllerResult = new ControllerResultUiThreadWrapper<ControllerResult>(new Handler(),
                new ControllerResult());
        mController.addResultCallback(mControllerResult);

        setEnableSelectAll(true);

        setHasOptionsMenu(true);


        // Arguments override a restored mode only when they ask for delete or default mode; an
        // argument of 0 keeps what was restored. In default mode an id already restored is kept,
        // and only -1 is seeded from the stored default.
        if (getArguments() != null) {
            if (getArguments().getInt("account_list_mode", 0) == MODE_DELETE_ACCOUNT) {
                mMode = MODE_DELETE_ACCOUNT;
            } else if (getArguments().getInt("account_list_mode", 0) == MODE_DEFAULT_ACCOUNT) {
                mMode = MODE_DEFAULT_ACCOUNT;
                if (tempDefaultAccountId == -1) {
                    tempDefaultAccountId = Account.getDefaultAccountId(mContext);
                }
            }
        }

        // Set up here, and again in onCreateOptionsMenu, because the action bar layout depends on
        // the mode.
        configureActionBar(mMode);


        EmailUtility.checkKeystoreExistsAndMove(getActivity());

    }


    /**
     * Inflates the list layout, keeps the views that later methods use, tracks the selected row
     * for focus restore and, in tutorial mode, schedules the help popup.
     */
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (Email.DEBUG) {
            Log.d("Email", "AccountSettingsEditQuickResponsesFragment onCreateView");
        }
        int layoutId = R.layout.account_settings_edit_quick_responses_fragment;
        View mView ;
        mView = inflater.inflate(layoutId, container, false);

        mSelectAll = (LinearLayout) mView.findViewById(R.id.select_all);
        mSelectAllCheckbox = (CheckBox)mView.findViewById(R.id.select_all_checkbox);
        mSelectAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        mListView = (TwListView) mView.findViewById(R.id.account_settings_quick_responses_list);

        // Keyboard or trackball selection is remembered so setAdapterList can put focus back after
        // a reload.
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mFocusedIdx = position;
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Losing the selection clears the index unless it was the last row; with 4 rows,
                // index 3 is kept while index 1 becomes -1.
                if (mFocusedIdx != mListView.getAdapter().getCount() - 1) {
                    mFocusedIdx = -1;
                }
            }
        });

        setupInteractiveHelp();

        return mView;
    }

    @Override
    public void onResume() {

        // The popup is closed before super.onResume and redrawn afterwards if it was showing, the
        // same order onConfigurationChanged uses.
        if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
            mInteractivePopup.dismissBeforeForceUpdate();
        }

        super.onResume();

        if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
            forceUpdatePopup();
        }

        // In default-account mode the pending account is loaded again; if it no longer exists,
        // onBackPressed moves back to normal mode and reloads the list.
        if (mMode == MODE_DEFAULT_ACCOUNT) {
            if (tempDefaultAccountId == -1) {
                tempDefaultAccountId = Account.getDefaultAccountId(mContext);
            }
            Account account = Account.restoreAccountWithId(mContext, tempDefaultAccountId);
            if (account == null) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The popup window is destroyed before the fragment goes so it is not left attached to the
        // window.
        if (mInteractivePopup != null) {
            mInteractivePopup.destroyPopupWindow();
        }
        super.onDestroy();

        // Unregistering stops the controller from calling deleteAccountCallback on a fragment that
        // is gone.
        mController.removeResultCallback(mControllerResult);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // invalidateOptionsMenu, called after each mode change, leads back here, so the action bar
        // is rebuilt to fit the current mode.
        configureActionBar(mMode);

        // Default-account mode takes its Cancel and Done buttons from the custom action bar view
        // that configureActionBar set; the other modes use the add-account menu instead.
        if (mMode == MODE_DEFAULT_ACCOUNT) {
            if (mActionBar != null) {
                View customView = mActionBar.getCustomView();
                if(customView != null) {
                    mCancelButton = (Button) customView
                            .findViewById(R.id.menu_cancel);
                    mCancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancel leaves without writing the pending choice.
                            getActivity().onBackPressed();
                        }
                    });
                    mDoneButton = (Button) customView.findViewById(R.id.menu_done);
                    mDoneButton.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // Done writes the pending choice before leaving.
                            onSaveDefaultAccountId();
                            getActivity().onBackPressed();
                        }
                    });
                }
            }
        } else {
             inflater.inflate(R.menu.account_settings_add_account_option_white, menu);
            }

    }


    /**
     * The parameter shadows the field of the same name, and only the parameter is read here.
     */
    private void configureActionBar(int mMode) {
        final ActionBar actionBar = getActivity().getActionBar();
        mActionBar = actionBar;

        if (actionBar != null) {
            if (mMode == MODE_DEFAULT_ACCOUNT) {
                // Default-account mode shows only the custom Done/Cancel view, hiding the title
                // and the Up affordance.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.custom_action_bar_donecancel);
            } else {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE
                        | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
                actionBar.setCustomView(null);
            }

            // Both branches end with the home icon and the logo turned off.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem deleteItem = menu.findItem(R.id.delete_account);
        MenuItem set_as_default_account = menu.findItem(R.id.set_as_default_account);
        MenuItem select_mode = menu.findItem(R.id.select_mode);

        // The two device flags decide whether delete is reached through its own item or through
        // select_mode; only one of the two is ever made visible.
        if (Utility.IS_DEVICE_T && !Utility.IS_CARRIER_VZW ) {
            if (deleteItem != null) deleteItem.setVisible(false);
            if (select_mode != null) select_mode.setVisible(true);
        } else { 	if (select_mode != null) select_mode.setVisible(false);
            if (deleteItem != null) {
                deleteItem.setVisible(true);
                deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        if (set_as_default_account != null) {
            // Counts the accounts whose displayName is not "##snc##"; set-as-default is only
            // offered when there are at least two, so a count of 1 hides it.
            Cursor c = mContext.getContentResolver().query(
                    Account.CONTENT_URI, new String[] { "_id" },
                    "displayName is not '" + "##snc##" + "'" , null, null);
            int count = 0;
            if (c != null) try {
                count = c.getCount();
            } finally {
                c.close();
            }
            // In tutorial mode all three items are hidden, whatever the device flags chose above.
            if (InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
                set_as_default_account.setVisible(false);
                if (deleteItem != null) {
                    deleteItem.setVisible(false);
                }
                if (select_mode != null) {
                    select_mode.setVisible(false);
                }
            } else if(count < 2) {
                set_as_default_account.setVisible(false);
            } else {
                set_as_default_account.setVisible(true);
            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // In normal mode Up leaves the activity; in delete or default mode onBackPressed only
            // returns the list to normal mode.
            case android.R.id.home:
                 if ((mMode != MODE_DELETE_ACCOUNT && mMode != MODE_DEFAULT_ACCOUNT)) {
                    getActivity().onBackPressed();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.cancel:
                getActivity().onBackPressed();
                break;
            case R.id.done:  onSaveDefaultAccountId();
                getActivity().onBackPressed();
                break;
            case R.id.delete_cancel:           onDeleteModeCancel();
                break;
            case R.id.delete_confirm:          onDeleteAccount();
                break;
            case R.id.add_new_account:        onAddNewAccount();
                break;
            // Entering default-account mode clears the title, seeds the pending choice from the
            // stored default, reloads the list so the rows come back as radio rows, and rebuilds
            // the menu to get Done and Cancel.
            case R.id.set_as_default_account:
                getActivity().getActionBar().setTitle(null);
                mMode = MODE_DEFAULT_ACCOUNT;
                tempDefaultAccountId = Account.getDefaultAccountId(mContext);
                new LoadListTask().executeParallel();      	                    getActivity().invalidateOptionsMenu();
            break;
            case R.id.delete_account:
                // Any earlier selection is dropped before updateSelectionMode is called.
                mDeleteId.clear();
                updateSelectionMode();
                break;
            case R.id.select_mode:
            // Same as delete_account except that updateSelectionMode is called with false.
            mDeleteId.clear();
            updateSelectionMode(false);
            break;
        }
        // Every item, handled here or not, is still passed on to super.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the pending choice as the default; if it was never seeded, the stored default is
     * written again. An account that no longer exists is skipped without a message.
     */
    private void onSaveDefaultAccountId() {
        if (tempDefaultAccountId == -1) {
            tempDefaultAccountId = Account.getDefaultAccountId(mContext);
        }
        Account account = Account.restoreAccountWithId(mContext, tempDefaultAccountId);
        if (account != null) {
            account.setDefaultAccount(true);
            AccountSettingsUtils.commitSettings(getActivity(), account, true);         }
    }

    /**
     * Drops the selection, goes back to normal mode, restores the title and menu, and refreshes
     * the list.
     */
    private void onDeleteModeCancel() {
        mDeleteId.clear();
        mMode = MODE_NORMAL;
        getActivity().getActionBar().setTitle(getString(R.string.drawer_bottom_setting));
        getActivity().invalidateOptionsMenu();
        updateList(false);
    }

    /**
     * The plural message is chosen only for more than one selected account; a selection of 1, or
     * of 0, uses the singular text.
     */
    private void onDeleteAccount() {
        int msg;
        if (mDeleteId.size() > 1) {
            msg = R.string.p1_accounts_delete_confirm_plural;
        } else {
            msg = R.string.p1_accounts_delete_confirm;
        }
        SettingFragmentDialog DialogFragment = SettingFragmentDialog.newInstance(R.string.remove_account_action,
                msg,R.string.blacklist_delete_dialog_title,R.string.cancel_action,this);

        // The dialog reports back through SettingFragmentDialogPositive, which does the actual
        // deleting.
        DialogFragment.show(getFragmentManager(),"SettingFragmentDialog");
    }

    /**
     * Returns true when it used the back press to leave delete or default mode, and false in
     * normal mode so the caller can handle it. The tutorial flag is reset in every case.
     */
    public boolean onBackPressed() {
        boolean handled = true;
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
            InteractiveTutorialHelper.resetInteractiveTutorialMode(getActivity());
        }
        if (mMode == MODE_DELETE_ACCOUNT) {
            mMode = MODE_NORMAL;
            mDeleteId.clear();
            // The select-all row is hidden again when leaving delete mode.
            mSelectAll.setVisibility(View.GONE);
            new LoadListTask().executeParallel();
            getActivity().invalidateOptionsMenu();
            getActivity().getActionBar().setTitle(
                    getString(R.string.drawer_bottom_setting));
        } else if (mMode == MODE_DEFAULT_ACCOUNT) {
            mMode = MODE_NORMAL;
            // The pending default choice is dropped without being written; tempDefaultAccountId
            // keeps its value until the menu seeds it again.
            new LoadListTask().executeParallel();
            getActivity().invalidateOptionsMenu();
            getActivity().getActionBar().setTitle(
                    getString(R.string.drawer_bottom_setting));
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
            mInteractivePopup.dismissBeforeForceUpdate();
        }

        super.onConfigurationChanged(newConfig);
        // Rebuilding the menu also runs configureActionBar again for the new configuration.
        getActivity().invalidateOptionsMenu();

        if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
            forceUpdatePopup();
        }
    }

    /**
     * Three outcomes: tutorial mode shows an invalid-action hint, the isAccountAdditionAllowed
     * policy can block adding and show dialog 99 instead, and otherwise account setup starts.
     */
    private void onAddNewAccount() {
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
            if (mInteractivePopup != null) {
                mInteractivePopup.showInvalidAction();
            }
        } else if (!Utility.getBooleanFromSecContentProvider(mContext, Utility.getEmailPolicy(),
                null, "isAccountAdditionAllowed", true)) {
            getActivity().showDialog(99);

        } else {
            AccountSetupBasics.actionNewAccount(getActivity());
        }
    }

    @Override
    public void SettingFragmentDialogPositive() {
        // For each selected id this clears its notifications, logs a stats line with the address
        // and type (or only the id if the account is gone), and asks the controller to delete it.
        // mDeleteId is left in place so deleteAccountCallbackResult can count it for the toast.
        mProgressDialog.cancel();        if (mDeleteId != null && mDeleteId.size() > 0) {
            mProgressDialog.setMessage(getString(R.string.account_settings_delete_account_label));
            mProgressDialog.show();
            for (Long AccountId : mDeleteId) {
                Log.d("Email", "onDeleteAccount account ID :  " + AccountId);
                NotificationController.getInstance(mContext).cancelAllNotifications(AccountId);
                Account account = Account.restoreAccountWithId(mContext, AccountId);
                if (account != null) {
                    ServiceLogger.CriticalLogStats.logStats("account="+account.mEmailAddress+" source=user type="+account.mAccountType+" action=deleted");
                } else {
                    ServiceLogger.CriticalLogStats.logStats("account="+AccountId+" type= NA action=deleted source=user");
                }
                mController.deleteAccount(AccountId);
            }
        }
    }

    @Override
    public void SettingFragmentDialogNegative() {

    }

    @Override
    public void SettingFragmentDialogCancel() {

    }

    /**
     * Runs on the UI thread once for each account the controller reports as deleted. It returns to
     * normal mode, refreshes the list, backs out of the screen when no accounts are left, and
     * shows one toast before clearing the selection.
     */
    public void deleteAccountCallbackResult(Bundle status, long deletedAccountID) {
        Log.d("Email","deleteAccountCallback");

        mMode = MODE_NORMAL;
        getActivity().getActionBar().setTitle(getString(R.string.drawer_bottom_setting));
        getActivity().invalidateOptionsMenu();
        updateList(false);
        int sncResultCode = 0;
        // A missing status bundle counts as success with code 0.
        if (status != null) {
            sncResultCode = status.getInt("status_code");
        }

        Cursor c = mContext.getContentResolver().query(Account.CONTENT_URI,
                Account.CONTENT_PROJECTION,"displayName is not '" + "##snc##" + "'" , null, null);

        // A null cursor is reported as a failed delete, and no other step below runs.
        if (c == null) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.snc_delete_account_failed),Toast.LENGTH_LONG).show();
        } else {
            // Taken before the selection is cleared; when two accounts are deleted, the first
            // callback sees 2 and shows the plural toast, then clears mDeleteId, so the second
            // sees 0 and shows no success toast.
            int num = mDeleteId.size();
            try {
                int count = c.getCount();        
                // With no accounts left apart from the "##snc##" one, the screen is left.
                if (count == 0) {  getActivity().onBackPressed();
                } else if (sncResultCode == 0) {
                    if (mDeleteId.contains(
                                    Account.getDefaultAccountId(mContext.getApplicationContext()))
                            && status != null) {
                        sncResultCode = status.getInt("status_code");
                    }
                }
            } finally {
                if (c != null) c.close();
            }
            // Dismissed on the first callback; later callbacks dismiss a dialog that is already
            // closed.
            mProgressDialog.dismiss();
            // With no status bundle the result is treated as success. Otherwise a non-zero
            // status_code shows the failure prefix followed by status_text, and 0 shows the
            // success toast.
            if (status == null) {
                if (num != 0) {
                    Toast.makeText(
                            mContext, String.format(
                                    getResources().getQuantityString(
                                            R.plurals.account_removed_toast, num, num)),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                int resultCode = status.getInt("status_code");
                String errorMessage = status.getString("status_text");
                if (resultCode != 0) {
                    String prefix =
                            getString(R.string.snc_delete_account_failed);

                    Toast.makeText(mContext, prefix + " - " + errorMessage, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (num != 0) {
                        Toast.makeText(
                                mContext, String
                                        .format(getResources().getQuantityString(
                                                R.plurals.account_removed_toast, num, num)),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Closing the action mode makes later getView calls use each row's own view type again
            // instead of forcing checkboxes.
            if (mActionMode != null) {
                mActionMode.finish();
            }
            mDeleteId.clear();
        }
    }

    /**
     * Forwards only the delete result; other controller results keep the base class behaviour.
     */
    private class ControllerResult extends Controller.Result {
        @Override
        public void deleteAccountCallback(Bundle status, long accountID) {
            Log.d("Email","deleteAccountCallback");
            deleteAccountCallbackResult(status, accountID);
        }
    }
    /**
     * Adapter with three row layouts chosen by view type: 0 plain, 1 checkbox for deletion, 2
     * radio for choosing the default.
     */
    private class AccountListAdapter extends ArrayAdapter<AccountListItem> {

        private LayoutInflater mInflater;

        @Override
        public int getItemViewType(int position) {
            AccountListItem item = getItem(position);
            return item.mViewType;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover view types 0, 1 and 2, the values getItemViewType can return.
            return 3;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        public AccountListAdapter(Context context, List<AccountListItem> objects) {
            super(context, 0, objects);

            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Holds the views of one row while getView binds it; each layout fills only the fields it
         * has, so the unused ones stay null.
         */
        private class AccountListHolder {
            LinearLayout layout;
            TextView name;
            TextView title;
            TextView defaultAccount;
            CheckBox checkbox;
            RadioButton radiobutton;
            Button addIcon;
        }

        /**
         * A new row view is inflated on every call and convertView is never reused. While an
         * action mode is active every row is drawn as a checkbox row, whatever its stored view
         * type.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final AccountListItem item = getItem(position);
            View view = null;

            int type;
            if (mActionMode != null) {
                type =  1;
            } else {
                type =  item.mViewType;
            }
            if (item != null) {
                final AccountListHolder holder = new AccountListHolder();
                switch (type) {
                    case 0:
                            view = mInflater.inflate(
                                    R.layout.preference_header_normal_item, parent, false);
                            holder.title = (TextView) view.findViewById(R.id.account_address);
                            holder.name = (TextView) view.findViewById(R.id.account_name);
                            holder.defaultAccount = (TextView) view
                                    .findViewById(R.id.default_account);
                            holder.addIcon = null;
                        break;
                    case 1:
                            view = mInflater.inflate(
                                    R.layout.preference_header_button_item, parent, false);
                            holder.layout = (LinearLayout) view
                                    .findViewById(R.id.account_settings_item_layout);
                            holder.title = (TextView) view.findViewById(R.id.account_address);
                            holder.name = (TextView) view.findViewById(R.id.account_name);
                            holder.defaultAccount = (TextView) view
                                    .findViewById(R.id.default_account);
                            holder.checkbox = (CheckBox) view.findViewById(R.id.check_box);
                            holder.addIcon = null;
                        break;
                    case 2:
                            view = mInflater.inflate(R.layout.account_list_mode_radio_button,
                                    parent, false);
                            holder.layout = (LinearLayout) view.findViewById(
                                    R.id.account_settings_radio_item_layout);
                            holder.title = (TextView) view.findViewById(R.id.account_address);
                            holder.name = (TextView) view.findViewById(R.id.account_name);
                            holder.checkbox = null;
                            holder.radiobutton = (RadioButton) view.findViewById(R.id.radio_button);
                            holder.addIcon = null;
                        break;
                    default:
                        break;
                }

                if (view != null) {
                    // The item is stored in the view tag, where onItemClick in setAdapterList
                    // reads it back.
                    view.setTag(item);
                }

                switch (type) {
                    case 0:
                        holder.title.setText(item.mTitle);
                        holder.name.setText(item.mSummary);

                        // The default label appears only when the list has more than one row, so a
                        // single account is never marked.
                        if (item.id == mDefaultAccount && getCount() > 1) {
                            holder.defaultAccount.setText("(" + getString(
                                    R.string.account_default_subtitle) + ")");
                            holder.defaultAccount.setVisibility(View.VISIBLE);
                        }

                        holder.title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        break;
                    case 1:
                        if (mDeleteId.contains(item.id)) {
                            holder.checkbox.setChecked(true);
                        } else {
                            holder.checkbox.setChecked(false);
                        }

                        if (item.id == mDefaultAccount && getCount() > 1) {
                            holder.defaultAccount.setText("(" + getString(
                                    R.string.account_default_subtitle) + ")");
                            holder.defaultAccount.setVisibility(View.VISIBLE);
                        }

                        holder.title.setText(item.mTitle);
                        holder.name.setText(item.mSummary);

                        // The spoken description is the title, then the default subtitle in
                        // parentheses for the default account, then the summary if it differs;
                        // unlike the visible label, this suffix does not depend on the row count.
                        StringBuilder sb = new StringBuilder();
                        sb.append(item.mTitle);

                        if (item.id == mDefaultAccount) {
                            sb.append("(" + getString(R.string.account_default_subtitle) + ")");
                        }

                        if (!item.mTitle.equals(item.mSummary)) {
                            sb.append(' ');
                            sb.append(item.mSummary);
                        }
                        holder.checkbox.setContentDescription(sb.toString());
                        holder.layout.setContentDescription(sb.toString());
                        holder.checkbox.setTooltipText(null); // the Samsung hover pop-up type 0: none
                        // The whole row layout is the click target, so touching anywhere on it
                        // toggles the checkbox through the listener bound to this position.
                        view.findViewById(R.id.account_settings_item_layout).setOnClickListener(
                                new DeleteAccountCheckListener(position));

                        break;
                    case 2:
                        // The row holding the pending choice is checked and remembered, so the
                        // next pick can uncheck it.
                        if (tempDefaultAccountId == item.id) {
                            holder.radiobutton.setChecked(true);
                            mPrevDefaultAccountRB = holder.radiobutton;
                        } else {
                            holder.radiobutton.setChecked(false);
                        }

                        holder.title.setText(item.mTitle);
                        holder.name.setText(item.mSummary);

                        // Radio rows are read out summary first and then title, the reverse of the
                        // checkbox rows.
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(item.mSummary);
                        if (!item.mTitle.equals(item.mSummary)) {
                            sb2.append(' ');
                            sb2.append(item.mTitle);
                        }
                        holder.radiobutton.setContentDescription(sb2.toString());
                        holder.radiobutton.setTooltipText(null); // the Samsung hover pop-up type 0: none
                        view.findViewById(R.id.account_settings_radio_item_layout)
                                .setOnClickListener(new DeleteAccountCheckListener(position));

                        break;
                    default:
                        break;
                }

                // When the summary would repeat the title, the second line is hidden and the title
                // is enlarged to 19 with the primary colour; for types 0 and 1 the default label
                // gets the same look, while type 2 has no default label view.
                if (item.mTitle.equals(item.mSummary)) {
                    holder.name.setVisibility(View.GONE);
                    holder.title.setTextSize(19.0F);
                    holder.title.setTextColor(getResources().getColor(
                            R.color.winset_multiline_list_primary_textColor));
                    if ((item.id == mDefaultAccount && getCount() > 1)) {

                        if (type == 0 || 1 == type) {
                            holder.defaultAccount.setTextSize(19.0F);
                            holder.defaultAccount.setTextColor(getResources().getColor(
                                    R.color.winset_multiline_list_primary_textColor));
                        }
                    }
                }
            }
            return view;
        }

        /**
         * Handles taps on a row's layout. The position is fixed when the row is bound, so it is
         * checked again against the adapter before use.
         */
        class DeleteAccountCheckListener implements View.OnClickListener {
            private int mPosition;
            DeleteAccountCheckListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View v) {
                // Positions outside the current adapter are logged and ignored.
                if (mPosition < getCount() && mPosition >= 0) {
                    try {
                        AccountListItem item = getItem(mPosition);
                        final long accountid = item.id;

                        Account account
                                = Account.restoreAccountWithId(mContext, accountid);
                        // A tap is ignored when the user restriction on changing accounts is set
                        // or the device policy forbids removing this account; this applies in
                        // default-account mode too. If the account cannot be loaded, these checks
                        // are skipped.
                        if (account != null) {
                            String accType ;
                            if (account.isEasAccount(mContext)) {
                                accType = "com.android.exchange";
                            } else {
                                accType = "com.android.email";
                            }
                            // Policy query arguments: the account type name, the address, and
                            // "true".
                            String[] selectionArgs = {accType, String.valueOf(account.mEmailAddress),
                                    String.valueOf(true)};

                            boolean disallowModifyAccounts = false;                             try {
                                if (mContext != null) {
                                    UserManager um = (UserManager) mContext
                                            .getSystemService(Context.USER_SERVICE);
                                    if (um != null) {
                                        disallowModifyAccounts = um
                                                .hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }                             if (disallowModifyAccounts || !Utility.getBooleanFromSecContentProvider(mContext,
                                    Utility.getDeviceAccountPolicy(), selectionArgs, "isAccountRemovalAllowed", true)) {
                                return;                             }
                        }

                        mListView.setItemsCanFocus(true);

                        // While an action mode is active the tap toggles the checkbox and keeps
                        // mDeleteId in step; in default-account mode it moves the radio selection
                        // instead.
                        if (mActionMode != null) {
                            if (v.getId() == R.id.account_settings_item_layout) {
                                CheckBox cb = (CheckBox) v.findViewById(R.id.check_box);
                                cb.setChecked(!cb.isChecked()) ;

                                if (cb.isChecked()) {
                                    mDeleteId.add(accountid);
                                } else {
                                    mDeleteId.remove(accountid);
                                }

                                cb.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                                invalidateActionBar();
                            }
                        } else if (mMode == MODE_DEFAULT_ACCOUNT) {
                            getTotalItemsCnt();

                            if (v.getId() == R.id.account_settings_radio_item_layout) {
                                RadioButton rb = (RadioButton) v
                                        .findViewById(R.id.radio_button);
                                // Tapping the radio button that is already checked changes nothing
                                // and leaves the menu alone.
                                if (rb.isChecked()) {
                                    return;
                                }
                                // Only the pending choice changes here; the stored default is
                                // written when Done is pressed.
                                tempDefaultAccountId = accountid;
                                if (mPrevDefaultAccountRB != null) {
                                    mPrevDefaultAccountRB.setChecked(false);
                                }
                                mPrevDefaultAccountRB = (RadioButton) v
                                        .findViewById(R.id.radio_button);
                                mPrevDefaultAccountRB.setChecked(true);
                                rb.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                            }
                        }
                        // The menu is rebuilt after every tap that gets this far.
                        getActivity().invalidateOptionsMenu();
                    } catch (IndexOutOfBoundsException e) {
                        Log.e("Email", "e = " + e.getMessage());
                    }
                } else {
                    Log.e("Email", "Invalid Position : = " + mPosition);
                }
            }
        }
    }

    /**
     * One list row: the id comes from BaseItem, the title and summary from getListItems, and the
     * view type is the mode that was active when the row was built.
     */
    private static class AccountListItem extends BaseItem {
        public String mTitle;
        public String mSummary;
        public int mViewType;
        AccountListItem(long _id, String title, String summary, int viewType) {
            super(_id);
            mTitle = title;
            mSummary = summary;
            mViewType = viewType;
        }
    }

    /**
     * Receives the account id and its title (the value used as the address) when a row is tapped
     * in normal mode.
     */
    public interface Callback {
        public void onAccountSettingsFragment(long accountId, String address);
    }

    private static class EmptyCallback implements Callback {
        public static final Callback INSTANCE = new EmptyCallback();
        @Override
        public void onAccountSettingsFragment(long accountId, String address) {}
    }


    /**
     * The help popup is only set up in tutorial mode.
     */
    private void setupInteractiveHelp() {
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
            onSignatureHelp();
        }
    }


    /**
     * Draws the tutorial popup over the list 500 ms after the view is built. When the delay ends
     * it checks again that the context, activity and fragment are still usable, since any of them
     * may be gone by then.
     */
    private void onSignatureHelp() {
        if (null == mListView) {
            Log.d("Email", "List View is null");
        } else {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The cast means mContext is expected to be the hosting Activity here.
                    if (mContext != null
                            && !((Activity) mContext).isFinishing()) {
                        if (mListView == null) {
                            Log.d("Email","Help is not required when no accounts are configured.");
                        } else if (getActivity() == null || getActivity().isFinishing() || !isVisible()) {
                            Log.d("Email", "Activity is not available");
                        } else {
                            try {
                                mInteractivePopup = new InteractiveTutorialPopup(getActivity(),
                                        InteractiveTutorialPopup.LAYOUT_TYPE.HELP_SIGNATURE_SETTINGS);
                                mInteractivePopup.drawPopupAtLocation(mListView);
                            } catch (IllegalStateException e) {
                                Log.e("Email", "e = " + e.getMessage());
                            }
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Redraws a popup that was showing before a resume or configuration change, after 500 ms, and
     * only if the list and popup still exist.
     */
    private void forceUpdatePopup() {
        if (InteractiveTutorialHelper.isInteractiveTutorialMode((Activity) mContext)) {
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListView != null && mInteractivePopup != null
                            && mInteractivePopup.isShowingBeforeForceUpdate()) {
                        mInteractivePopup.forceUpdate(mListView);
                    }
                }
            }, 500);
        }
    }


    // Hotmail/MSN/Live/Outlook accounts are listed first, then all other accounts.
    @Override
    public Object[] getListItems(boolean hideForUndo) {
        List<AccountListItem> res_items = new ArrayList<AccountListItem>();

        // Re-read on every load so the default label tracks the current stored default.
        mDefaultAccount = Account.getDefaultAccountId(
                mContext.getApplicationContext());

        Cursor c = mContext.getContentResolver().query(Account.CONTENT_URI,
                Account.CONTENT_PROJECTION,
                "emailAddress!='snc@snc.snc'"
                , null, null);

        int index = 0;
        try {
            int headerCount = c.getCount();
            Log.d("Email", "LoadAccountListTask : Accounts cnt : " +c.getCount());
            // A freshly queried cursor sits before its first row; this position is saved so the
            // second pass can start over from the top.
            int Position = c.getPosition();
            while (c.moveToNext()) {
                Log.d("Email", "LoadAccountListTask : Accounts index : " + index +" headerCount  " +headerCount);
                if (index > headerCount ) {
                    break;
                }
                // An address without "@" has no domain part here and is skipped by this pass; the
                // second pass picks it up.
                String[] domainNameTmp = c.getString(2).split("@");
                if (domainNameTmp.length > 1) {
                    String domain = domainNameTmp[1].trim();
                    String withOutDotDomain = (domain.split("[.]"))[0].trim();
                    if ((domain.equals("snc.snc") && domainNameTmp[0].equals("snc")) || !"hotmail".equals(withOutDotDomain) &&
                            !"msn".equals(withOutDotDomain) && !"live".equals(withOutDotDomain) && !"outlook".equals(withOutDotDomain))
                        continue;
                    long accountId = c.getLong(0);
                    if (hideForUndo) {
                        if (mDeleteId.contains(accountId)) {
                            continue;
                        }
                    }
                    String title = c.getString(2);
                    TextPaint sTextPaint = new TextPaint();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        TextUtils.ellipsize(title, sTextPaint, 190.0F, TextUtils.TruncateAt.END);
                    } else {
                        TextUtils.ellipsize(title, sTextPaint, 130.0F, TextUtils.TruncateAt.END);
                    }
                    String summary = c.getString(1);

                    // On this carrier with developer debugging on, the summary is prefixed with
                    // the transport type in brackets.
                    if (Utility.IS_CARRIER_VZW && Email.DEBUG_DEV) {
                        String accType = "[" + ServiceProvider.getTransportStringFromType(c.getInt(50))+ "] ";
                        summary = accType + summary;
                    }
                    // The row's view type is the current mode, so a reload after a mode change
                    // switches every row's layout.
                    AccountListItem item = new AccountListItem(accountId, title, summary,
                            mMode);
                    res_items.add(item);
                }
            }
            // Rewinds to before the first row so the second pass sees every account again.
            c.moveToPosition(Position);
            while (c.moveToNext()) {
                Log.d("Email", "LoadAccountListTask : Accounts index : " + index +" headerCount  " +headerCount);
                if (index > headerCount ) {
                    break;
                }
                String[] domainNameTmp = c.getString(2).split("@");
                // An address without "@" gets an empty domain, whose label matches none of the
                // four names, so it is kept here.
                String domain = domainNameTmp.length > 1 ? domainNameTmp[1].trim() : "";
                String withOutDotDomain = (domain.split("[.]"))[0].trim();
                if ((domain.equals("snc.snc") && domainNameTmp[0].equals("snc")) || "hotmail".equals(withOutDotDomain) ||
                        "msn".equals(withOutDotDomain) || "live".equals(withOutDotDomain) || "outlook".equals(withOutDotDomain))
                    continue;
                long accountId = c.getLong(0);
                if (hideForUndo) {
                    if (mDeleteId.contains(accountId)) {
                        continue;
                    }
                }
                String title = c.getString(2);
                TextPaint sTextPaint = new TextPaint();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    TextUtils.ellipsize(title, sTextPaint, 190.0F, TextUtils.TruncateAt.END);
                } else {
                    TextUtils.ellipsize(title, sTextPaint, 130.0F, TextUtils.TruncateAt.END);
                }
                String summary = c.getString(1);

                if (Utility.IS_CARRIER_VZW && Email.DEBUG_DEV) {
                    String accType = "[" + ServiceProvider.getTransportStringFromType(c.getInt(50))+ "] ";
                    summary = accType + summary;
                }
                AccountListItem item = new AccountListItem(accountId, title, summary,
                        mMode);
                res_items.add(item);
            }
        } finally {
            if (c != null) c.close();
        }
        // The list is returned as the only element of the array, which setAdapterList reads as
        // result[0].
        return new Object[] { res_items };
    }

    @Override
    public void setAdapterList(Object[] result) {
        if (result !=null) {
            List<AccountListItem> items = (List<AccountListItem>)result[0];

            mTempAccounts = new ArrayList<AccountListItem>();
            mTempAccounts.clear();
            for (AccountListItem it : items) {
                mTempAccounts.add(it);
            }

            if (mTempAccounts.size() > 0) {
                // The adapter works on its own copy, so replacing mTempAccounts on a later load
                // does not change the rows on screen.
                mGeneratedAccounts = (ArrayList<AccountListItem>) mTempAccounts.clone();
                mListView.setAdapter(new AccountListAdapter(mContext, mGeneratedAccounts));                 mListView.setItemsCanFocus(true);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item comes from the tag set in getView, not from the position.
                        AccountListItem item = (AccountListItem) view.getTag();
                        if (item == null) {
                            Log.d("Email", "onItemClick : item is null. return");
                            return;
                        }
                        // With no action mode, a tap on any row that is not a checkbox row opens
                        // that account's settings through the callback, and in tutorial mode it
                        // also finishes the activity.
                        if (mActionMode == null) {
                            if (item.mViewType != 1) {
                                mCallback.onAccountSettingsFragment(item.id, item.mTitle);

                                if (InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
                                    getActivity().finish();
                                }
                            }
                        } else {
                            // With an action mode active this matches DeleteAccountCheckListener:
                            // it toggles the checkbox, updates mDeleteId and refreshes the action
                            // bar.
                            if (view.getId() == R.id.account_settings_item_layout) {
                                CheckBox cb = (CheckBox) view.findViewById(R.id.check_box);
                                cb.setChecked(!cb.isChecked()) ;
                                if (cb.isChecked()) {
                                    mDeleteId.add(item.id);
                                } else {
                                    mDeleteId.remove(item.id);
                                }
                                cb.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                                invalidateActionBar();
                            }
                        }
                    }
                });
                mListView.invalidateViews();
                // Gives focus back to the row that had it before the reload.
                if (mFocusedIdx > -1) {
                    mListView.requestFocus();
                    mListView.setSelection(mFocusedIdx);
                }
            }
        }
    }

    @Override
    public void onPerformDelete() {
        // The base class's delete action goes through the same confirmation dialog as the menu
        // item.
        onDeleteAccount();  }

    @Override
    public int getTotalItemsCnt() {
        // Counts the rows of the last non-empty load.
        return mGeneratedAccounts.size();
    }

    /**
     * Rebuilds the selection from scratch and adds only the accounts that may be removed: the user
     * restriction must be off and the removal policy must allow them. With 3 rows and one blocked
     * by policy, 2 ids are selected.
     */
    @Override
    public void setSelectAllItems() {
        mDeleteId.clear();
        for (AccountListItem item: mGeneratedAccounts) {
            final long accountid = item.id;

            // Rows whose account can no longer be loaded are left unselected.
            Account account = Account.restoreAccountWithId(mContext, accountid);
            if (account != null) {
                boolean disallowModifyAccounts = false;                 try {
                    if (mContext != null) {
                        UserManager um = (UserManager) mContext
                                .getSystemService(Context.USER_SERVICE);
                        if (um != null) {
                            disallowModifyAccounts = um
                                    .hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }                 String accType;

                if (account.isEasAccount(mContext)) {
                    accType = "com.android.exchange";
                } else {
                    accType = "com.android.email";
                }
                String[] selectionArgs = {accType, String.valueOf(account.mEmailAddress),
                        String.valueOf(true)};
                if (Utility.getBooleanFromSecContentProvider(mContext,
                        Utility.getDeviceAccountPolicy(), selectionArgs,
                        "isAccountRemovalAllowed", true)
                        && !disallowModifyAccounts) {
                    mDeleteId.add(item.id);                 }
            }
        }
    }

}
