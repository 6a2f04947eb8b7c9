/*
 * Shows an alert with the create-folder title and the no-folders message, which the user closes
 * with its single OK button.
 */
package com.android.mail.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.mail.R;

public class NoCustomFolderForMoveDialogFragment extends DialogFragment {

    public static NoCustomFolderForMoveDialogFragment newInstance() {
        final NoCustomFolderForMoveDialogFragment dialog =
                new NoCustomFolderForMoveDialogFragment();
        // An empty arguments bundle is attached, so the dialog receives no parameters.
        final Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Context context = getActivity();
        return new AlertDialog.Builder(context)
                .setTitle(R.string.create_folder_title)
                .setMessage(R.string.no_folders_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Dismisses the dialog fragment itself, not only the dialog passed to the
                        // listener.
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // On cancel (back press or a touch outside the dialog), the fragment is dismissed
        // explicitly before the superclass handles the cancel.
        dismiss();
        super.onCancel(dialog);
    }
}
