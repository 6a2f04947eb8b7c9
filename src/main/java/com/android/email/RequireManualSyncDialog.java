package com.android.email;

import android.app.AlertDialog;
import android.content.Context;

import com.android.emailcommon.provider.Account;

/**
 * Tells that the device's background sync is off, so the account syncs only by hand (written from the Meizu
 * UIController, which shows it when Preferences.isManualSyncRequired says so); it is told once an account.
 */
public class RequireManualSyncDialog extends AlertDialog {

    private final Account account;

    public RequireManualSyncDialog(Context context, Account account) {
        super(context);
        this.account = account;
        setTitle(R.string.manual_sync);
        setMessage(context.getString(R.string.dialog_system_auto_sync_master_no_open));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }

    @Override
    public void show() {
        super.show();
        Preferences.getPreferences(getContext()).setManualSyncRequiredShown(account);
    }
}
