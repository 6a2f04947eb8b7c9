package com.android.emailcommon.utility;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class IntentUtilities {
    private static final String AUTHORITY = "ui.email.android.com";
    private static final String PARAM_ACCOUNT_ID = "ACCOUNT_ID";
    private static final String PARAM_MAILBOX_ID = "MAILBOX_ID";
    private static final String SCHEME = "content";

    private IntentUtilities() {
    }

    public static Uri.Builder createUiUriBuilder(String path) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(AUTHORITY);
        builder.path(path);
        return builder;
    }

    /** Opens the program afresh at its start screen, handing it the ui uri (an account's inbox). */
    public static Intent createRestartAppIntent(android.content.Context context, Uri data) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        intent.setData(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /** Opens the screen of that class afresh, over whatever of the program was open. */
    public static Intent createRestartAppIntent(android.content.Context context, Class<?> screen) {
        return new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Opens the program at the account's mailbox: its start screen with the ui uri of the mailbox
     * (account and mailbox ids). The source that the other builds' metrics count the opening under
     * is not kept: this program counts none.
     */
    public static Intent createOpenMailboxIntent(android.content.Context context, long accountId,
            long mailboxId, String source) {
        Uri.Builder builder = createUiUriBuilder("/view/mailbox");
        appendAccountId(builder, accountId);
        appendMailboxId(builder, mailboxId);
        return createRestartAppIntent(context, builder.build());
    }

    private static long getIdExtra(Intent intent, String name) {
        long id = -1L;
        if (intent.getData() != null) {
            Uri uri = intent.getData();
            id = parseLongParam(uri, name, id);
        }
        return id;
    }

    private static long parseLongParam(Uri uri, String name, long defaultValue) {
        String value = uri.getQueryParameter(name);
        if (!TextUtils.isEmpty(value)) {
            try {
                long parsed = Long.parseLong(value);
                defaultValue = parsed;
            } catch (NumberFormatException e) {
                // Not a number: fall back to the default value
            }
        }
        return defaultValue;
    }

    public static void appendAccountId(Uri.Builder builder, long accountId) {
        if (accountId != -1L) {
            String value = Long.toString(accountId);
            builder.appendQueryParameter(PARAM_ACCOUNT_ID, value);
        }
    }

    public static void appendMailboxId(Uri.Builder builder, long mailboxId) {
        if (mailboxId != -1L) {
            String value = Long.toString(mailboxId);
            builder.appendQueryParameter(PARAM_MAILBOX_ID, value);
        }
    }

    public static long getAccountId(Intent intent) {
        return getIdExtra(intent, PARAM_ACCOUNT_ID);
    }

    public static long getMailboxId(Intent intent) {
        return getIdExtra(intent, PARAM_MAILBOX_ID);
    }

    /** The extra of a share that waits for an account to be set up. */
    public static final String EXTRA_PENDING_SHARE_INTENT = "pendingShareIntent";

    /** The share intent that the given intent carries on, or null. */
    public static Intent getPendingShareIntent(Intent intent) {
        return intent == null ? null : (Intent) intent.getParcelableExtra(EXTRA_PENDING_SHARE_INTENT);
    }
}
