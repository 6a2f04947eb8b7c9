/*
 * Forwards to the email settings screen and closes itself. It builds an edit intent on a UI URI
 * for "settings" and sets FLAG_ACTIVITY_FORWARD_RESULT, so any result goes to this activity's
 * caller rather than to this activity. If no activity handles the intent, a toast is shown
 * instead.
 */
package com.android.exchange.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.widget.Toast;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.IntentUtilities;
import com.android.exchange.R;

/**
 * Redirects to the email settings activity and finishes.
 */
public class SettingsRedirector extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent newIntent = new Intent(Intent.ACTION_EDIT,
                IntentUtilities.createUiUriBuilder(
                        "settings").build());
        newIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        try {
            startActivity(newIntent);
        } catch (ActivityNotFoundException ex) {
            Toast toast = Toast.makeText(this, R.string.label_email_query_error, Toast.LENGTH_SHORT);
            toast.show();
        }
        // finish runs whether or not the launch succeeded, and a BadParcelableException from it is
        // logged instead of propagating out of onCreate.
        try {
            finish();
        } catch (BadParcelableException ex) {
            LogUtils.w("SettingsRedirector", "BadParcelableException when finish", ex.toString());
        }
    }
}
