package com.android.email.activity;

import android.app.Activity;

/**
 * The Samsung accounts-upgrade screen, written from its caller (service.MdmReceiver; unregistered: the program has
 * no place for it): device management that adds or removes an account asks it to start its work again when it
 * is shown next.
 */
public class UpgradeAccounts extends Activity {
    private static boolean sRestartOnResume;

    /**
     * Starts the upgrade of the accounts an older build kept, where there are any, and says whether it did: this
     * program's accounts live in its own provider from the start, so there is none to upgrade.
     */
    public static boolean doBulkUpgradeIfNecessary(Activity fromActivity) {
        return false;
    }

    /** The accounts changed: the screen, when shown next, starts again. */
    public static void restartOnResume() {
        sRestartOnResume = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sRestartOnResume) {
            sRestartOnResume = false;
            recreate();
        }
    }
}
