package com.android.email.browse;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.email.R;

/**
 * Tells the user that the last sync of the shown folder failed.
 */
public class SyncErrorDialogFragment extends DialogFragment {
    public static SyncErrorDialogFragment newInstance() {
        return new SyncErrorDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.email_sync_failed)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
