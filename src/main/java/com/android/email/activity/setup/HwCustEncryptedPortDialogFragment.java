/*
 * Shows a cancelable alert about encrypted ports and reports the user's choice to the setup screen
 * that hosts it. The check mode given at creation is passed back unchanged, so the host knows
 * which check raised the dialog. OK goes to the activity itself under AccountSetupFinal, or to its
 * server fragment under AccountServerSettingsActivity. The negative button cancels the dialog, and
 * only AccountSetupFinal hears about the cancel.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;

public class HwCustEncryptedPortDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {
    public static final String TAG = "HwCustEncryptedPortDialogFragment";

    private int mCheckMode = 0; //Check receive or send.

    /**
     * These values equal DialogInterface.BUTTON_NEGATIVE (-2) and BUTTON_POSITIVE (-1), the codes
     * passed to onClick.
     */
    private static final int BUTTON_NEGATIVE = -2;
    private static final int BUTTON_POSITIVE = -1;

    /**
     * Construct the encrypted port alert dialog.
     */
    public HwCustEncryptedPortDialogFragment() {
    }

    /**
     * The mode is kept only in this field, not in the arguments bundle. A fragment rebuilt through
     * the no-argument constructor starts with mode 0.
     */
    public HwCustEncryptedPortDialogFragment(int aCheckMode) {
        mCheckMode = aCheckMode;
    }

    public static HwCustEncryptedPortDialogFragment newInstance(int aCheckMode) {
        HwCustEncryptedPortDialogFragment lDialogFragment =
            new HwCustEncryptedPortDialogFragment(aCheckMode);

        return lDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context lContext = getActivity();
        // When no activity is attached, no dialog is built and null is returned.
        if (null == lContext) {
            return null;
        }
        setCancelable(true);

        AlertDialog.Builder build = new AlertDialog.Builder(lContext)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.cust_encrypted_port_dialog_title)
                .setMessage(R.string.cust_encrypted_port_dialog_message)
                .setNegativeButton(lContext.getString(R.string.cust_action_next), this)
                .setPositiveButton(R.string.okay_action, this);

        return build.create();
    }

    @Override
    public void onClick(DialogInterface aDialog, int which) {
        switch (which) {
        case BUTTON_POSITIVE:
            Activity lActivity = getActivity();
            // The cast relies on AccountSetupFinal implementing SetupCallback. For the
            // server-settings host the callback is its server fragment, and any other host is not
            // notified.
            if (lActivity instanceof AccountSetupFinal) {
                EncryptedPortCallbacks.SetupCallback callback =
                        (EncryptedPortCallbacks.SetupCallback) lActivity;
                callback.onDialogSetupCompleted(this.mCheckMode);
                aDialog.dismiss();
            } else if (lActivity instanceof AccountServerSettingsActivity) {
                EncryptedPortCallbacks.SetupCallback callback;
                AccountServerSettingsActivity accServerSetting =
                        (AccountServerSettingsActivity) lActivity;
                callback = accServerSetting.getAccountServerFragment();
                callback.onDialogSettingsCompleted(this.mCheckMode);
                aDialog.dismiss();
            }
            break;
        case BUTTON_NEGATIVE:
            // Calling cancel() rather than dismiss() makes onCancel run, which is how the setup
            // flow learns that the user backed out.
            aDialog.cancel();
            break;
        }
    }

    @Override
    public void onCancel(DialogInterface aDialog) {
        super.onCancel(aDialog);
        Activity lActivity = getActivity();
        // Only the setup flow is told of a cancel. AccountServerSettingsActivity gets no callback
        // here.
        if (lActivity instanceof AccountSetupFinal) {
            EncryptedPortCallbacks.SetupCallback lCallBack =
                    (EncryptedPortCallbacks.SetupCallback) lActivity;
            lCallBack.onDialogCancelled();
        }
    }
}
