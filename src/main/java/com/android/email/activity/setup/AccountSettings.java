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
        com.android.emailcommon.provider.Account account =
                com.android.emailcommon.provider.Account.restoreAccountWithId(context, accountId);
        Intent intent = account == null ? new Intent()
                : com.android.email.oplusui.activity.SettingsAct.buildIntent(
                        account.toProviderAccount(), null, null, null, false);
        intent.setClass(context, com.android.email.oplusui.activity.SettingsAct.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The Meizu settings' form: the account's settings (the program's screen finds the account by its id). */
    public static void start(android.app.Activity activity, long accountId, String accountName) {
        actionSettings(activity, accountId);
    }
}
