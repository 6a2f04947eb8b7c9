package com.android.email.activity.setup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.android.email.R;

/**
 * The wait dialog shown beside an {@link AccountCheckSettingsFragment} while it checks the servers its mode names
 * (the Huawei re-login dialog adds both at once, on one back-stack entry that the check pops when it is done).
 * Written from its callers.
 */
public class CheckSettingsProgressDialogFragment extends DialogFragment {
    private static final String ARG_CHECK_MODE = "checkMode";

    public static CheckSettingsProgressDialogFragment newInstance(int checkMode) {
        CheckSettingsProgressDialogFragment fragment = new CheckSettingsProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CHECK_MODE, checkMode);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int checkMode = getArguments().getInt(ARG_CHECK_MODE);
        int messageId = checkMode == AccountCheckSettingsFragment.CHECK_INCOMING
                ? R.string.account_setup_check_settings_check_incoming_msg
                : checkMode == AccountCheckSettingsFragment.CHECK_OUTGOING
                        ? R.string.account_setup_check_settings_check_outgoing_msg
                        : R.string.account_setup_check_settings_check_msg;
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(messageId));
        return dialog;
    }
}
