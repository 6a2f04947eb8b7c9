/*
 * Shows an indeterminate progress dialog with the check-setup-data message while a multi-server
 * configuration check runs, and touches outside do not close it. The two lifecycle overrides only
 * call the superclass.
 */
package com.norvavio.multiwindow.ui.login.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;

import com.norvavio.multiwindow.ui.login.dialogFragment.BaseDialogFragment;

import com.norvavio.mail.appcompat.app.WpsProgressDialog;

public class PadCheckingMultiConfigDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        WpsProgressDialog dialog = new WpsProgressDialog(getContext());
        dialog.setIndeterminate(true);
        dialog.setMessage(getContext().getString(R.string.check_setup_data));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
