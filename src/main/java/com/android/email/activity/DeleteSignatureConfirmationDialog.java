/*
 * Builds a confirmation dialog whose message text is picked by a count, and passes a press of its
 * positive button to a Callback. The callback is the target fragment when one is set, otherwise
 * the hosting activity, so that object must implement Callback. The fragment's arguments must
 * carry an int "count_messages" before the dialog is created.
 */
package com.android.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.android.email.R;

public class DeleteSignatureConfirmationDialog extends DialogFragment implements
        DialogInterface.OnClickListener {

    public interface Callback {
        void onDeleteMessageConfirmationDialogOkPressed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The count selects the plural form of the confirmation message through getQuantityString.
        int countMessages = getArguments().getInt("count_messages");

        Context context = getActivity();
        Resources res = context.getResources();
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(res.getString(R.string.message_delete_dialog_title))
                    .setMessage(res.getQuantityString(R.plurals.message_delete_confirm, countMessages))
                    .setPositiveButton(R.string.okay_action, this)
                    .setNegativeButton(getString(R.string.cancel_action).toUpperCase(), null);
        return b.create();
    }

    /**
     * Implements DialogInterface.OnClickListener
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button triggers the callback; any other value of which does nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                getCallback().onDeleteMessageConfirmationDialogOkPressed();
                break;
        }
    }

    private Callback getCallback() {
        final Fragment target = getTargetFragment();
        // The cast throws ClassCastException if the chosen target or activity does not implement
        // Callback.
        return target != null ? (Callback) target : (Callback) getActivity();
    }
}
