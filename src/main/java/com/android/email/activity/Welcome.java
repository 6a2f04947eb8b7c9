package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.email.login.activity.WelcomeActivity;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.provider.Account;

/**
 * The Samsung builds' start screen, as its callers use it: the program's own start (the
 * launcher's WelcomeActivity) and its mail screen on an account's inbox.
 */
public class Welcome {
    /** Set by the search screen: the reading screen then opens its message list full width (no split). */
    public static boolean needFull;


    /** Starts the program as its launcher does. */
    public static void actionStart(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, WelcomeActivity.class));
    }

    /** The intent of the mail screen on the account's inbox (the last account's when it is gone). */
    public static Intent createOpenAccountInboxIntent(Context context, long accountId) {
        Intent intent = new Intent(context, MailActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Account account = Account.restoreAccountWithId(context, accountId);
        if (account != null) {
            intent.putExtra("account", account.toProviderAccount());
        }
        return intent;
    }

    public static void actionOpenAccountInbox(Activity fromActivity, long accountId) {
        fromActivity.startActivity(createOpenAccountInboxIntent(fromActivity, accountId));
    }

    /** The mail screen on the account, its folder list asked for by the flag (an extra set true). */
    public static Intent createOpenMailBoxList(Context context, long accountId, String flag) {
        return createOpenAccountInboxIntent(context, accountId).putExtra(flag, true);
    }

    /** The program opened at the account's mailbox (a notification's intent). */
    public static Intent createOpenAccountMailboxIntent(Context context, long accountId, long mailboxId) {
        return com.android.emailcommon.utility.IntentUtilities.createOpenMailboxIntent(context, accountId, mailboxId,
                null);
    }

    /** The program opened at the message in its mailbox, from a context that is no screen (a notification). */
    public static Intent createOpenMessageviewIntent(Context context, long accountId, long mailboxId,
            long messageId) {
        Intent intent = createOpenAccountMailboxIntent(context, accountId, mailboxId);
        intent.setData(intent.getData().buildUpon().appendQueryParameter("MESSAGE_ID", Long.toString(messageId))
                .build());
        return intent;
    }

    /** The program opened at the message in its mailbox. */
    public static Intent createOpenMessageIntent(Activity activity, long accountId, long mailboxId,
            long messageId) {
        return EmailActivity.createOpenMessageIntent(activity, accountId, mailboxId, messageId);
    }
}
