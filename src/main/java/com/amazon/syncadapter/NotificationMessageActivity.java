/*
 * Shows one cancelable error dialog as soon as the activity is created, telling the user to try
 * the contacts sync again later. The activity sets no layout of its own, and it finishes itself
 * when the dialog is cancelled or its OK button is pressed.
 */
package com.amazon.syncadapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.amazon.pim.platform.widget.PlatDialogBuilder;
import com.android.email.R;

public class NotificationMessageActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showErrorDialog(R.string.try_contacts_sync_later_text_notification_screen);
    }

    private void showErrorDialog(final int messageId) {
        // onCreate already runs on the UI thread, where runOnUiThread runs the block at once, so
        // the dialog is built during creation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new PlatDialogBuilder(NotificationMessageActivity.this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(getString(R.string.contacts_sync_error_dlg_title))
                .setMessage(getString(messageId))
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Finishing on cancel as well as on OK keeps the empty activity from
                        // staying on screen after the dialog closes.
                        NotificationMessageActivity.this.finish();
                    }
                })
                .setPositiveButton(getString(R.string.okay_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        NotificationMessageActivity.this.finish();
                    }
                })
                .show();
            }
        });
    }
}
