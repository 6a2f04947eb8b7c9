package com.android.email.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The other builds' main mail screen (account, mailbox and message panes under their UI controller). Its dialogs
 * (password expiry) and controllers (eye recognition) are handed this activity; the members that its other callers
 * name come with them.
 */
public class EmailActivity extends AppCompatActivity {

    /** The controller of the panes; this stand-in makes none. */
    private UIControllerBase mUIController;

    public UIControllerBase getUIController() {
        return mUIController;
    }

    /**
     * The other builds set their panes up again from the intent (the account it names, else the default one); this
     * stand-in shows no panes, so there is nothing to set up again.
     */
    public void initFromIntent() {
    }

    /**
     * The other builds keep the error their banner shows for an account until it is cleared; this stand-in shows no
     * banner and keeps no error, so there is none to clear.
     */
    public static void clearExceptionTypeForAccount(android.content.Context context, long accountId) {
    }

    /** The other builds hide their error banner before another notice shows; this stand-in shows none. */
    public static void dismissErrorMessageSilently() {
    }

    /**
     * The intent that opens the account's mailbox in this screen (-3 the combined unread mail, -4 the VIPs' mail),
     * under the extras the Meizu list screens read.
     */
    public static android.content.Intent createMailboxIntent(android.content.Context context, long accountId,
            long mailboxId) {
        return new android.content.Intent(context, EmailActivity.class)
                .putExtra("account_id", accountId)
                .putExtra("mailbox_id", mailboxId)
                .setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Opens this screen on the account (its default mailbox), as the setup screens do for an account that exists. */
    public static void startForAccount(android.content.Context context, long accountId) {
        context.startActivity(new android.content.Intent(context, EmailActivity.class).putExtra("account_id", accountId));
    }
}
