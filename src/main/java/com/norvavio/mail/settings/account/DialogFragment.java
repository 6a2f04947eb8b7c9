/*
 * Supplies a dialog fragment whose dialog is an indeterminate progress indicator showing the
 * account-deletion message; touching outside the dialog does not dismiss it.
 */
package com.norvavio.mail.settings.account;

import android.app.Dialog;
import android.os.Bundle;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressDialog;

public class DialogFragment extends androidx.fragment.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final WpsProgressDialog progress = new WpsProgressDialog(getActivity());
        progress.setIndeterminate(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setMessage(getString(R.string.account_setup_deleting_account_msg));
        return progress;
    }
}
