/*
 * Shows the backup accounts already stored in SetupData as a single-choice list and lets the user
 * pick one to restore. A row click passes that row's metadata to an AccountSetupRestoreController,
 * which loads the full backup and calls back onAccountRestore. That callback seeds SetupData with
 * the restored account, its sync choices and the backup list, then moves setup to INCOMING_CHECK.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.email.R;
import com.android.email.activity.ActivityHelper;
import com.android.email.util.SetupUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.BackupAccount;

import java.util.List;

public class RestoreAccountsFragment extends Fragment implements
        AccountSetupRestoreController.Delegate {
    /**
     * Tag identifying the fragment.
     */
    public static final String TAG = "RestoreAccountsFragment";

    /**
     * Created in onCreateView and read by the row click listener only at click time.
     */
    private AccountSetupRestoreController mAccountSetupRestoreController;
    private List<BackupAccount.Metadata> mBackupAccountsMetadata;
    private Activity mActivity;
    private ListView mRestoreListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.debugSetWindowFlags(getActivity());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity = getActivity();

        final View view =
                inflater.inflate(R.layout.restore_accounts_list, container,
                        false);

        mRestoreListView = (ListView) view.findViewById(R.id.restorelistview);
        mRestoreListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mRestoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                // The position indexes the same list handed to the adapter, so the clicked row and
                // the restored entry match.
                mAccountSetupRestoreController.onAccountClick(mBackupAccountsMetadata
                        .get(position));
            }
        });

        // Create AccountSetupRestoreController
        mAccountSetupRestoreController = new AccountSetupRestoreController(mActivity, this);

        // Retrieve backup accounts from SetupData
        mBackupAccountsMetadata = SetupData.getBackupAccounts();

        // Create adapter and set up mapping from array to layout
        final ListAdapter mListAdapter =
                new AccountSetupRestoreAdapter(mActivity, mBackupAccountsMetadata);
        mRestoreListView.setAdapter(mListAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SetupUtils
                .createHeaderActionBar(mActivity, getString(R.string.account_setup_restore_choose));
    }

    /**
     * Nothing to do here: the rows come from SetupData, not from the controller's metadata query.
     */
    @Override
    public void onBackupAccountsLoaded(boolean hasBackupAccounts) {

    }

    @Override
    public void onAccountRestore(Account account, Account.SyncOptions syncOptions) {
        // A null account means the backup could not be loaded or converted; the fragment then
        // stays on the list and leaves SetupData unchanged.
        if (account != null) {
            SetupData.init(0, account);
            SetupData.setRestore(true);
            // The backup list is written back after init, alongside restore mode on and manual
            // setup off.
            SetupData.setBackupAccounts(mBackupAccountsMetadata);
            // Pass all the options along to the next stage and prepare.
            SetupData.setManualSetup(false);
            // Without sync options, the sync flags already in SetupData are left as they are.
            if (syncOptions != null) {
                SetupData.setSyncsEnabled(syncOptions.getSyncEmail(), syncOptions.getSyncCalendar(),
                        syncOptions.getSyncContacts());
            }
            SetupData.setEmailAddress(account.getEmailAddress());
            // The state is set last, once the address and options are in place.
            SetupData.setState(SetupData.SetupState.INCOMING_CHECK);
        }
    }
}
