/*
 * Shows a permission consent dialog with agree and cancel buttons and reports agreement to a
 * Callback. newInstance can attach a target fragment, and the callback is set separately with
 * setCallback. show adds the fragment through a plain commit.
 */
package com.android.email.activity.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.email.R;

import flyme.support.v7.app.AlertDialog;

public class AlertPermissionDialog extends DialogFragment implements android.content.DialogInterface.OnClickListener {
    /**
     * Kept only in this field and not in arguments, so a dialog the framework recreates has none
     * until setCallback runs again.
     */
    private Callback callback;

    public interface Callback {
        void onAgree();
    }

    public static AlertPermissionDialog newInstance(Fragment fragment) {
        AlertPermissionDialog alertPermissionDialog = new AlertPermissionDialog();
        if (fragment != null) {
            alertPermissionDialog.setTargetFragment(fragment, 0);
        }
        return alertPermissionDialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        // A plain commit, so calling this after the host saved its state throws
        // IllegalStateException.
        transaction.commit();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.alert_permission_dialog_title));
        builder.setMessage(getString(R.string.alert_permission_dialog_message));
        builder.setPositiveButton(getString(R.string.alert_permission_dialog_agree), this);
        builder.setNegativeButton(getString(R.string.alert_permission_dialog_cancel), this);
        return builder.create();
    }

    /**
     * -2 is DialogInterface.BUTTON_NEGATIVE and -1 BUTTON_POSITIVE; the builder routes both
     * buttons here.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case -2:
                dismiss();
                return;
            case -1:
                // When no callback is set, this branch returns without calling dismiss.
                if (callback != null) {
                    // The callback runs before dismiss.
                    callback.onAgree();
                    dismiss();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
