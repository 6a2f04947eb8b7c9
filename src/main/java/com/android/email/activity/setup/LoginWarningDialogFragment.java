/*
 * Shows an alert naming an account, with OK calling a listener and Cancel only dismissing. The
 * account name lives in the fragment arguments and survives recreation, but the listener is kept
 * only in a field set by newInstance. A fragment rebuilt through the empty constructor therefore
 * has no listener, and OK then just closes the dialog.
 */
package com.android.email.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.android.email.R;

/**
 * Login warning {@link DialogFragment} for the given account; the positive button notifies
 * the listener.
 */
public class LoginWarningDialogFragment extends DialogFragment {

    private static final String BUNDLE_KEY_ACCOUNT_NAME = "account_name";

    public static interface OnClickListener {
        public void onPositiveClick(LoginWarningDialogFragment dialog);
    }

    private OnClickListener mListener;

    /**
     * Empty constructor for fragment manager to recreate fragment
     */
    public LoginWarningDialogFragment() {}

    /**
     * Creates a new instance of {@link LoginWarningDialogFragment}.
     */
    public static LoginWarningDialogFragment newInstance(String accountName,
            OnClickListener listener) {
        final LoginWarningDialogFragment frag = new LoginWarningDialogFragment();
        final Bundle args = new Bundle();
        // The name goes into the arguments rather than a field so onCreateDialog can still read it
        // after the framework rebuilds the fragment.
        args.putString(BUNDLE_KEY_ACCOUNT_NAME, accountName);

        frag.setArguments(args);
        frag.setOnClickListener(listener);

        return frag;
    }

    private void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.account_settings_login_dialog_title);
        b.setIconAttribute(android.R.attr.alertDialogIcon);
        final Resources res = context.getResources();
        final String accountName = getArguments().getString(BUNDLE_KEY_ACCOUNT_NAME);
        // The account name fills the placeholder in the format string.
        final String message = res.getString(R.string.account_settings_login_dialog_content_fmt,
                accountName);
        b.setMessage(message);
        b.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The null check covers a recreated fragment, whose listener was never set.
                if (mListener != null) {
                    mListener.onPositiveClick(LoginWarningDialogFragment.this);
                }
            }
        });
        // A null listener makes Cancel dismiss the dialog with no callback.
        b.setNegativeButton(R.string.cancel_action, null);
        return b.create();
    }

}
