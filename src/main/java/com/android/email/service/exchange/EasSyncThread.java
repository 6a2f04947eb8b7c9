package com.android.email.service.exchange;

import android.content.Context;

import com.amazon.pim.logging.Logging;
import com.android.email.Request;
import com.android.emailcommon.network.http.HttpConnection;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.sync.SyncThread;
import com.android.exchange.Eas;
import com.android.exchange.EasResponse;
import com.android.exchange.eas.EasSyncBase;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;

/**
 * The Exchange sync thread of the Samsung engine ({@link EasProtocolService}), written from its callers.
 * Its commands go over the program's own Exchange transport: the account's {@link HttpConnection}
 * (the request url, login, protocol version and policy key headers) and {@link EasResponse}; their
 * WBXML is the program's adapter.Serializer and Parser. A mail mailbox's sync is the program's Sync command
 * ({@link EasSyncBase#sync}, round after round until the server has sent all); the requests queued on the thread (meeting responses, attachments, ...) run
 * after it, each sending its own command through {@link #sendHttpClientPost}.
 */
public class EasSyncThread extends SyncThread {
    private static final String WBXML_CONTENT_TYPE = "application/vnd.ms-sync.wbxml";
    private static final long COMMAND_TIMEOUT = 30 * SECONDS;

    /** The account's protocol version as a number (0 before it is known). */
    public double mProtocolVersionDouble;

    private HttpConnection mHttpConnection;

    public EasSyncThread(Context context, Mailbox mailbox, int reason) {
        super(context, mailbox, reason);
        TAG = "EasSyncThread";
        setProtocolVersion(mAccount.mProtocolVersion);
    }

    /** A thread of an account that syncs no mailbox, such as the account check. */
    protected EasSyncThread(Context context, String tag) {
        super(context, tag);
        TAG = tag;
        mResolver = context.getContentResolver();
    }

    /** The program's own user agent, as the engine's Settings command names the device's software. */
    public static final String USER_AGENT = "Android/" + android.os.Build.VERSION.RELEASE + "-EAS-2.0";

    /** The device's id on the Exchange server (Device.getDeviceId). */
    public String mDeviceId;

    /** A thread that checks a server's settings before any account is saved (the engine's ValidationService). */
    protected EasSyncThread(Context context, HostAuth hostAuth) {
        this(context, "ValidationService");
        mHostAuth = hostAuth;
    }

    /**
     * The connection to the server of these settings; an account not yet given gets an unsaved one (sent with no
     * policy key).
     */
    public void setConnectionParameters(Context context, HostAuth hostAuth) {
        mContext = context;
        mHostAuth = hostAuth;
        if (mAccount == null) {
            mAccount = new Account();
        }
        synchronized (this) {
            mHttpConnection = null;
        }
    }

    /** Sends OPTIONS: the versions and commands the server speaks come in its headers. */
    public EasResponse sendHttpClientOptions() throws IOException, CertificateException {
        HttpConnection connection = getHttpConnection();
        HttpURLConnection request = connection.options();
        if (request == null) {
            throw new IOException("OPTIONS: no connection to the server");
        }
        return new EasResponse(connection.execute(request));
    }

    /**
     * Picks the newest protocol version that both the server (its MS-ASProtocolVersions header) and this program
     * speak; none is a MessagingException.
     */
    public static void setupProtocolVersion(EasSyncThread svc, org.apache.http.Header versionsHeader)
            throws com.android.emailcommon.mail.MessagingException {
        String[] offered = versionsHeader.getValue().split(",");
        for (String supported : new String[] {"14.1", "14.0"}) {
            for (String version : offered) {
                if (supported.equals(version.trim())) {
                    if (svc.mAccount != null) {
                        svc.mAccount.mProtocolVersion = supported;
                    }
                    svc.setProtocolVersion(supported);
                    return;
                }
            }
        }
        throw new com.android.emailcommon.mail.MessagingException(
                "No protocol version spoken by both: " + versionsHeader.getValue());
    }

    /**
     * A 451 answer names the server the account belongs on (X-MS-Location): the settings and this thread's
     * connection move there; false when the answer names none.
     */
    public boolean getValidateRedirect(EasResponse resp, HostAuth hostAuth) {
        org.apache.http.Header location = resp.getHeader("X-MS-Location");
        String host = location == null ? null : android.net.Uri.parse(location.getValue()).getHost();
        if (host == null) {
            return false;
        }
        hostAuth.mAddress = host;
        synchronized (this) {
            mHttpConnection = null;
        }
        return true;
    }

    /**
     * A thread for the account's own commands (settings, item fetches, meeting responses), not
     * started: null when the account or its server settings are gone.
     */
    public static EasSyncThread setupServiceForAccount(Context context, Account account) {
        if (account == null) {
            return null;
        }
        HostAuth hostAuth = account.getOrCreateHostAuthRecv(context);
        if (hostAuth == null || hostAuth.mAddress == null) {
            return null;
        }
        EasSyncThread svc = new EasSyncThread(context, "EasSyncThread");
        svc.mAccount = account;
        svc.mAccountId = account.mId;
        svc.mHostAuth = hostAuth;
        svc.setProtocolVersion(account.mProtocolVersion);
        return svc;
    }

    private void setProtocolVersion(String version) {
        mProtocolVersionDouble = version == null ? 0 : Eas.getProtocolVersionDouble(version);
        if (mHttpConnection != null && version != null) {
            mHttpConnection.setProtocolVersion(version);
        }
    }

    private synchronized HttpConnection getHttpConnection() {
        if (mHttpConnection == null) {
            HostAuth hostAuth = mHostAuth != null ? mHostAuth : mAccount.getOrCreateHostAuthRecv(mContext);
            mHttpConnection = new HttpConnection(mAccount, hostAuth);
            if (mAccount.mProtocolVersion != null) {
                mHttpConnection.setProtocolVersion(mAccount.mProtocolVersion);
            }
        }
        return mHttpConnection;
    }

    /** Sends a command with the account's policy key. */
    public EasResponse sendHttpClientPost(String cmd, byte[] bytes) throws IOException {
        return sendHttpClientPost(cmd, bytes, true);
    }

    /**
     * Sends a command (its WBXML body) to the account's server and hands back the answer, which the
     * caller closes; withPolicyKey sends the account's policy key (0 before provisioning).
     */
    public EasResponse sendHttpClientPost(String cmd, byte[] bytes, boolean withPolicyKey)
            throws IOException {
        HttpConnection connection = getHttpConnection();
        try {
            HttpURLConnection request = connection.post(connection.buildCommandUrl(cmd), bytes,
                    WBXML_CONTENT_TYPE, COMMAND_TIMEOUT, withPolicyKey);
            if (request == null) {
                throw new IOException(cmd + ": no connection to the server");
            }
            return new EasResponse(connection.execute(request));
        } catch (CertificateException e) {
            throw new IOException(e);
        }
    }

    /** The pushed mailboxes this account thread syncs after its own, each with its reason. */
    private final java.util.LinkedHashMap<Long, Integer> mSyncRequests = new java.util.LinkedHashMap<>();

    /** Asks the account thread to sync a pushed mailbox when it runs next (reset wakes it). */
    public void addSyncRequest(Mailbox mailbox, int reason) {
        synchronized (mSyncRequests) {
            mSyncRequests.put(mailbox.mId, reason);
        }
    }

    /** A command that hangs is stopped. */
    @Override
    public boolean alarm() {
        HttpConnection connection = mHttpConnection;
        if (connection != null) {
            connection.stop(1);
        }
        return true;
    }

    @Override
    public void reset(int reason) {
        mSyncReason = reason;
        alarm();
    }

    @Override
    public void execute() {
        if (mStop) {
            return;
        }
        // Mail mailboxes (types below 64); the contacts and calendar folders have the engine's own adapters.
        if (mMailbox != null && mAccount != null && mMailbox.mType < 64) {
            int result = new EasSyncBase(mContext, mAccount, mMailbox).sync();
            Logging.log(TAG, "Sync of mailbox ", mMailboxId, " ended: ", result);
        }
        java.util.List<Long> mailboxIds;
        synchronized (mSyncRequests) {
            mailboxIds = new java.util.ArrayList<>(mSyncRequests.keySet());
            mSyncRequests.clear();
        }
        for (long mailboxId : mailboxIds) {
            Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
            if (!mStop && mailbox != null && mAccount != null && mailbox.mType < 64) {
                Logging.log(TAG, "Sync of pushed mailbox ", mailboxId, " ended: ",
                        new EasSyncBase(mContext, mAccount, mailbox).sync());
            }
        }
        Request req;
        while (!mStop && (req = mRequestQueue.poll()) != null) {
            try {
                req.execute(this);
            } catch (IOException e) {
                Logging.exception(TAG, e, "Request failed");
            }
        }
    }
}
