package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The Samsung builds' LDAP directory settings screen (its accounts list and setup screen open it);
 * only its opener is used by the built files.
 */
public class LDAPClientSettings extends Activity {

    /** The intent that opens the LDAP settings for a new directory. */
    public static Intent actionLDAPClientSettings(Context context) {
        return new Intent(context, LDAPClientSettings.class);
    }
}
