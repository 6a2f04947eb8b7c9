/*
 * Asks the user to confirm leaving account setup when the restore controller still holds accounts
 * for the given account. Choosing the negative button clears that controller and calls the
 * listener.
 */
package com.android.email.activity.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.email.R;
import com.android.emailcommon.provider.Account;

public class AccountSetupCancellationController {

    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * Returns true only when the dialog was shown, so the caller knows the cancellation now waits
     * on the user's choice; false means no dialog appeared.
     */
    public static boolean checkConfirmation(final Context context, final OnCancelListener listener, Account account) {
        AccountRestoreController restoreController = AccountRestoreController.getInstance(context);
        boolean hasAccounts = restoreController.hasAccounts(account);
        if (hasAccounts) {
            showConfirmationDialog(context, listener);
        }
        return hasAccounts;
    }

    private static void showConfirmationDialog(final Context context, final OnCancelListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getString(R.string.account_setup_cancellation_title));
        dialogBuilder.setMessage(context.getString(R.string.account_setup_cancellation_message));
        dialogBuilder.setNegativeButton(context.getString(R.string.account_setup_cancellation_negative_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null listener the button only dismisses, and the restore data is not
                // cleared either.
                if (listener != null) {
                    AccountRestoreController.getInstance(context).clear();
                    listener.onCancel();
                }
            }
        });
        // The positive button has no listener, so it only dismisses the dialog and setup
        // continues.
        dialogBuilder.setPositiveButton(context.getString(R.string.account_setup_cancellation_positive_button), null);
        dialogBuilder.show();
    }
}
