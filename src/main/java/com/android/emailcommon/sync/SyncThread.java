/*
 * Provides the base for worker threads that sync one mailbox. The mailbox constructor loads the
 * mailbox, its account, the receive-side HostAuth and the matching platform account. run() lowers
 * the thread priority, records the mailbox's starting traffic bytes, and holds a wifi lock around
 * the subclass's execute(). In finally it releases the lock, tells the ProtocolService the thread
 * is done when the context is one, and logs the bytes used since start. Subclasses supply alarm,
 * reset and execute, and they share work through a request queue that addRequest keeps free of
 * duplicates. ValidationResult carries the outcome of validating an account.
 */
package com.android.emailcommon.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.PowerManager;

import com.amazon.pim.logging.Logging;
import com.android.email.service.SocketBasedSyncThread;
import com.android.email.util.EmailGamsAccountUtils;
import com.android.emailcommon.EmailLogging;
import com.android.emailcommon.TrafficFlags;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.email.Request;
import com.android.emailcommon.service.PowerHandler;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base class for mailbox sync threads.
 */
public abstract class SyncThread extends Thread implements Runnable {

    public static final String POWER_HANDLER_TAG = "Sync";
    public static final String METRICS_TAG = "SyncMetrics";

    // time library
    public static final int SECONDS = 1000;
    /**
     * Units are milliseconds: MINUTES is 60000, HOURS 3600000 and DAYS 86400000, which still fits
     * in an int.
     */
    public static final int MINUTES = SECONDS * 60;
    public static final int HOURS = MINUTES * 60;
    public static final int DAYS = HOURS * 24;

    /**
     * 20000 ms to connect and 25000 ms per read, in the same millisecond units.
     */
    public static final int SOCKET_CONNECT_TIMEOUT = 20*SECONDS;
    public static final int SOCKET_READ_TIMEOUT = 25*SECONDS;
    public static final int INITIAL_TEXT_LOAD_WIFI = 200000;
    public static final int INITIAL_TEXT_LOAD_WAN = 20000;
    public static final int MAX_TEXT_LOAD = 500*1024;

    public Context mContext;
    public String TAG = "SyncThread";
    public ContentResolver mResolver;
    public Account mAccount;
    public Mailbox mMailbox;
    public HostAuth mHostAuth;

    // Indicates whether this thread needs to stop once its current work is done
    protected volatile boolean mStop = false;
    /**
     * Set in run() to the thread actually executing the sync; volatile so other threads read the
     * current value.
     */
    protected volatile Thread mThread;
    protected long mAccountId;
    protected String mMailboxName;
    protected long mMailboxId;
    /**
     * Platform account found from mAccount; isAccountSyncable checks the auto-sync setting on it.
     */
    protected android.accounts.Account mAmAccount;

    // Requests
    protected LinkedBlockingQueue<Request> mRequestQueue = new LinkedBlockingQueue<Request>();

    // The reason this SyncThread was started
    public volatile int mSyncReason = 0;

    // Generic change count
    public int mChangeCount = 0;

    // Lock object handed out to synchronize sync work
    protected final Object mSynchronizer = new Object();

    /**
     * Traffic byte total captured at the start of run(); it is the baseline for the two-argument
     * logMailboxBytes.
     */
    private long mStartBytes;

    // We only support one connection per thread
    protected SocketBasedSyncThread.Connection mConnection;

    /**
     * Stays null unless the context passed to the mailbox constructor is a ProtocolService.
     */
    protected ProtocolService mProtocolService;

    /**
     * Sets only the context; mResolver, mMailbox, mAccount, mHostAuth and the cached ids stay
     * unset until setMailbox or a subclass fills them.
     */
    public SyncThread(Context _context, String _tag) {
        mContext = _context;
    }

    public SyncThread(Context _context, Mailbox _mailbox, int _reason) {
        mContext = _context;
        mSyncReason = _reason;
        mResolver = _context.getContentResolver();
        // setMailbox needs mContext, so mContext must be assigned first; it also loads mAccount,
        // which the next line loads again from the passed mailbox's account key before caching its
        // id.
        setMailbox(_mailbox);
        mAccount = Account.restoreAccountWithId(_context, _mailbox.mAccountKey);
        mAccountId = mAccount.mId;

        if (_context instanceof ProtocolService) {
            mProtocolService = (ProtocolService)_context;
        }
        // Use EmailGamsAccountUtils to find the GAMS Account
        mAmAccount = EmailGamsAccountUtils.findGAMSAccount(mContext, mAccount);
        // Uses the account's receive HostAuth key, not the send one.
        mHostAuth = HostAuth.restoreHostAuthWithId(_context, mAccount.mHostAuthKeyRecv);
    }

    /**
     * Does nothing here; subclasses can override it to react to a wakeup.
     */
    public void wakeup() {
    }

    /**
     * Reloads the mailbox by id so the cached fields reflect stored values; if the reload returns
     * null, it falls back to the object passed in. Then it caches the id and display name and
     * reloads the account from the mailbox's account key.
     */
    public void setMailbox(Mailbox _mailbox) {
        Mailbox m = Mailbox.restoreMailboxWithId(mContext, _mailbox.mId);
        if (m != null) {
            _mailbox = m;
        }
        mMailbox = _mailbox;
        mMailboxId = _mailbox.mId;
        mMailboxName = _mailbox.mDisplayName;
        mAccount = Account.restoreAccountWithId(mContext, _mailbox.mAccountKey);
    }

    /**
     * Overrides Thread.getId, so callers get the mailbox id rather than the thread's id.
     */
    public long getId() {
        return mMailboxId;
    }

    public boolean isStopped() {
        return mStop;
    }

    public Object getSynchronizer() {
        return mSynchronizer;
    }

    /**
     * Reads the auto-sync flag for the platform account under the email provider authority.
     */
    protected boolean isAccountSyncable() {
        return ContentResolver.getSyncAutomatically(mAmAccount, "com.android.email.provider");
    }

    protected void setConnection(SocketBasedSyncThread.Connection _conn) {
        mConnection = _conn;
    }

    protected boolean isBackgroundSync() {
        return isBackgroundSync(mSyncReason);
    }

    /**
     * Every reason other than the three listed counts as background. For example, the default
     * mSyncReason of 0 gives true, and 10 gives false. The decision is also logged with the
     * mailbox name.
     */
    protected boolean isBackgroundSync(int reason) {
        // Reasons 9, 11 and 10 are foreground (user initiated) syncs
        boolean backgroundSync = (reason != 9 &&
                    reason != 11 &&
                    reason != 10);
        Logging.error(TAG, "Sync for ", EmailLogging.mailboxName(mContext, mMailbox), ": ", backgroundSync ? "BACKGROUND" : "FOREGROUND", ", reason:" + reason);
        return backgroundSync;
    }

    /**
     * Example: 22 is returned as 22, and 5 becomes 34.
     */
    protected int getSendErrorCode(int dstatus) {
        // Pass through the known status codes; map everything else to 34
        return (dstatus == 0 ||
                dstatus == 22 ||
                dstatus == 32)
                ? dstatus : 34;
    }

    /**
     * Checks for an active network once. If one exists it returns true at once. If not, it blocks
     * the caller for 5 seconds, ignores any interruption, and returns false.
     */
    public boolean hasConnectivity() {
        ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int tries = 0; tries < 1; tries++) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                try {
                    Thread.sleep(5*1000);
                } catch (InterruptedException e) {
                    // Shutdown?
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized, so the contains check and the offer cannot interleave with other synchronized
     * queue calls. A request equal to one already queued is dropped. The queue is created without
     * a capacity bound, so offer does not fail for being full.
     */
    public synchronized void addRequest(Request req) {
        if (!mRequestQueue.contains(req)) {
            mRequestQueue.offer(req);
        }
    }

    public synchronized void removeRequest(Request req) {
        mRequestQueue.remove(req);
    }

    public synchronized boolean hasPendingRequests() {
        return !mRequestQueue.isEmpty();
    }

    public synchronized void clearRequests() {
        mRequestQueue.clear();
    }

    /**
     * run() calls execute() while the wifi lock is held; the other two are left to each subclass.
     */
    public abstract boolean alarm();
    public abstract void reset(int reason);
    public abstract void execute();

    /**
     * TAG is built from the mMailbox field and the account ids, using -1 when either is missing,
     * while the thread name uses the mailbox argument. With a debugger attached, the name shows
     * the mailbox and account display names. It renames the current thread, so call it from the
     * sync thread itself.
     */
    protected void setThreadNameAndTag(String prefix, Mailbox mailbox) {
        TAG = EmailLogging.mailboxName(mContext, (mMailbox == null ? -1: mMailbox.mId), (mAccount != null ? mAccount.mId: -1));
        if (Debug.isDebuggerConnected() && (mailbox != null) && (mAccount != null)) {
            Thread.currentThread().setName(
                    mailbox.mDisplayName + " [" + mAccount.mDisplayName + "]" + (prefix == null ? "" : prefix));
        } else {
            Thread.currentThread().setName(TAG + (prefix == null ? "" : prefix));
        }
    }

    protected void setThreadNameAndTag(String msg) {
        this.setThreadNameAndTag(msg, mMailbox);
    }

    /**
     * Returns the traffic bytes counted under the sync tag of the given mailbox.
     *
     * @param mailbox the mailbox, may be null
     */
    protected long getMailboxBytes(Mailbox mailbox) {
        // A null mailbox gives 0. Otherwise the count is the sum for the mailbox's sync traffic
        // tag, which can be -1 when TrafficData fails.
        long mailboxBytes;
        if (mailbox == null) {
            mailboxBytes = 0L;
        } else {
            final int tag = TrafficFlags.getSyncFlags(mContext, mailbox);
            mailboxBytes = TrafficData.forTag(mContext, tag);
        }
        return mailboxBytes;
    }

    /**
     * True while the screen is on.
     */
    public boolean shouldUseWaitClose() {
        PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * Logs the bytes used since startBytes and returns the current total, so the caller can pass
     * it back as the next baseline. Example: with startBytes 1000 and a current total of 4000, it
     * logs 3000 bytes and returns 4000. A null mailbox logs a warning and returns 0.
     */
    protected long logMailboxBytes(final String message, final Mailbox mailbox, final long startBytes) {
        final long mailboxBytes;
        if (mailbox == null) {
            Logging.warn(METRICS_TAG, new String[] { message + " for null Mailbox." });
            mailboxBytes = 0L;
        } else {
            mailboxBytes = getMailboxBytes(mailbox);
            Logging.log(
                    METRICS_TAG,
                    new String[] { message + " for "
                            + EmailLogging.mailboxName(mContext, mailbox.mId, mailbox.mAccountKey)
                            + ": " + (mailboxBytes - startBytes) + " bytes"
                    });
        }
        return mailboxBytes;
    }

    protected long logMailboxBytes(final String message, final Mailbox mailbox) {
        return logMailboxBytes(message, mailbox, mStartBytes);
    }

    /**
     * The finally block releases the wifi lock, notifies the service and logs the closing byte
     * count even when execute() throws. mStartBytes is taken before execute(), so the closing log
     * covers the whole run.
     */
    public void run() {
        try {
            mThread = Thread.currentThread();

            // Generic syncs can be low priority
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Say we've started
            mStartBytes = getMailboxBytes(mMailbox);

            // Hold a wifi lock while syncing
            PowerHandler.getInstance(mContext, TAG).acquireWifiLock(mMailboxId);

            // Run the sync
            execute();
        } finally {
            // Say we're done
            PowerHandler.getInstance(mContext, TAG).releaseWifiLock(mMailboxId);
            if (mProtocolService != null) {
                mProtocolService.done(this);
            }

            // Measures against mStartBytes taken at the start of run().
            logMailboxBytes("Closing", mMailbox);
        }
    }

    /**
     * Class that returns results from validating/creating account acceptable to the account type
     * being validated.
     */
    public static class ValidationResult {
        /**
         * Values for the failure field; EXCEPTION is set only by the exception constructor.
         */
        static final int NO_FAILURE = 0;
        static final int CONNECTION_FAILURE = 1;
        static final int VALIDATION_FAILURE = 2;
        static final int EXCEPTION = 3;
        /**
         * Shared success instance with no reason and no exception.
         */
        static final ValidationResult succeeded = new ValidationResult(true, NO_FAILURE, null);
        boolean success;
        int failure = NO_FAILURE;
        String reason = null;
        Exception exception = null;
        /**
         * Leaves failure at NO_FAILURE even when success is false.
         */
        ValidationResult(final boolean success) {
            this.success = success;
        }
        ValidationResult(final boolean success, final int failure,
                final String reason) {
            this.success = success;
            this.failure = failure;
            this.reason = reason;
        }
        ValidationResult(final Exception e) {
            this.success = false;
            this.failure = EXCEPTION;
            this.exception = e;
        }

        public boolean isSuccess() { return success; }
        public String getReason() { return reason; }
        public int getFailure() { return failure; }
        public Exception getException() { return exception; }
    }
}
