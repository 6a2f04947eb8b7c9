/*
 * Keeps the user on a waiting screen until an account's inbox exists, then opens EmailActivity at
 * the requested message, mailbox or account. actionWaitingForSyncMessage passes the ids as intent
 * extras, and onCreate starts a MailboxFinder for the inbox. The finder callback opens the target
 * when found, shows a security notice and quits when security is required, and on an error or a
 * missing mailbox drops the ids and runs resolveAccount. resolveAccount picks an account with
 * resolveAccountId, then either opens it at once or starts a new finder. mInboxFinder is shared
 * state: it is non-null while a lookup runs, and stopInboxLookup cancels it before a replacement
 * and on destroy.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettings;
import com.android.email.activity.setup.AccountSetupBasics;
import com.android.email.provider.EASPolicyController;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

public class WaitingForSyncMessage extends Activity{
    /**
     * Extra keys shared by actionWaitingForSyncMessage and onCreate.
     */
    private static final String ACCOUNT_ID_PARAM = "ACCOUNT_ID";
    private static final String ACCOUNT_UUID_PARAM = "ACCOUNT_UUID";
    private static final String MAILBOX_ID_PARAM = "MAILBOX_ID";
    private static final String MESSAGE_ID_PARAM = "MESSAGE_ID";
    /**
     * Non-null only while a lookup is pending; every callback clears it through cleanUp, and the
     * options menu depends on it.
     */
    private MailboxFinder mInboxFinder;
    private long mAccountId;
    private long mMailboxId;
    private long mMessageId;
    private String mAccountUuid;
    private final MailboxFinder.Callback mMailboxFinderCallback =
            new MailboxFinder.Callback() {

                // Only drops the reference; unlike stopInboxLookup it does not call cancel.
                private void cleanUp() {
                    mInboxFinder = null;
                }

                @Override
                public void onFinderError() {
                    cleanUp();
                    // Forget the requested ids and resolve an account again
                    mAccountId = -1;
                    mMailboxId = -1;
                    mMessageId = -1;
                    mAccountUuid = null;
                    // This either opens account setup, opens an account directly, or starts a
                    // fresh finder that reports back to this same callback.
                    resolveAccount();
                }

                @Override
                public void onMailboxMissing(long accountId) {
                    // Treat a missing mailbox like a missing account.
                    onFinderError();
                }

                @Override
                public void onSecurityRequired(long accountId) {
                    cleanUp();
                    // The target is not opened here; the notice is shown and this screen closes.
                    ActivityHelper.showSecurityHoldNotice(
                            WaitingForSyncMessage.this, accountId);
                    // Quit for the moment
                    WaitingForSyncMessage.this.finish();
                }

                @Override
                public void onMailboxFound(long accountId, long mailboxId) {
                    cleanUp();
                    // Opens the target using the stored fields, not the ids passed to this
                    // callback.
                    startEmailActivity();
                }
            };

    /**
     * Start this activity for the given account, mailbox and message.
     */
    public static void actionWaitingForSyncMessage(Activity fromActivity,
            long nAccountId, long nMailboxId, long nMessageId,
            String sAccountUuid) {
        Intent i = new Intent(fromActivity, WaitingForSyncMessage.class);
        i.putExtra(ACCOUNT_ID_PARAM, nAccountId);
        i.putExtra(MAILBOX_ID_PARAM, nMailboxId);
        i.putExtra(MESSAGE_ID_PARAM, nMessageId);
        i.putExtra(ACCOUNT_UUID_PARAM, sAccountUuid);
        fromActivity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.waiting_for_sync_message);
        // Use a custom action bar background on this target.
        if (Utility.testTargetCopy("P893A20")) {
            getActionBar().setBackgroundDrawable(
                    getResources().getDrawable(
                            R.drawable.header_convo_view_sender_bg_holo));
        }
        Intent i = getIntent();
        // A missing extra leaves the id at -1; a missing UUID leaves mAccountUuid null.
        mAccountId = i.getLongExtra(ACCOUNT_ID_PARAM, -1);
        mMailboxId = i.getLongExtra(MAILBOX_ID_PARAM, -1);
        mMessageId = i.getLongExtra(MESSAGE_ID_PARAM, -1);
        mAccountUuid = i.getStringExtra(ACCOUNT_UUID_PARAM);
        // Wait for the inbox of the account; the callback continues from there.
        stopInboxLookup();
        // Any earlier finder is cancelled first so that only one lookup reports to the callback.
        mInboxFinder = new MailboxFinder(WaitingForSyncMessage.this, mAccountId,
                Mailbox.TYPE_INBOX, mMailboxFinderCallback);
        mInboxFinder.startLookup();
        // Rebuilds the menu now that mInboxFinder is set, so the welcome menu is shown while
        // waiting.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Once a callback has cleared the finder, a later menu rebuild falls back to the default
        // menu.
        if (mInboxFinder == null) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.welcome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superResult;
        switch (item.getItemId()) {
            case R.id.account_settings:
                // Uses mAccountId as currently held, which resolveAccount may already have
                // replaced.
                AccountSettings.actionSettings(this, mAccountId);
                return true;
            default:
                superResult = super.onOptionsItemSelected(item);
                break;
        }
        return superResult;
    }

    private void stopInboxLookup() {
        // Does nothing when no lookup exists, so it can be called before every new lookup and
        // again in onDestroy.
        if (mInboxFinder != null) {
            mInboxFinder.cancel();
            mInboxFinder = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopInboxLookup();
        super.onDestroy();
    }

    private void startEmailActivity() {
        final Intent intent;
        // The most specific target wins: a message id other than Mailbox.NO_MAILBOX opens that
        // message, otherwise a mailbox id opens the mailbox, otherwise the account opens.
        if (mMessageId != Mailbox.NO_MAILBOX) {
            intent = EmailActivity.createOpenMessageIntent(this, mAccountId,
                    mMailboxId, mMessageId);
        } else if (mMailboxId != Mailbox.NO_MAILBOX) {
            intent = EmailActivity.createOpenMailboxIntent(this, mAccountId,
                    mMailboxId);
        } else {
            intent = EmailActivity.createOpenAccountIntent(this, mAccountId);
        }
        startActivity(intent);
        // Finishing removes the waiting screen from the back stack.
        finish();
    }

    @Override
    public void startActivity(Intent intent) {
        // setFlags replaces all flags on every intent started through this activity with
        // FORWARD_RESULT, so a result expected from this screen is delivered by the started
        // activity instead.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        super.startActivity(intent);
    }

    /**
     * Resolves the account to open. Starts account setup when there are no accounts,
     * opens the account right away when it has an inbox, otherwise waits for the inbox.
     */
    private void resolveAccount() {
        // No account in the database: let the user add one.
        int numAccount = EmailContent.count(this, Account.CONTENT_URI);
        // With no accounts at all, the new-account setup opens and this screen closes.
        if (numAccount == 0) {
            // Open the New Account Wizard
            AccountSetupBasics.actionNewAccount(this);
            finish();
        } else {
            // The resolved id may be the combined-view id or, after every fallback, still -1.
            mAccountId = resolveAccountId(this, mAccountId, mAccountUuid);

            // Open right away when the id is not a normal account or its inbox already exists;
            // otherwise wait for the inbox.
            if (!Account.isNormalAccount(mAccountId)
                    || Mailbox.findMailboxOfType(this, mAccountId,
                            Mailbox.TYPE_INBOX) != Mailbox.NO_MAILBOX) {
                startEmailActivity();
            } else {
                Log.d("Email",
                        "Mailbox.findMailboxOfType()==Mailbox.NO_MAILBOX");
                // Wait for the callback to start the activity.
                stopInboxLookup();
                // The new finder reports to the same callback, which opens the target when the
                // inbox appears.
                mInboxFinder = new MailboxFinder(WaitingForSyncMessage.this,
                        mAccountId, Mailbox.TYPE_INBOX, mMailboxFinderCallback);
                mInboxFinder.startLookup();
            }
        }
    }

    static long resolveAccountId(Context context,
            long inputAccountId,
            String inputUuid) {
        long accountId;

        // Use the account with the given UUID, if specified.
        // Otherwise use the given account id, if it is the combined view or exists.
        // Otherwise use the last used account, if it still exists.
        // Otherwise use the default account.
        // If that yields -1, show a toast and fall back to the default account.
        if (!TextUtils.isEmpty(inputUuid)) {
            // A non-empty UUID takes precedence over any id passed in.
            accountId = Account.getAccountIdFromUuid(context, inputUuid);
        } else
            if (inputAccountId != -1) {
                // The combined-view id is accepted without the database check the other ids need.
                if (inputAccountId == Account.ACCOUNT_ID_COMBINED_VIEW
                        || Account.isValidId(context, inputAccountId)) {
                    accountId = inputAccountId;
                } else {
                    accountId = -1;
                }
            } else {
                long lastUsedAccountId = Preferences.getPreferences(context).getLastUsedAccountId();
                // A stale last-used id is cleared in preferences too, so later calls go straight
                // to the default account.
                if (lastUsedAccountId != -1
                        && !Account.isValidId(context, lastUsedAccountId)) {
                    lastUsedAccountId = (long) -1;
                    Preferences.getPreferences(context).setLastUsedAccountId((long) (-1));
                }

                if (lastUsedAccountId == -1) {
                    // The default account chosen depends on whether the EAS policy allows POP/IMAP
                    // accounts.
                    accountId = Account.getDefaultAccountId(context,
                            EASPolicyController.getInstance().getAccountPolicyItemAllowPOPIMAP());
                } else {
                    accountId = lastUsedAccountId;
                }
            }
        // For example, an input id of 7 that no longer exists becomes -1 above, so a toast is
        // shown and the default account is used; that default is returned even if it is -1.
        if (accountId == -1) {
            Utility.showToast(context, R.string.toast_account_not_found);
            accountId = Account.getDefaultAccountId(context,
                    EASPolicyController.getInstance().getAccountPolicyItemAllowPOPIMAP());
        }
        return accountId;
    }
}
