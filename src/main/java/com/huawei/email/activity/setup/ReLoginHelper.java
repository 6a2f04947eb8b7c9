/*
 * Sends the user back to WelcomeActivity to sign in again for an account, in one of two ways.
 * actionMain restarts it single-top, but only while the mail screen is showing that same account.
 * getInboxIntent instead builds a fresh-task intent opened on the account's inbox folder. The
 * account match compares the given id with the last viewed account, which getLastViewAccountId
 * reads from MailAppProvider and parseAccountId pulls from the last segment of its URI. Both
 * routes add the same two relogin extras, and buildAccount separately loads a stored Account with
 * its receive and send HostAuth attached.
 */
package com.huawei.email.activity.setup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.login.activity.WelcomeActivity;
import com.android.email.provider.EmailProvider;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.email.providers.Folder;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;

/**
 * Stateless helper; every member is static.
 */
public class ReLoginHelper {
    /**
     * Does nothing unless a MailActivity is in the foreground and accountId is the account
     * last viewed. A null context is logged and ignored.
     */
    public static void actionMain(Context context, long accountId) {
        if (context == null) {
            LogUtils.i("PsdInvalid->ReLoginHelper", "actionMain: context is null, return.");
            return;
        }
        // The two relogin extras use the same keys that getInboxIntent adds, so both routes hand
        // WelcomeActivity the account id and a true flag.
        Intent intent = new Intent();
        intent.putExtra("relogin.account_id", accountId);
        intent.putExtra("relogin_tag", true);
        intent.setClass(context, WelcomeActivity.class);
        // With SINGLE_TOP, an existing WelcomeActivity at the top of the task receives this intent
        // instead of a second instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Activity currentActivity = EmailApplication.getCurrentForegroundActivity();
        LogUtils.i("PsdInvalid->ReLoginHelper", "actionMain:currentActivity: " + currentActivity);
        // Both conditions must hold. For example, accountId 5 while the last viewed account is 7
        // starts nothing.
        if (currentActivity instanceof MailActivity && isStartActivity(accountId)) {
            LogUtils.i("PsdInvalid->ReLoginHelper", "actionMain:activity start. ");
            context.startActivity(intent);
        }
    }

    private static long getLastViewAccountId() {
        MailAppProvider provider = MailAppProvider.getInstance();
        if (provider == null) {
            LogUtils.w("PsdInvalid->ReLoginHelper", "getLastViewAccountId->MailAppProvider is null.");
            // -1 stands for "no known account", the same value parseAccountId returns on failure.
            return -1;
        }
        String lastAccountUri = provider.getLastViewedAccount();
        long currentAccountId = parseAccountId(lastAccountUri);
        return currentAccountId;
    }

    private static long parseAccountId(String lastAccountUri) {
        // Stays -1 unless a numeric id is parsed.
        long accountId = -1;
        if (TextUtils.isEmpty(lastAccountUri)) {
            LogUtils.w("PsdInvalid->ReLoginHelper", "parseAccountId: lastAccountUri is null.");
            return accountId;
        }
        try {
            LogUtils.i("PsdInvalid->ReLoginHelper", "parseAccountId-> " + lastAccountUri);
            // The id is taken from the last path segment, so a URI ending in "/12" gives the
            // string "12".
            String accountIdStr = Uri.parse(lastAccountUri).getLastPathSegment();
            // A missing or non-numeric segment makes parseLong throw, and the catch below leaves
            // the result at -1.
            accountId = Long.parseLong(accountIdStr);
        } catch (Exception ex) {
            LogUtils.w("PsdInvalid->ReLoginHelper", "parseAccountId->ex:" + ex.getMessage());
        }

        return accountId;
    }

    private static boolean isStartActivity(long accountId) {
        long currentId = getLastViewAccountId();
        LogUtils.i("PsdInvalid->ReLoginHelper", "isStartActivity: accountId: " + accountId + " currentId: "
            + currentId);
        return accountId == currentId;
    }


    public static Account buildAccount(Context context, Long accountId) {
        // Null when no stored account has this id; callers then get null.
        Account account = Account.restoreAccountWithId(context, accountId);
        if (account == null) {
            LogUtils.w("PsdInvalid->ReLoginHelper", "buildAccount->" + "account is null.");
            return null;
        }

        // The fetched receive and send HostAuth objects are written back onto the account, so the
        // returned object carries both.
        HostAuth recvAuth = account.getOrCreateHostAuthRecv(context);
        HostAuth sendAuth = account.getOrCreateHostAuthSend(context);
        account.mHostAuthRecv = recvAuth;
        account.mHostAuthSend = sendAuth;

        return account;
    }

    public static Intent getInboxIntent(Context context, long accountId) {
        LogUtils.i("PsdInvalid->ReLoginHelper", "getInboxIntent->accountId: " + accountId);

        final ContentResolver contentResolver = context.getContentResolver();
        // The account is read through the UI-side provider URI, which yields the providers Account
        // type rather than the emailcommon one used in buildAccount.
        final Uri accountUri = EmailProvider.uiUri("uiaccount", accountId);

        final Cursor accountCursor = contentResolver.query(accountUri, UIProvider.ACCOUNTS_PROJECTION,
            null, null, null);
        if (accountCursor == null) {
            LogUtils.e("PsdInvalid->ReLoginHelper", "Null account cursor for mAccountId %d", accountId);
            return null;
        }

        // Stays null when the cursor has no row, which makes createViewFolderIntent return null.
        com.android.email.providers.Account account = null;
        try {
            if (accountCursor.moveToFirst()) {
                account = new com.android.email.providers.Account(accountCursor);
            }
        } finally {
            // Closed in finally so the cursor is released even if building the Account throws.
            accountCursor.close();
        }
        // Null when the account has no inbox mailbox, and then no intent is built.
        Mailbox mailbox = Mailbox.restoreMailboxOfType(context, accountId, Mailbox.TYPE_INBOX);
        if (mailbox == null) {
            LogUtils.e("PsdInvalid->ReLoginHelper", "unable to restore mailbox");
            return null;
        }

        // The folder URI is derived from the inbox mailbox id through Folder.combinedUriString.
        Uri uiFolderUri = Uri.parse(Folder.combinedUriString(mailbox.mId));
        Intent intent = createViewFolderIntent(context, uiFolderUri, account);
        if (intent == null) {
            return null;
        }
        intent.putExtra("relogin.account_id", accountId);
        intent.putExtra("relogin_tag", true);

        return intent;
    }

    private static Intent createViewFolderIntent(Context context, Uri folderUri,
        com.android.email.providers.Account account) {
        // Either input being null yields null after a wtf log.
        if (folderUri == null || account == null) {
            LogUtils.wtf("PsdInvalid->ReLoginHelper", "Utils.createViewFolderIntent(%s,%s): Bad input",
                folderUri, account);
            return null;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK with CLEAR_TASK wipes any existing task for the activity before starting it,
        // and TASK_ON_HOME places the new task over the home screen, so Back from it returns home.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
            | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        final ComponentName cn = new ComponentName(context, WelcomeActivity.class);
        intent.setComponent(cn);

        // Account and folder URI travel under the keys "account" and "folderUri".
        intent.putExtra("account", account);
        intent.putExtra("folderUri", folderUri);
        return intent;
    }
}
