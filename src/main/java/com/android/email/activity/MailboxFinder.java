package com.android.email.activity;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Finds an account's inbox (or another mailbox type) for a list that has no mailbox yet, off the main thread, and tells the callback on the
 * main thread: found, missing, held for security, or the account gone. A search of an account can be cancelled;
 * its callback then hears nothing.
 */
public final class MailboxFinder {

    public interface Callback {
        void onMailboxFound(long accountId, long mailboxId);

        void onMailboxMissing(long accountId);

        void onSecurityRequired(long accountId);

        void onFinderError();
    }

    private static final Set<Long> sRunning = new HashSet<>();
    private static final Map<Long, Long> sLookupAccounts = new HashMap<>();
    private static long sNextLookupId;

    private final Context mContext;
    private final long mAccountId;
    private final int mMailboxType;
    private final Callback mCallback;

    /** A finder of the account's mailbox of the type, which startLookup starts. */
    public MailboxFinder(Context context, long accountId, int mailboxType, Callback callback) {
        mContext = context;
        mAccountId = accountId;
        mMailboxType = mailboxType;
        mCallback = callback;
    }

    public void startLookup() {
        find(mContext, mAccountId, mMailboxType, mCallback);
    }

    /** The lookup still running tells its callback nothing. */
    public void cancel() {
        cancel(mAccountId);
    }

    public static void find(Context context, final long accountId, final Callback callback) {
        find(context, accountId, Mailbox.TYPE_INBOX, callback);
    }

    private static void find(Context context, final long accountId, final int mailboxType,
            final Callback callback) {
        final Context appContext = context.getApplicationContext();
        final long lookupId;
        synchronized (sRunning) {
            lookupId = ++sNextLookupId;
            sRunning.add(lookupId);
            sLookupAccounts.put(lookupId, accountId);
        }
        Utility.runAsync(() -> {
            Account account = Account.restoreAccountWithId(appContext, accountId);
            final long inbox = account == null ? Mailbox.NO_MAILBOX
                    : Mailbox.findMailboxOfType(appContext, accountId, mailboxType);
            final boolean onHold = account != null && (account.mFlags & Account.FLAGS_SECURITY_HOLD) != 0;
            final boolean found = account != null;
            Utility.runOnMainThread(() -> {
                synchronized (sRunning) {
                    sLookupAccounts.remove(lookupId);
                    if (!sRunning.remove(lookupId)) {
                        return;
                    }
                }
                if (!found) {
                    callback.onFinderError();
                } else if (onHold) {
                    callback.onSecurityRequired(accountId);
                } else if (inbox == Mailbox.NO_MAILBOX) {
                    callback.onMailboxMissing(accountId);
                } else {
                    callback.onMailboxFound(accountId, inbox);
                }
            });
        });
    }

    /** The account's search still running tells its callback nothing. */
    public static void cancel(long accountId) {
        synchronized (sRunning) {
            for (Map.Entry<Long, Long> e : sLookupAccounts.entrySet()) {
                if (e.getValue() == accountId) {
                    sRunning.remove(e.getKey());
                }
            }
            sLookupAccounts.values().removeIf(id -> id == accountId);
        }
    }
}
