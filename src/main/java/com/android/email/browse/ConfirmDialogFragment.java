/*
 * Builds an OK/Cancel alert that shows the message stored by newInstance, and displays it under
 * the tag "confirm-dialog". Only OK has a listener. Its click goes to the confirm listener that
 * the hosting activity's conversation updater returns, so the host must be a ControllableActivity.
 * Cancel just closes the dialog.
 */
package com.android.email.browse;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.email.R;
import com.android.email.ui.ControllableActivity;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * The listener is fetched when OK is pressed rather than when the dialog is built. If the
     * updater has no listener at that moment, OK only closes the dialog.
     */
    private final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            final Activity activity = getActivity();
            final DialogInterface.OnClickListener listener = ((ControllableActivity) activity)
                    .getConversationUpdater().getConfirmListener();
            if (listener != null) {
                listener.onClick(dialog, which);
            }
        }
    };

    public static ConfirmDialogFragment newInstance(CharSequence message) {
        final ConfirmDialogFragment confirmFragment = new ConfirmDialogFragment();
        final Bundle args = new Bundle();
        args.putCharSequence("message", message);
        confirmFragment.setArguments(args);
        return confirmFragment;
    }

    public final void showConfirmDialog(FragmentManager fm) {
        show(fm, "confirm-dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final CharSequence message = getArguments().getCharSequence("message");
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, clickListener)
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
