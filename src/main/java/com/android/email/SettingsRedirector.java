/*
 * Launches the settings UI as an ACTION_EDIT intent on a URI from IntentUtilities and passes any
 * result back to this activity's caller.
 */
package com.android.email;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.emailcommon.utility.IntentUtilities;

/*
 * Forwards to the settings screen and finishes.
 */
public class SettingsRedirector extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = IntentUtilities.createUiUriBuilder("settings").build();
        // The incoming intent is replaced; only the new one is started.
        intent = new Intent(Intent.ACTION_EDIT, data);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
