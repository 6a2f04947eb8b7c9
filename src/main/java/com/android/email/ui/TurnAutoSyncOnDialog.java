/*
 * Builds an alert dialog that asks the user to turn on automatic sync, with body text that names
 * either a tablet or a phone depending on whether tablet UI is enabled. Confirming turns on global
 * auto-sync, then enables sync for the "account" argument under the "syncAuthority" argument, or
 * under the static fallback authority when that argument is empty. The listener hears onConfirm
 * only when some authority was found, and it hears onCancel from the negative button.
 */
package com.android.email.ui;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.email.R;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.ScreenUtils;

public class TurnAutoSyncOnDialog extends DialogFragment {
    /**
     * Static, so one fallback authority is shared by every instance of this dialog.
     */
    private static String defaultSyncAuthority;

    /**
     * May be null; each button handler checks it before calling it.
     */
    private TurnAutoSyncOnDialogListener listener;

    public interface TurnAutoSyncOnDialogListener {
        void onConfirm();

        void onCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() must be non-null here, so the dialog has to be created with a bundle that
        // holds "account" and "syncAuthority".
        Account account = getArguments().getParcelable("account");
        final String syncAuthority = getArguments().getString("syncAuthority");

        String strDevice = ResourcesUtils.getString(ScreenUtils.isTabletUiEnabled(getContext()) ? R.string.tablet : R.string.phone);
        String message = ResourcesUtils.getStringWithArgs(R.string.turn_auto_sync_on_dialog_body, strDevice);
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setTitle(R.string.turn_auto_sync_on_dialog_title)
                .setPositiveButton(R.string.turn_auto_sync_on_dialog_confirm_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Global sync is switched on first and stays on even if no authority is
                        // found below.
                        ContentResolver.setMasterSyncAutomatically(true);
                        String authority = syncAuthority;
                        if (TextUtils.isEmpty(authority)) {
                            authority = defaultSyncAuthority;
                        }
                        // When both the argument and the fallback are empty, per-account sync is
                        // not touched and the listener is not told.
                        if (!TextUtils.isEmpty(authority)) {
                            ContentResolver.setSyncAutomatically(account, authority, true);
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                }).create();
    }
}
