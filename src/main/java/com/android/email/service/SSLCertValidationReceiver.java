/*
 * Routes a certificate-validation broadcast to one of two UIs. When
 * SSLCertValidation.mTargetTaskActivity holds an activity that is not destroyed, the dialog is
 * built with that activity's inflater and shown on its UI thread. When no target activity is set,
 * a separate activity is started with the validation data. Broadcasts with any other action are
 * ignored.
 */
package com.android.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

import com.android.email.Log;
import com.android.email.activity.setup.SSLCertValidation;
import com.android.email.activity.setup.SSLCertValidationActivity;

public class SSLCertValidationReceiver extends BroadcastReceiver {

    public static String SHOW_SSL_DIALOG_BROADCAST = "com.android.email.intent.action.SSLCertValidationAction";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("SSLCertValidationReceiver", "Received a broadcast.");

        if (intent.getAction().equals(SHOW_SSL_DIALOG_BROADCAST)) {

            // The wrapper is built from the intent before branching so both paths show the same
            // data.
            final SSLCertValidation scv = new SSLCertValidation(intent);

            if (SSLCertValidation.mTargetTaskActivity != null) {

                // A destroyed target drops the broadcast entirely; no dialog and no fallback
                // activity appear.
                if (SSLCertValidation.mTargetTaskActivity.isDestroyed()) {
                    Log.i("SSLCertValidationReceiver",
                            "targetTaskActivity has been destroyed");
                    return;
                }

                // The inflater must be set before showSSLCertificateOnError runs, since the dialog
                // is built with it.
                scv.mInflater = (LayoutInflater) SSLCertValidation.mTargetTaskActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                SSLCertValidation.mTargetTaskActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("SSLCertValidationReceiver",
                                "Run on UI Thread. - for account setup");
                        // This reads the static field again when the runnable runs, not the value
                        // checked above.
                        scv.showSSLCertificateOnError(SSLCertValidation.mTargetTaskActivity);
                    }
                });

            } else {

                Log.i("SSLCertValidationReceiver",
                        "NOT for account setup.");

                SSLCertValidationActivity.actionStart(context, scv);
            }
        }
    }
}
