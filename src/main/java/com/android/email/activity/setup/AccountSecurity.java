package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The security screen of an account on security hold: the device has to enforce the account's
 * policy (screen lock, encryption) before the account syncs again, so the device's security
 * settings open. The hold is lifted by SecurityPolicy once the device admin reports it.
 */
public class AccountSecurity extends Activity {
    public static final String EXTRA_ACCOUNT_ID = "ACCOUNT_ID";

    public static void startSecurityActivity(Context context, String accountId) {
        context.startActivity(new Intent(context, AccountSecurity.class)
                .putExtra(EXTRA_ACCOUNT_ID, accountId));
    }

    /** The intent of this screen for the account (the Meizu list asks it for a result). */
    public static Intent createSecurityIntent(Context context, long accountId, boolean showDialog) {
        return new Intent(context, AccountSecurity.class)
                .putExtra(EXTRA_ACCOUNT_ID, accountId)
                .putExtra("SHOW_DIALOG", showDialog);
    }

    /** The intent of this screen for an account whose security hold is to be lifted (the setup's save asks it). */
    public static Intent actionUpdateSecurityIntent(Context context, long accountId, boolean showDialog) {
        return createSecurityIntent(context, accountId, showDialog);
    }

    /** The intent of this screen for an account whose device password has expired (the notification opens it). */
    public static Intent actionDevicePasswordExpirationIntent(Context context, long accountId, boolean expired) {
        return createSecurityIntent(context, accountId, false).putExtra("EXPIRED", expired);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        finish();
    }
}
