/*
 * Activity with no layout of its own that immediately shows a dialog offering account setup.
 * Accepting marks the user as new, starts the new-account flow with any pending share intent taken
 * from this activity's launch intent, and then finishes. Declining simply finishes.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.setup.AccountSetupActivity;
import com.android.emailcommon.utility.IntentUtilities;

public class PromptForAccountSetup extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAccountSetupDialog();
    }

    /**
     * Shows a dialog offering to set up an account, passing on the pending share intent.
     */
    private void showAccountSetupDialog() {
        // onCreate already runs on the UI thread, so the runnable executes at once and builds the
        // dialog against this activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Back cannot dismiss the dialog, so the user leaves through a button. Every exit
                // path calls finish(), so this prompt does not stay open without its dialog.
                final AlertDialog.Builder b = new AlertDialog.Builder(PromptForAccountSetup.this)
                        .setTitle(getString(R.string.sharing_setup_dlg_title))
                        .setMessage(getString(R.string.account_setup_message))
                        .setCancelable(false)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .setPositiveButton(getString(R.string.account_setup),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        final Preferences prefs = Preferences
                                                .getPreferences(PromptForAccountSetup.this);
                                        // Marks the user as new before the setup flow starts.
                                        prefs.setNewUser(true);

                                            // Hands the share intent carried by this activity's
                                            // launch intent on to the new-account flow.
                                            AccountSetupActivity.actionNewAccount(
                                                    PromptForAccountSetup.this, true,
                                                    IntentUtilities
                                                            .getPendingShareIntent(getIntent()));

                                            finish();
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel_action),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                b.show();
            }
        });
    }
}
