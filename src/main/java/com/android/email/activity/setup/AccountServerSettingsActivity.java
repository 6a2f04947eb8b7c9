package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Fragment;

/**
 * The Huawei page of an account's server settings (unregistered: nothing of the program starts it): its server
 * fragment is the one it shows, which hears the unencrypted-port warning's answer when it takes it.
 */
public class AccountServerSettingsActivity extends Activity {

    /** The server fragment shown, when it hears the warning's answer; else null. */
    public EncryptedPortCallbacks.SetupCallback getAccountServerFragment() {
        Fragment f = getFragmentManager().findFragmentById(android.R.id.content);
        return f instanceof EncryptedPortCallbacks.SetupCallback ? (EncryptedPortCallbacks.SetupCallback) f : null;
    }
}
