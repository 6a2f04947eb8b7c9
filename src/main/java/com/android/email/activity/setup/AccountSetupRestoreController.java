/*
 * Loads restorable backup accounts in the background and hands results to a Delegate.
 * loadBackupAccountsMetadata queries all backup metadata, stores the list and reports only whether
 * any exist; getBackupAccounts later returns a copy of that list. onAccountClick loads the full
 * backup for one metadata entry behind a modal progress dialog, converts it with
 * BackupAccountUtils.createAccount and passes the account and sync options to onAccountRestore.
 * Each query kind keeps one task field, and an earlier task is cancelled when a new one starts.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.email.R;
import com.android.email.backup.BackupAccountUtils;
import com.android.email.backup.DeserializedBackupAccount;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.BackupAccount;
import com.android.emailcommon.provider.HostAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller that load the backup accounts that exist on the user's device.
 */
public class AccountSetupRestoreController {
    // UI support
    private Activity mActivity;
    /**
     * Set only by the metadata query's onPostExecute, so it stays null until that query finishes.
     */
    private List<BackupAccount.Metadata> mBackupAccountsMetadata;
    private Delegate mDelegate;
    private BackupAccountUtils.QueryBackupAccountAsyncTask mBackupAccountQueryTask;
    private BackupAccountUtils.QueryAllMetadataAsyncTask mBackupAccountsMetadataQueryTask;

    public AccountSetupRestoreController(Activity activity, Delegate delegate) {
        mActivity = activity;
        mDelegate = delegate;
    }

    /**
     * Loads all the backup account metadata files.
     */
    public void loadBackupAccountsMetadata() {
        // Cancel any earlier metadata query so two results don't race to overwrite the stored
        // list.
        if (mBackupAccountsMetadataQueryTask != null) {
            mBackupAccountsMetadataQueryTask.cancel(true);
        }
        mBackupAccountsMetadataQueryTask =
                new BackupAccountUtils.QueryAllMetadataAsyncTask(mActivity.getContentResolver()) {
                    @Override
                    protected void onPostExecute(List<BackupAccount.Metadata> result) {
                        mBackupAccountsMetadata = result;
                        // A null result and an empty list both report false, so the delegate sees
                        // a single "nothing to restore" case.
                        boolean hasAccounts =
                                mBackupAccountsMetadata != null &&
                                        !mBackupAccountsMetadata.isEmpty();
                        if (mDelegate != null) {
                            mDelegate.onBackupAccountsLoaded(hasAccounts);
                        }
                    }
                };
        mBackupAccountsMetadataQueryTask.execute();
    }


    /**
     * Handle click event of backup account row. Load deserialized backup account.
     */
    void onAccountClick(BackupAccount.Metadata metadata) {
        // Load the complete backup account
        if (mBackupAccountQueryTask != null) {
            mBackupAccountQueryTask.cancel(true);
        }
        // The dialog is created before the task so the anonymous subclass can capture it and
        // dismiss it when the load completes.
        final Dialog dialog = createLoadingDialog();
        mBackupAccountQueryTask =
                new BackupAccountUtils.QueryBackupAccountAsyncTask(mActivity.getContentResolver(),
                        metadata) {
                    @Override
                    protected void onPostExecute(BackupAccount result) {
                        dialog.dismiss();
                        onBackupAccountLoaded(result);
                    }
                };
        mBackupAccountQueryTask.execute();
        // Shown after the task starts and dismissed in its onPostExecute, so it covers the screen
        // for the whole load.
        dialog.show();
    }

    /**
     * Create modal loading dialog.
     */
    private Dialog createLoadingDialog() {
        ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(mActivity.getString(R.string.account_setup_restore_loading_msg));
        return dialog;
    }

    /**
     * Called when the backup account from the row click is loaded.
     */
    private void onBackupAccountLoaded(BackupAccount backupAccount) {
        // Both stay null when the query returned nothing or createAccount could not build an
        // account, and the delegate then receives those nulls.
        Account account = null;
        Account.SyncOptions syncOptions = null;
        if (backupAccount != null) {
            final DeserializedBackupAccount deserializedBackupAccount =
                    BackupAccountUtils.createAccount(backupAccount);
            if (deserializedBackupAccount != null) {
                account = deserializedBackupAccount.getAccount();
                syncOptions = deserializedBackupAccount.getSyncOptions();
            }
        }
        if (mDelegate != null) {
            mDelegate.onAccountRestore(account, syncOptions);
        }
    }

    /**
     * Sets the given password on both the outgoing and incoming host auth of the account.
     */
    public static void setHostAuthPassword(Context context, Account account, String password) {
        // Keeps each HostAuth's existing login and replaces only the password, first on the
        // sending side, then on the receiving side.
        HostAuth sendAuth = account.getOrCreateHostAuthSend(context);
        sendAuth.setLogin(sendAuth.mLogin, password);
        HostAuth recvAuth = account.getOrCreateHostAuthRecv(context);
        recvAuth.setLogin(recvAuth.mLogin, password);
    }

    public final List<BackupAccount.Metadata> getBackupAccounts() {
        // Returns a copy, so callers can change the list without altering the stored one.
        return new ArrayList<BackupAccount.Metadata>(mBackupAccountsMetadata);
    }

    /**
     * Interface to respond to loading event of backup account metadata.
     */
    public interface Delegate {
        /**
         * Receives true only when the metadata query returned a non-empty list.
         */
        void onBackupAccountsLoaded(boolean hasBackupAccounts);

        /**
         * Either argument may be null; account is null when the backup could not be loaded or
         * converted.
         */
        void onAccountRestore(Account account, Account.SyncOptions syncOptions);
    }
}
