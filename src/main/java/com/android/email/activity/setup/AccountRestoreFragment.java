/*
 * Shows the list of backed-up accounts and turns a pick into a prefilled setup. Each onResume puts
 * up a progress view and asks the shared AccountRestoreController to refresh its cache.
 * onCacheUpdate then fills the list, or, when no backups remain, clears the controller and opens
 * the add-account screen. Tapping an account row starts a restore, and onRestore seeds SetupData
 * with the restored account and its sync choices and moves setup to the incoming check.
 */
package com.android.email.activity.setup;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.AccountSecurityFragment;
import com.android.email.activity.ActivityHelper;
import com.android.email.util.SetupUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.BackupAccount;

import java.util.List;

public class AccountRestoreFragment extends Fragment implements
        AccountRestoreController.OnCacheUpdateListener,
        AccountRestoreController.OnRestoreListener, AdapterView.OnItemClickListener,
        AccountRestoreAdapter.OnExitListener {
    public static final String TAG = AccountRestoreFragment.class.getName();

    private ListView mListView;
    private View mProgressContainer;
    private TextView mProgressTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.debugSetWindowFlags(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        Account previousAccount = AccountRestoreController.getInstance(getActivity())
                .getPreviousAccount();
        // When the controller holds a previous account, security advancement runs for the account
        // currently in SetupData, before the list is reloaded.
        if (previousAccount != null) {
            AccountSecurityFragment.advanceSecurity(getActivity(),
                    SetupData.getAccount());
        }

        // The list stays hidden until onCacheUpdate or onRestore hides the progress view.
        showProgress(R.string.account_setup_restore_loading_msg);
        AccountRestoreController.getInstance(getActivity()).updateCache(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        AccountSetupUtils.startServiceController(getActivity());

        View view = inflater.inflate(R.layout.restore_accounts_list, container, false);

        mListView = (ListView)view.findViewById(R.id.list_view);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        mProgressContainer = view.findViewById(R.id.progress_container);
        mProgressTextView = (TextView)view.findViewById(R.id.progress_text_view);

        SetupData.setPassword(""); // Reset the password.

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SetupUtils.createHeaderActionBar(getActivity(),
                getString(R.string.account_setup_restore_choose));
    }

    @Override
    public void onCacheUpdate() {
        // The cache query finishes asynchronously, so the fragment may already be detached and
        // getActivity would return null.
        if (!isAdded()) {
            return;
        }
        List<BackupAccount.Metadata> accounts = AccountRestoreController.
                getInstance(getActivity()).getAccounts();
        if (!accounts.isEmpty()) {
            mListView.setAdapter(new AccountRestoreAdapter(getActivity(), accounts, this));
            hideProgress();
        } else {
            // Clear the restore variables and show the add account screen
            AccountRestoreController.getInstance(getActivity()).clear();
            // clear has already reset the restore preference and started deleting the stored
            // backups.
            AccountSetupViewUtils.showAddAccount(getActivity());
        }
    }

    @Override
    public void onRestore(Account restoredAccount, Account.SyncOptions syncOptions) {
        if (!isAdded()) {
            return;
        }
        // A failed load puts the list back so another account can be chosen; SetupData was already
        // re-initialised in onItemClick.
        if (restoredAccount == null) {
            hideProgress();
            return;
        }
        SetupData.init(0, restoredAccount);
        SetupData.setRestore(true);
        SetupData.setManualSetup(false);
        // Without sync options, the sync settings left by SetupData.init stay as they are.
        if (syncOptions != null) {
            SetupData.setSyncsEnabled(syncOptions.getSyncEmail(), syncOptions.getSyncCalendar(),
                    syncOptions.getSyncContacts());
        }
        SetupData.setEmailAddress(restoredAccount.getEmailAddress());
        // Hide the progress messages.
        hideProgress();

        // Jump to the incoming check.
        SetupData.setState(SetupData.SetupState.INCOMING_CHECK);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<BackupAccount.Metadata> accounts = AccountRestoreController.
                getInstance(getActivity()).getAccounts();
        // Guards the exit-button row and any change in the cache: with 2 accounts the exit row is
        // position 2, and 2 > 2 is false, so no restore starts.
        if (accounts.size() > position) {
            SetupData.init(0);
            SetupData.setManualSetup(false);
            showProgress(R.string.account_setup_restore_restoring_msg);
            // The list is re-read from the controller here, so positions match the adapter only
            // while the cache is unchanged since onCacheUpdate.
            AccountRestoreController.getInstance(getActivity()).restore(this,  accounts.get(position));
        }
    }

    @Override
    public void onExit() {
        // We are in an Activity. Just go back.
        getActivity().onBackPressed();
    }

    /**
     * Swaps the list for the progress view and shows the given string resource as its message.
     */
    private void showProgress(int resId) {
        mListView.setVisibility(View.GONE);
        mProgressContainer.setVisibility(View.VISIBLE);
        mProgressTextView.setText(resId);
    }

    private void hideProgress() {
        mListView.setVisibility(View.VISIBLE);
        mProgressContainer.setVisibility(View.GONE);
    }
}
