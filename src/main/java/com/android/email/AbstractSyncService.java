/*
 * Base for services that sync one mailbox on their own thread. The constructor takes the mailbox's
 * id and server id, and loads the owning account through the mailbox's account key. Work arrives
 * through a request deque: a sync-starting PartRequest goes to the front and every other request
 * goes to the back. Subclasses supply startSync, stopSync, doSync and validate. runValidation
 * builds a subclass by reflection and returns its validate result, or null if the class can't be
 * instantiated.
 */
package com.android.email;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.utility.LogUtils;
import com.android.exchange.Eas;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * The base class for Services that sync Email data
 *
 */
public abstract class AbstractSyncService implements Runnable {

    protected int retryLimit = 3;

    // The tag used for logging
    public String mLogTag = "AbstractSyncService";
    public Context mContext;
    // The Account we're operating on
    public Account mAccount;
    // The mailbox ID we're operating on
    protected long mMailboxId;
    // The server id of the mailbox we're operating on
    protected String mServerId;
    // The mailbox we're operating on
    public Mailbox mMailbox;
    /**
     * Volatile so that a stop flag set from another thread is seen by the sync thread that polls
     * isStopped.
     */
    protected volatile boolean mStop = false;
    public int mStatus;
    // Lock object returned by getLock()
    protected final Object mSynchronizer = new Object();
    protected volatile Thread mThread;
    public volatile int mState;

    protected volatile long mLastSyncTime = 0L;
    // Requests that are pending
    protected LinkedBlockingDeque<Request> mRequestQueue =
            new LinkedBlockingDeque<Request>();
    protected volatile long mLastRequestTime = 0L;
    protected volatile boolean mRunning = true;

    /**
     * The mailbox must be non-null. mAccount is null when no account row matches
     * mailbox.mAccountKey, and getAccountId then reports -1.
     */
    public AbstractSyncService(Context context, Mailbox mailbox) {
        mContext = context;
        mMailbox = mailbox;
        mMailboxId = mailbox.mId;
        mServerId = mailbox.mServerId;
        mAccount = Account.restoreAccountWithId(context, mailbox.mAccountKey);
    }

    /**
     * A simple base class for sync service validation results
     */
    static public class ValidationResult {
    }

    /**
     * Add a Request to the request queue. A PartRequest that initiates a sync goes to the
     * head of the queue, every other request to the tail
     * @param request the Request to be added
     */
    public void addRequest(Request request) {
        // A sync-starting part request jumps the queue so it is handled before older work. The
        // deque is unbounded, so offerFirst and offerLast both succeed.
        if (request instanceof PartRequest && ((PartRequest)request).mInitiateSync) {
            mRequestQueue.offerFirst(request);
        } else {
            mRequestQueue.offerLast(request);
        }
    }

    public void clearRequests() {
        mRequestQueue.clear();
    }

    public void logDebug(final String tag, final String msg) {
        // Eas.DEBUG only adds a direct Log.d line. LogUtils still gets the message, so with debug
        // on the message can appear twice.
        if (Eas.DEBUG) {
            Log.d(tag, msg);
        }
        LogUtils.debugIfEnabled(tag, msg);
    }

    public void logInfo(final String msg) {
        LogUtils.infoIfEnabled(mLogTag, msg);
    }

    public long getAccountId() {
        // Returns -1 when the constructor found no account or the String constructor was used.
        return null != mAccount ? mAccount.mId : -1L;
    }

    /**
     * Hands out the shared monitor so outside callers can synchronize on the same object as the
     * service.
     */
    public Object getLock() {
        return mSynchronizer;
    }

    public boolean isNetworkConnected() {
        final NetworkInfo networkInfo = ((ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean hasPendingRequests() {
        return !mRequestQueue.isEmpty();
    }

    public boolean isMailboxValid() {
        // True only when a mailbox is held and its type is exactly 68.
        return null != mMailbox && mMailbox.mType == 68;
    }

    public boolean isStopped() {
        return mStop;
    }

    abstract public void startSync();

    abstract public void stopSync();

    abstract public boolean doSync();

    public void logWarning(final String tag, final String msg) {
        LogUtils.warnIfEnabled(tag, msg);
    }

    public void logWithValue(final String fmt, final int value) {
        // Concatenates with no separator: fmt "count=" and value 5 log as "count=5".
        logStrings(fmt + value);
    }

    public void logWithValues(final String fmt, final int val1, final String val2) {
        logStrings(fmt + val1 + val2);
    }

    public void logException(final String text, final Exception e) {
        // Stack traces go out at info level under mLogTag, not at debug level.
        logInfo(text + '\n' + Log.getStackTraceString(e));
    }

    public void logStrings(final String... strings) {
        final String msg;
        // A single string is used as is, with no StringBuilder.
        if (strings.length == 1) {
            msg = strings[0];
        } else {
            final StringBuilder sb = new StringBuilder(64);
            for (final String str : strings) {
                sb.append(str);
            }
            msg = sb.toString();
        }
        logDebug(mLogTag, msg);
    }

    abstract public Bundle validate(HostAuth hostauth, Context context,
            IEmailServiceCallback.Stub cb);

    /**
     * klass.newInstance needs an accessible no-argument constructor in the subclass. If that
     * fails, the exception is printed and null is returned instead of a Bundle.
     */
    static public Bundle runValidation(Class<? extends AbstractSyncService> klass,
            HostAuth hostAuth, Context context, IEmailServiceCallback.Stub callback) {
        try {
            AbstractSyncService svc = klass.newInstance();
            Bundle bundle = svc.validate(hostAuth, context, callback);
            return bundle;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Leaves mContext, mMailbox and mAccount null and mMailboxId at 0. Methods such as
     * isNetworkConnected need mContext assigned before they are called.
     */
    public AbstractSyncService(final String name) {
    }
}
