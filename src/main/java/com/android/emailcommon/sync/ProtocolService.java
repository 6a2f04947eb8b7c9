package com.android.emailcommon.sync;

import android.app.Service;
import android.content.Intent;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.amazon.pim.logging.Logging;
import com.android.email.Request;
import com.android.email.service.SocketBasedSyncThread;
import com.android.emailcommon.EmailLogging;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceCallback;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.PowerHandler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Provide services to a generic sync service
 */
public abstract class ProtocolService extends Service {

    // Adds all of the per-instance type of services to each sub-class
    protected static final Object sSyncLock = new Object();
    /**
     * One map shared by every ProtocolService subclass and keyed by mailbox id, so at most one
     * managed thread exists per mailbox. startSyncThread() adds entries and done() removes them.
     */
    private static final ManagedThreadMap sManagedThreads = new ManagedThreadMap();
    protected static final RemoteCallbackList<IEmailServiceCallback> sCallbackList =
        new RemoteCallbackList<IEmailServiceCallback>();
    private static final EmailServiceCallback sCallbackProxy =
        new EmailServiceCallback(sCallbackList);

    /**
     * Includes this instance's toString() so log lines from different service instances can be
     * told apart.
     */
    protected String TAG = "ProtocolService " + this;

    private static class ManagedThreadMap extends ConcurrentHashMap<Long, SyncThread> {
        private static final long serialVersionUID = 1L;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("ManagedThreads: [");
            for (SyncThread st : values()) {
                sb.append(st.mAccount.mDisplayName);
                sb.append(":");
                sb.append(st.mMailbox.mDisplayName);
                sb.append(" ");
            }
            sb.append("]");
            return sb.toString();
        }
    }

    // The subclass-specific name of the protocol service
    protected abstract String getProtocolServiceName();

    // Provide the protocol service for a given account/mailbox; subclasses must implement
    protected abstract SyncThread getSyncThreadForMailbox(Mailbox mailbox, int reason);

    /**
     * Runs execute() for each managed thread of one account. The map is read without sSyncLock, so
     * threads started or finished during run() may or may not be visited.
     */
    public abstract static class ForEachSyncingMailboxInAccount {
        private final long mAccountId;

        public ForEachSyncingMailboxInAccount(final long accountId) {
            mAccountId = accountId;
        }

        public abstract void execute(final long mailboxId);

        public void run() {
            for (SyncThread syncThread : sManagedThreads.values()) {
                if (syncThread.mAccountId == mAccountId) {
                    execute(syncThread.mMailboxId);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If an intent with the thread_id extra is passed, inform the thread that requested
        // the wakeup
        if (intent != null) {
            // -1 means the extra is absent.
            final long wakeAlarmId = intent.getLongExtra("thread_id", -1);
            if (wakeAlarmId != -1) {
                // handleAlarm runs on its own thread so onStartCommand returns without waiting for
                // it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PowerHandler.handleAlarm(wakeAlarmId);
                    }}).start();
            }
        }
        // The system will not restart this service on its own after killing it, but a null intent
        // is still handled above.
        return START_NOT_STICKY;
    }

    // The following code is for handling of mailbox sync threads
    /**
     * Determine whether a sync thread is running for a given mailbox
     * @param mailbox the mailbox
     * @return whether or not a sync thread is running
     */
    protected boolean isManagedThreadRunning(Mailbox mailbox) {
        return sManagedThreads.containsKey(mailbox.mId);
    }

    /**
     * Gets the sync thread for the mailbox, creating it if needed
     * @param mailbox the mailbox to be synced
     * @return the sync thread for the mailbox
     */
    protected SyncThread getOrCreateManagedThreadForMailbox(Mailbox mailbox) {
        // The check and the start happen under one lock, so two callers cannot start two threads
        // for the same mailbox.
        synchronized (sSyncLock) {
            if (!isManagedThreadRunning(mailbox)) {
                int reason = 4;
                SyncThread thread = getSyncThreadForMailbox(mailbox, reason);
                startSyncThread(thread);
            }
            return sManagedThreads.get(mailbox.mId);
        }
    }

    protected SyncThread resetOrCreateManagedThreadForMailbox(Mailbox m, int reason) {
        return resetOrCreateManagedThreadForMailbox(m, reason, null, null);
    }

    public SyncThread createThreadWithConnection(Mailbox m, int reason,
            SocketBasedSyncThread.Connection c) {
        return resetOrCreateManagedThreadForMailbox(m, reason, null, c);
    }

    protected SyncThread resetOrCreateManagedThreadForMailbox(Mailbox m, int reason, Request req) {
        return resetOrCreateManagedThreadForMailbox(m, reason, req, null);
    }

    /**
     * Gets the sync thread for the mailbox, creating it and assigning the Connection if needed
     * @param mailbox the mailbox
     * @param reason a description of why this Mailbox is being synced
     * @param req the request to go to the mailbox
     * @param conn the connection to go with a newly created thread
     * @return the sync thread for the mailbox
     */
    protected SyncThread resetOrCreateManagedThreadForMailbox(Mailbox mailbox,
            int reason, Request req, SocketBasedSyncThread.Connection conn) {
        // Holding sSyncLock makes the lookup and the create-or-reset one atomic step.
        synchronized (sSyncLock) {
            SyncThread thread = getManagedThreadForMailbox(mailbox);
            // If this mailbox doesn't have a sync thread, create one
            if (thread == null) {
                thread = getSyncThreadForMailbox(mailbox, reason);
                // If we've been passed a connection already, push it in
                if (conn != null) {
                    thread.setConnection(conn);
                }
                // If we've been passed a request already, push it in
                if (req != null) {
                    thread.addRequest(req);
                }
                startSyncThread(thread);
            } else {
                // An existing thread can't be handed a connection
                if (conn != null) {
                    throw new IllegalStateException("Can't reset managed thread with Connection");
                }
                if (req != null) {
                    thread.addRequest(req);
                }
                thread.reset(reason);
            }
            return thread;
        }
    }

    /**
     * Reset any managed sync thread for the given mailbox with the given reason
     * @param mailbox the mailbox
     * @param reason the reason.
     */
    protected void resetManagedThreadForMailbox(Mailbox mailbox, int reason) {
        synchronized (sSyncLock) {
            SyncThread thread = getManagedThreadForMailbox(mailbox);
            if (thread != null) {
                thread.reset(reason);
            }
        }
    }

    /**
     * Get the syncHandler for this mailbox, if it exists
     * @param mailbox the mailbox
     * @return the syncHandler for this mailbox, if it exists
     */
    protected SyncThread getManagedThreadForMailbox(Mailbox mailbox) {
        return sManagedThreads.get(mailbox.mId);
    }

    /**
     * Get the object that we use for synchronizing the SyncThread and the ProtocolService
     * @return the convenient object
     */
    protected Object getSynchronizer() {
        // This is the lock that guards the thread map, so code holding it also blocks thread
        // creation and reset.
        return sSyncLock;
    }

    // The following code is for communication between ProtocolService subclasses and the UI app
    /**
     * Get a callback proxy through which BoundService classes call IEmailServiceCallback methods
     * @return the callback proxy
     */
    static public EmailServiceCallback callback() {
        return sCallbackProxy;
    }

    /**
     * Sync status changed for the given mailbox; inform all listeners
     * @param mailboxId the id of the mailbox whose status changed
     * @param statusCode the new status
     * @param message additional information about the status, may be null
     * @param background whether this status change is interesting to the user
     */
    static public void syncMailboxStatus(long mailboxId, int statusCode, String message,
            boolean background) {
        // Status updates are best-effort: a RemoteException is dropped and never reaches the
        // caller.
        try {
            callback().syncMailboxStatus(mailboxId, statusCode, message, background);
        } catch (RemoteException e) {
           // The app is toast
        }
    }

    static public void syncMailboxStatus(long mailboxId, int statusCode, boolean background) {
        syncMailboxStatus(mailboxId, statusCode, null, background);
    }

    static public void syncMailboxListStatus(long accountId, int statusCode) {
        try {
            callback().syncMailboxListStatus(accountId, statusCode, 0);
        } catch (RemoteException e) {
            // The app is toast
        }
    }

    /**
     * Internal method for starting a sync thread. If one is already running for this mailbox,
     * the new thread is not started
     * @param thread the thread, already created
     */
    protected void startSyncThread(SyncThread thread) {
        synchronized (sSyncLock) {
            Mailbox mailbox = thread.mMailbox;
            // First, see if there's a running thread
            SyncThread syncThread = sManagedThreads.get(mailbox.mId);
            // The passed thread is then neither started nor stored, and the one already in the map
            // stays registered.
            if (syncThread != null) {
                if (Logging.isLogging()) {
                    String mailboxName = EmailLogging.mailboxName(this, mailbox);
                    Logging.log(TAG, new String[] {"Duplicate request to start thread for ",
                            mailboxName});
                }
            } else {
                if (Logging.isLogging()) {
                    String mailboxName = EmailLogging.mailboxName(this, mailbox);
                    Logging.log(TAG, new String[] {"Starting thread for ", mailboxName});
                }
                PowerHandler ph = PowerHandler.getInstance(this, "Sync");
                // PowerHandler is handed the thread before start(); the map entry is added only
                // after start().
                ph.runAwake(thread);
                thread.start();
                // Store in the map
                sManagedThreads.put(mailbox.mId, thread);
            }
        }
    }

    public void done(SyncThread thread) {
        long mailboxId = thread.mMailboxId;
        // Removing the entry lets the next request for this mailbox create a new thread.
        synchronized (sSyncLock) {
            sManagedThreads.remove(mailboxId);
            PowerHandler ph = PowerHandler.getInstance(this, "Sync");
            ph.releaseLocks(mailboxId);
        }
        syncMailboxStatus(mailboxId, -1, thread.isBackgroundSync());
    }
}
