/*
 * Turns custom intent actions into this mail app's own screens or into the standard send actions,
 * acting as a trampoline activity with no layout of its own. onStart reads the incoming action and
 * either launches a target and finishes, or shows a dialog offering account setup. That dialog
 * appears for the new-account action or when forwarding throws ActivityNotFoundException. It is
 * kept in mDialog so a repeated onStart leaves it alone, and its dismiss listener finishes the
 * activity; onDestroy detaches that listener before dismissing.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.android.email.R;
import com.android.email.activity.setup.AccountSetupBasics;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.CustomPattern;

public class MailIntentDispatcher extends Activity {
    private static final String MAILBOX_LIST_FLAG = "com.android.email.MAILBOX_LIST_FLAG";
    private static final String EXTRA_ACCOUNT_ID = "com.android.email.oppo.ACCOUNTID";
    private static final String EXTRA_MESSAGE_ID = "com.android.email.oppo.MESSAGEID";
    private static final String EXTRA_MAILBOX_ID = "com.android.email.oppo.MAILBOXID";

    private AlertDialog mDialog;

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again each time the activity returns to the foreground, so this early
        // return stops the same intent from being dispatched again while the dialog is up.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action.equals("android.intent.oppo.action.NEW_ACCOUNT")) {
            popUpDialog();
        } else {
            try {
                if (action.equals("android.intent.oppo.action.SEND")
                        || action.equals("android.intent.oppo.action.SENDTO")) {
                    // The copy keeps the caller's data and extras, and clearing the package and
                    // component lets the system pick any app handling the standard action; if none
                    // exists, the catch below shows the dialog.
                    Intent send = new Intent(intent);
                    send.setPackage(null);
                    send.setComponent(null);
                    if (action.equals("android.intent.oppo.action.SEND")) {
                        send.setAction("android.intent.action.SEND");
                    } else {
                        send.setAction("android.intent.action.SENDTO");
                    }
                    startActivity(send);
                }
                if (action.equals("android.intent.oppo.action.MAILBOXLIST")
                        || action.equals("android.intent.oppo.action.MAILCOMPOSE")) {
                    // Falls back to -1 when the caller sent no account extra, and the value is
                    // passed on unchecked.
                    long accountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1);
                    if (action.equals("android.intent.oppo.action.MAILBOXLIST")) {
                        Intent i = Welcome.createOpenMailBoxList(this, accountId, MAILBOX_LIST_FLAG);
                        startActivity(i);
                    } else {
                        MessageCompose.startNewMessage(this, accountId);
                    }
                    finish();
                }
                if (action.equals("android.intent.oppo.action.MAILVIEW")) {
                    long messageId = intent.getLongExtra(EXTRA_MESSAGE_ID, -1);
                    long mailboxId = intent.getLongExtra(EXTRA_MAILBOX_ID, -1);
                    // The mailbox row supplies the account key, so this action needs only message
                    // and mailbox extras; a missing mailbox ends the activity without launching
                    // anything.
                    Mailbox mailbox = Mailbox.restoreMailboxWithId(this, mailboxId);
                    if (mailbox == null) {
                        Log.w("Email", "EmailWidget#openMessage");
                        finish();
                        return;
                    }
                    Intent i = Welcome.createOpenMessageIntent(this, mailbox.mAccountKey, mailboxId,
                            messageId);
                    startActivity(i);
                    finish();
                }

                // Also reached for actions matching no branch above, so the activity closes
                // instead of staying open with nothing on screen.
                finish();
            } catch (ActivityNotFoundException e) {
                // startActivity threw before any finish call in its branch, so the activity stays
                // alive to host the dialog.
                popUpDialog();
            }
        }
    }

    DialogInterface.OnClickListener mOnClickListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The region flag chooses which setup flow starts; Cancel does nothing
                            // here, but either button closes the dialog, and its dismiss listener
                            // then finishes the activity.
                            if (CustomPattern.IS_REGION_CN) {
                                FamousEmailList.actionNewAccount(MailIntentDispatcher.this);
                            } else {
                                AccountSetupBasics.actionNewAccount(MailIntentDispatcher.this);
                            }
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

    void popUpDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.account_setup_names_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.no_account_setup_new)
                .setPositiveButton(android.R.string.ok, mOnClickListener)
                .setNegativeButton(android.R.string.cancel, mOnClickListener)
                .show();
        // Stored so onStart can see that a dialog is already showing and onDestroy can close it.
        mDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                MailIntentDispatcher.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            // The listener is removed first so this dismiss does not call finish on an activity
            // that is already being destroyed.
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }
}
