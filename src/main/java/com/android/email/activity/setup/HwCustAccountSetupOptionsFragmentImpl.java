/*
 * Adds an IMAP download-size row to the setup options screen when the em_download_syncsize setting
 * is true. initSetupOptionsView must run first: it stores the activity, preferences and parallel
 * label and value arrays, inserts the row, saves the default size and registers this object as the
 * row's click listener. A click opens a single-choice dialog whose pick updates the row label and
 * stores the value in a private preferences file keyed by the account's email address.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.provider.Account;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

public class HwCustAccountSetupOptionsFragmentImpl extends HwCustAccountSetupOptionsFragment
        implements View.OnClickListener {

    /**
     * Private preferences file mapping each account's email address to its chosen sync size.
     */
    public static final String SHARE_SYNCSIZE_FILE = "share_syncsize_file";

    /**
     * Saved at setup and used when nothing is stored; if absent from the values array, index 0's
     * label is shown.
     */
    public static final int SYNC_SIZE_DEFAULT = 20480;

    private Activity mActivity;

    private Account mAccount;

    private RelativeLayout mAccountSyncSizeRow;

    private SharedPreferences mPrefs;

    private TextView mSyncSizeView;

    /**
     * Labels and numeric values are parallel arrays: index i of one matches index i of the other.
     */
    private CharSequence[] sizeEntries;

    private CharSequence[] sizeValues;

    @Override
    public void initSetupOptionsView(Activity activity, View rootView, LayoutInflater inflater) {
        // Is support imap download size max setting
        boolean isSupportImapSync = "true".equals(HwUtility
                .settingExGetString(HwUtils.getAppContext(), "em_download_syncsize"));
        if (!isSupportImapSync || (activity == null) || (rootView == null) || (inflater == null)) {
            return;
        }
        mActivity = activity;
        mPrefs = mActivity.getSharedPreferences(SHARE_SYNCSIZE_FILE, Context.MODE_PRIVATE);
        sizeEntries = mActivity.getResources().getTextArray(
                R.array.account_setup_options_imap_sync_entries);
        sizeValues = mActivity.getResources().getTextArray(
                R.array.account_setup_options_imap_sync_values);

        // The activity must implement SetupDataContainer, or this cast throws.
        SetupDataFragment.SetupDataContainer dataContainer = (SetupDataFragment.SetupDataContainer)activity;
        SetupDataFragment fragment = dataContainer.getSetupData();

        if (null != fragment) {
            mAccount = fragment.getAccount();
            if (null != mAccount) {
                // Only IMAP accounts get the row; for other protocols the screen is unchanged and
                // no click listener is set.
                boolean accountType = HwUtils.isImapAccount(mAccount.mHostAuthRecv.mProtocol);
                if (accountType) {
                    // Insert the sync size row right after the divider row
                    LinearLayout linearLayout = (LinearLayout)UiUtilities.getView(rootView,
                            R.id.setup_options_ll);
                    View divisionView = UiUtilities.getView(rootView, R.id.syncdeletion_row);
                    // Inserting at one past the sync-deletion row places the new row directly
                    // below it.
                    int position = linearLayout.indexOfChild(divisionView);
                    // The third argument is to support android:layout_weight=""
                    linearLayout.addView(
                            inflater.inflate(R.layout.account_setup_options_accountsync, linearLayout, false),
                            (position + 1));

                    // Synchronization size
                    mSyncSizeView = (TextView)UiUtilities.getView(rootView,
                            R.id.account_sync_size_desc);
                    mSyncSizeView.setText(sizeEntries[getIndex(SYNC_SIZE_DEFAULT)]);
                    // Saving the default at once keeps the stored value in step with the shown
                    // label even if the dialog is never opened.
                    saveConfig(SYNC_SIZE_DEFAULT);

                    mAccountSyncSizeRow = (RelativeLayout)UiUtilities.getView(rootView,
                            R.id.account_email_sync_size);
                    mAccountSyncSizeRow.setVisibility(View.VISIBLE);
                    mAccountSyncSizeRow.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * get index.
     *
     * @param size size
     * @return index
     */
    private int getIndex(int size) {
        // Scans every value and keeps the last match; values [10240, 20480] with size 20480 give
        // index 1, and no match gives 0.
        int index = 0;
        if ((sizeEntries == null) || (sizeValues == null)) {
            return index;
        }
        for (int i = 0; i < sizeEntries.length; i++) {
            int value = Integer.valueOf(sizeValues[i].toString());
            if (value == size) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Save configuration.
     *
     * @param config config
     */
    private void saveConfig(int config) {
        if ((mPrefs == null) || (mAccount == null)) {
            return;
        }
        // commit writes synchronously, under the account's email address as key.
        mPrefs.edit().putInt(mAccount.mEmailAddress, config).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.account_email_sync_size:
            showOptionsDialog();
            break;

        default:
            break;
        }
    }

    private void showOptionsDialog() {
        // Nothing is shown unless initSetupOptionsView set the preferences and found an account.
        if ((mPrefs == null) || (mAccount == null)) {
            return;
        }
        int mSyncSize = mPrefs.getInt(mAccount.mEmailAddress, SYNC_SIZE_DEFAULT);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.hwcust_account_setup_options_imap_sync);
        int checkedItem = getIndex(mSyncSize);
        // The stored size preselects its option; a pick converts its value string to an int,
        // refreshes the label and saves before closing.
        builder.setSingleChoiceItems(sizeEntries, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int size = Integer.valueOf(sizeValues[which].toString());

                mSyncSizeView.setText(sizeEntries[which]);

                // Save and use
                saveConfig(size);
                dialog.cancel();
            }
        });
        // The negative button only closes the dialog, leaving the stored size unchanged.
        builder.setNegativeButton(R.string.cancel_action, null);
        builder.show();
    }
}
