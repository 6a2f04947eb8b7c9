package com.android.email.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.email.R;
import com.android.email.activity.EmailActivity;

/**
 * Shows the contacts sync error dialog at most once per account.
 */
public class ContactsSyncErrorHelper {

    /** The prefix uniquely identifying this dialog */
    private static final String CONTACT_SYNC_ERROR_DIALOG = "ContactsErrorDialogShown";
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final ContactsSyncErrorHelper sInstance = new ContactsSyncErrorHelper();

    public static ContactsSyncErrorHelper getInstance() {
        return sInstance;
    }

    private ContactsSyncErrorHelper() {
    }

    /**
     * shows notification for contact sync error. the dialog is always shown once per account.
     * on completion, a persistent flag is set recording the user's interaction with this dialog.
     *
     * @param activity fragment's activity
     * @param accountId of the account which we want to show contact sync error
     */
    public void showSyncErrorDialog(final Activity activity, final long accountId) {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The flag is kept per account, e.g. "ContactsErrorDialogShown42" for id 42; with no flag,
        // the dialog is shown.
        Boolean isDialogLaunched = sharedPrefs.getBoolean(CONTACT_SYNC_ERROR_DIALOG + accountId, false);
        if (!isDialogLaunched) {
            // Any other error message is cleared before this dialog appears.
            EmailActivity.dismissErrorMessageSilently();
             AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.exchange_contacts_sync_error_dlg_title))
                    .setMessage(activity.getString(R.string.status_exchange_contacts_failed))
                    .setCancelable(true)
                    .setPositiveButton(activity.getString(R.string.okay_action), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            Dialog dialog = alertDialog.create();
            // The flag is written on dismiss, which covers the OK button as well as cancel by back
            // key or outside touch, since the dialog is cancelable.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean(CONTACT_SYNC_ERROR_DIALOG + accountId, true);
                    // commit writes synchronously, so the flag is stored before the listener
                    // returns.
                    editor.commit();
                }
            });

            dialog.show();
        }
    }
}
