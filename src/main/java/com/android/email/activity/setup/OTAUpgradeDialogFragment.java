/*
 * Shows a one-button alert about an over-the-air upgrade. Both OK and cancelling dismiss it, and
 * nothing is reported to the host.
 */
package com.android.email.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;

public class OTAUpgradeDialogFragment extends DialogFragment {

    public static OTAUpgradeDialogFragment newInstance() {
        OTAUpgradeDialogFragment f = new OTAUpgradeDialogFragment();

        // An empty arguments bundle is attached, so getArguments() is non-null even though nothing
        // is read from it.
        Bundle b = new Bundle();
        f.setArguments(b);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        };

        return new AlertDialog.Builder(context)
                .setTitle(R.string.cust_ota_upgrade_dialog_title)
                .setMessage(R.string.cust_ota_upgrade_dialog_message)
                .setPositiveButton(R.string.ok, cancel)
                .create();
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissing here removes the fragment when the user backs out or touches outside, not
        // only the dialog window.
        dismiss();
        super.onCancel(dialog);
    }
}
