/*
 * Shows an OK/Cancel dialog warning that an account's password will soon expire or already has.
 * newInstance packs the account name and two flags into the fragment arguments. onCreateDialog
 * reads them back to pick the title, message and dialog builder. onClick closes the dialog and, on
 * OK, opens the system's set-new-password screen.
 */
package com.android.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.amazon.pim.platform.widget.PlatDialogBuilder;
import com.android.email.R;

/**
 * A simple confirmation / cancel dialog that may be summoned whenever the
 * system needs to warn the user that their password is about to expire, or
 * has already expired
 */
public class PasswordExpirationDialog extends DialogFragment
        implements DialogInterface.OnClickListener {

    /**
     * These keys are shared by newInstance, which writes the arguments, and onCreateDialog, which
     * reads them, so both must keep using the same constants.
     */
    private static final String BUNDLE_KEY_ACCOUNT_NAME =
        "account_name";
    private static final String BUNDLE_KEY_EXPIRED =
        "expired";
    private static final String BUNDLE_KEY_LIGHT_THEME =
        "light_theme";

    /**
     * Use the instance call, so that the arguments will be recreated properly
     * on any kind of instance suspend/resume.
     */
    public static PasswordExpirationDialog newInstance(String accountName,
            boolean expired, boolean lightTheme) {
        PasswordExpirationDialog dialog = new PasswordExpirationDialog();
        Bundle b = new Bundle();
        b.putString(BUNDLE_KEY_ACCOUNT_NAME, accountName);
        b.putBoolean(BUNDLE_KEY_EXPIRED, expired);
        b.putBoolean(BUNDLE_KEY_LIGHT_THEME, lightTheme);
        // onCreateDialog reads these values back through getArguments(), so the arguments must be
        // set before the fragment is shown.
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String accountName = getArguments().getString(
            BUNDLE_KEY_ACCOUNT_NAME);
        final boolean expired = getArguments().getBoolean(BUNDLE_KEY_EXPIRED);
        final boolean lightTheme = getArguments().getBoolean(
            BUNDLE_KEY_LIGHT_THEME);
        // expired=true selects the "expired" title and message; false selects the "expire warning"
        // pair.
        final int titleId = expired ? R.string.password_expired_dialog_title :
            R.string.password_expire_warning_dialog_title;
        final int contentId = expired ?
            R.string.password_expired_dialog_content_fmt :
            R.string.password_expire_warning_dialog_content_fmt;

        // The fragment must be attached to an activity here, since its context supplies both the
        // resources and the builder's context.
        Context context = getActivity();
        Resources res = context.getResources();
        final AlertDialog dialog;
        // The light-theme branch uses PlatDialogBuilder without an icon; the other adds the
        // platform alert icon. Both format the message with accountName and route both buttons to
        // this fragment.
        if (lightTheme) {
            PlatDialogBuilder b = new PlatDialogBuilder(context);
            b.setTitle(titleId);
            b.setMessage(res.getString(contentId, accountName));
            b.setPositiveButton(R.string.okay_action, this);
            b.setNegativeButton(R.string.cancel_action, this);
            dialog = b.create();
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setTitle(titleId);
            b.setIconAttribute(android.R.attr.alertDialogIcon);
            b.setMessage(res.getString(contentId, accountName));
            b.setPositiveButton(R.string.okay_action, this);
            b.setNegativeButton(R.string.cancel_action, this);
            dialog = b.create();
        }
        return dialog;
    }

    /**
     * This is called when the user clicks "OK" or "Cancel" on the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first closes the dialog for either button.
        dismiss();
        // The cast requires the host to be an EmailActivity; any other host throws
        // ClassCastException here.
        final EmailActivity activity = (EmailActivity) getActivity();
        // Only the positive button opens the new-password screen; Cancel just closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(
                DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
            activity.startActivity(intent);
        }
    }

}
