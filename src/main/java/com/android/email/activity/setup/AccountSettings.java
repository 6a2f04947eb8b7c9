package com.android.email.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;

import com.android.email.debug.DebugSettingsActivity;

/**
 * The other builds' account settings screen. Its screens (the security, certificate and
 * notification settings of those builds) are shown in it; its debug entry is the program's debug
 * settings screen.
 */
public class AccountSettings extends PreferenceActivity {
    /** The settings page shown: each page tells the screen when it is attached. */
    private android.app.Fragment mCurrentFragment;

    /** A settings page attached to this screen (the Samsung and Amazon pages call it). */
    public void onAttach(android.app.Fragment fragment) {
        mCurrentFragment = fragment;
    }

    /** The page that waits for the permissions this screen asked for (the Huawei VIP notification page). */
    private com.android.mail.utils.PermissionUtils.IPermissionGrantedHandler mPermissionGrantedHandler;

    /** The page to tell once the permissions asked for next are granted. */
    public void setPermissionGrantedHandler(
            com.android.mail.utils.PermissionUtils.IPermissionGrantedHandler handler) {
        mPermissionGrantedHandler = handler;
    }

    /** All granted: the waiting page goes on (once); refused, it is forgotten. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.android.mail.utils.PermissionUtils.IPermissionGrantedHandler handler = mPermissionGrantedHandler;
        mPermissionGrantedHandler = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        if (granted && handler != null) {
            handler.onPermissionGranted();
        }
    }

    /** Opens the debug settings (the setup screens open them for the debug address). */
    public static void actionSettingsWithDebug(Context context) {
        Intent intent = new Intent(context, DebugSettingsActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the account's settings in the program's settings screen; the settings themselves
     * where there is no such account.
     */
    public static void actionSettings(Context context, long accountId) {
        Intent intent = createAccountSettingsIntent(context, accountId, null);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The Samsung list's form: its delete is on the account's page of the program's settings. */
    public static void actionSettings_withdeleteoption(android.app.Activity activity, long accountId) {
        actionSettings(activity, accountId);
    }

    /** The list of accounts: the program's settings screen with no account chosen. */
    public static void actionSettingsAccountList(android.app.Activity activity) {
        actionSettings(activity, -1);
    }

    /**
     * The intent of the account's page of the program's settings screen (the settings themselves
     * where there is no such account); the address is the account's, which its id already names.
     */
    public static Intent createAccountSettingsIntent(Context context, long accountId, String email) {
        com.android.emailcommon.provider.Account account =
                com.android.emailcommon.provider.Account.restoreAccountWithId(context, accountId);
        Intent intent = account == null ? new Intent()
                : com.android.email.oplusui.activity.SettingsAct.buildIntent(
                        account.toProviderAccount(), null, null, null, false);
        intent.setClass(context, com.android.email.oplusui.activity.SettingsAct.class);
        return intent;
    }

    /**
     * The Amazon settings list's form: the account's page of the program's settings, which finds the account by its
     * id (its system account type and whether it is the default account change nothing there).
     */
    public static Intent createAccountSettingsIntent(Context context, long accountId, String accountType,
            boolean isDefault, String email) {
        return createAccountSettingsIntent(context, accountId, email);
    }

    /** The account's further settings (sync, notifications): its page of the program's settings. */
    public static Intent createAccountMoreSettingsIntent(Context context, long accountId, String email) {
        return createAccountSettingsIntent(context, accountId, email);
    }

    /** The Meizu settings' form: the account's settings (the program's screen finds the account by its id). */
    public static void start(android.app.Activity activity, long accountId, String accountName) {
        actionSettings(activity, accountId);
    }
}
