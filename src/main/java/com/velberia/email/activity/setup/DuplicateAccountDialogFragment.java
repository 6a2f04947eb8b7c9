package com.velberia.email.activity.setup;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.email.R;

/**
 * Tells the user that the address being set up is already an account of this device.
 */
public class DuplicateAccountDialogFragment extends DialogFragment {
    private static final String ARG_EMAIL = "email";

    public static DuplicateAccountDialogFragment newInstance(String email) {
        DuplicateAccountDialogFragment fragment = new DuplicateAccountDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.account_duplicate_dlg_title)
                .setMessage(getString(R.string.account_duplicate_dlg_message) + "\n" + requireArguments().getString(ARG_EMAIL))
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /** Shown even after the host's state is saved (the duplicate check answers from another thread). */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
