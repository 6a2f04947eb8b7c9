package com.android.exchange.eas;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.emailcommon.network.http.HttpResponse;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.service.JobPingService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The push of an Exchange account: a Ping asks the server to answer when one of the account's
 * pushable mailboxes (those the server has synced: they hold a sync key) changes, or when the
 * heartbeat has passed. A changed folder gets synced (a sync request for its mailbox, as a
 * folder's refresh asks), and the account pings again; so it does after an expired heartbeat. A
 * ping that fails for a reason that passes (the network, a server error) is tried again later
 * through JobPingService. One ping runs per account, on a background thread, while the account
 * syncs by push.
 */
public class EasPing extends EasOperation {

    private static final String TAG = "EasPing";

    // Tags: Ping (code page 13)
    private static final int PING_PING = 837;
    private static final int PING_STATUS = 839;
    private static final int PING_HEARTBEAT_INTERVAL = 840;
    private static final int PING_FOLDERS = 841;
    private static final int PING_FOLDER = 842;
    private static final int PING_ID = 843;
    private static final int PING_CLASS = 844;

    // The statuses of a Ping response
    private static final int STATUS_EXPIRED = 1;
    private static final int STATUS_CHANGES_FOUND = 2;
    private static final int STATUS_HEARTBEAT_OUT_OF_BOUNDS = 5;
    private static final int STATUS_FOLDER_REFRESH_NEEDED = 7;
    private static final int STATUS_SERVER_ERROR = 8;

    /** The heartbeat (seconds) of an account that has none of its own yet. */
    private static final long DEFAULT_HEARTBEAT = 480;
    /** How long a ping that failed waits before it is tried again. */
    private static final long RETRY_DELAY_MILLIS = 5 * 60 * 1000L;

    private static final String PUSH_SELECTION = Mailbox.ACCOUNT_KEY + "=? AND "
            + Mailbox.SYNC_KEY + " IS NOT NULL AND " + Mailbox.SYNC_KEY + " NOT IN ('', '0')";

    /** The ping running for each account name (null until its first request is made). */
    private static final Map<String, EasPing> sPings = new HashMap<>();

    private final android.accounts.Account mAmAccount;
    private final List<Mailbox> mMailboxes;
    private final long mHeartbeat;

    private EasPing(Context context, Account account, android.accounts.Account amAccount,
            List<Mailbox> mailboxes) {
        super(context, account);
        mAmAccount = amAccount;
        mMailboxes = mailboxes;
        mHeartbeat = account.mPingDuration > 0 ? account.mPingDuration : DEFAULT_HEARTBEAT;
    }

    /**
     * Starts the account's push; a ping that is waiting already stops and pings again at once,
     * with the mailboxes that are pushable now (a sync may just have given one its sync key).
     */
    public static void requestPing(android.accounts.Account amAccount) {
        synchronized (sPings) {
            if (sPings.containsKey(amAccount.name)) {
                EasPing ping = sPings.get(amAccount.name);
                if (ping != null) {
                    ping.cancel();
                }
                return;
            }
        }
        reping(amAccount);
    }

    /** Starts the account's push, unless it runs already. */
    public static void reping(android.accounts.Account amAccount) {
        synchronized (sPings) {
            if (sPings.containsKey(amAccount.name)) {
                return;
            }
            sPings.put(amAccount.name, null);
        }
        EmailAsyncTask.runAsyncParallel(() -> pingWhilePush(amAccount));
    }

    private static void pingWhilePush(android.accounts.Account amAccount) {
        Context context = EmailApplication.getInstance();
        try {
            int result;
            do {
                Account account = Account.restoreAccountWithAddress(context, amAccount.name);
                if (account == null || account.mSyncInterval != Account.CHECK_INTERVAL_PUSH) {
                    return;
                }
                List<Mailbox> mailboxes = EmailContent.restoreContentsWhere(context, Mailbox.class,
                        Mailbox.CONTENT_URI, Mailbox.CONTENT_PROJECTION, PUSH_SELECTION,
                        new String[] {Long.toString(account.mId)});
                if (mailboxes.isEmpty()) {
                    return;
                }
                EasPing ping = new EasPing(context, account, amAccount, mailboxes);
                synchronized (sPings) {
                    sPings.put(amAccount.name, ping);
                }
                result = ping.performOperation();
            } while (result == STATUS_EXPIRED || result == STATUS_CHANGES_FOUND
                    || result == STATUS_HEARTBEAT_OUT_OF_BOUNDS || result == RESULT_ABORT);
            LogUtils.w(TAG, "push ended: %d", result);
            if (result == RESULT_NETWORK_PROBLEM || result == RESULT_OTHER_FAILURE
                    || result == STATUS_SERVER_ERROR) {
                JobPingService.Companion.scheduleDelayPing(amAccount, RETRY_DELAY_MILLIS);
            }
        } finally {
            synchronized (sPings) {
                sPings.remove(amAccount.name);
            }
        }
    }

    @Override
    protected String getCommand() {
        return "Ping";
    }

    @Override
    protected byte[] getRequestBody() throws IOException {
        Serializer s = new Serializer();
        s.start(PING_PING).data(PING_HEARTBEAT_INTERVAL, Long.toString(mHeartbeat))
                .start(PING_FOLDERS);
        for (Mailbox mailbox : mMailboxes) {
            s.start(PING_FOLDER).data(PING_ID, mailbox.mServerId).data(PING_CLASS, "Email").end();
        }
        s.end().end().done();
        return s.toByteArray();
    }

    /** The server answers when the heartbeat has passed, or earlier. */
    @Override
    protected long getTimeout() {
        return (mHeartbeat + 30) * 1000L;
    }

    @Override
    protected int handleResponse(HttpResponse response) throws IOException {
        PingParser parser = new PingParser(response.getInputStream());
        parser.parse();
        if (parser.status == STATUS_CHANGES_FOUND) {
            for (Mailbox mailbox : mMailboxes) {
                if (parser.changedFolders.contains(mailbox.mServerId)) {
                    ContentResolver.requestSync(mAmAccount, EmailContent.AUTHORITY,
                            Mailbox.createSyncBundle(mailbox.mId));
                }
            }
        } else if (parser.status == STATUS_HEARTBEAT_OUT_OF_BOUNDS) {
            // The server names the heartbeat it takes
            ContentValues values = new ContentValues(1);
            values.put(Account.PING_DURATION, parser.heartbeat);
            mAccount.update(mContext, values);
        } else if (parser.status == STATUS_FOLDER_REFRESH_NEEDED) {
            // The account's sync reads the folder list again
            ContentResolver.requestSync(mAmAccount, EmailContent.AUTHORITY, new Bundle());
        }
        return parser.status;
    }

    /** Reads a Ping response: its status, the changed folders and the heartbeat asked for. */
    private static final class PingParser extends Parser {
        int status;
        long heartbeat;
        final Set<String> changedFolders = new HashSet<>();

        PingParser(InputStream in) throws IOException {
            super(in);
        }

        @Override
        public boolean parse() throws IOException {
            if (nextTag(0) != PING_PING) {
                throw new IOException("not a Ping response");
            }
            while (nextTag(PING_PING) != END) {
                if (tag == PING_STATUS) {
                    status = getValueInt();
                } else if (tag == PING_HEARTBEAT_INTERVAL) {
                    heartbeat = getValueInt();
                } else if (tag == PING_FOLDERS) {
                    while (nextTag(PING_FOLDERS) != END) {
                        if (tag == PING_FOLDER) {
                            changedFolders.add(getValue());
                        } else {
                            skipTag();
                        }
                    }
                } else {
                    skipTag();
                }
            }
            return status != 0;
        }
    }
}
