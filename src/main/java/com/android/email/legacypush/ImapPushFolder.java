package com.android.email.legacypush;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.Email;
import com.android.email.EmailConnectivityManager;
import com.android.email.GroupMessagingListener;
import com.android.email.SecurityPolicy;
import com.android.email.ServiceLogger;
import com.android.email.mail.Store;
import com.android.email.service.MailService;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailLog;

import java.io.PrintWriter;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class that manages IDLE for a given mailbox.
 */
public class ImapPushFolder {
    // Mailbox id for which the push is running for.
    long mMailboxId;
    // Account id to which this mailbox belongs.
    long mAccountId;
    // The remote folder object through which messages are listened to.
    Folder mRemoteFolder;
    // Thread on which the idle is running.
    Thread mIdleThreadId;

    // Idle state of the folder monitor:
    //   0 - initial, 1 - started, 2 - idling, 3 - stopped, 4 - failed, 5 - reset.
    AtomicInteger mStatus = new AtomicInteger(0);
    // Incoming message callback to store the stats.
    private ImapPushMessageCallback mIdleCallback;
    // Reason why the push is in failed or pending state. Used in the log/case.
    String mFailureString = "na";
    // Counter to keep track of the retires performed for establishing connection.
    int mRetryCount = 0;
    // Connection timeout counter.
    int mConnTimeout = 0;
    // Number of final tagged responses received while idling.
    int mResetCount = 0;
    // Start time
    long mStartedTime;

    private final Context mContext = Email.getEmailContext();
    protected final GroupMessagingListener mListeners = new GroupMessagingListener();

    private ImapPushStatistics mStats = new ImapPushStatistics();

    /**
     * The callback and this folder share one statistics object, so the counts printed by
     * dumpStatus are the ones the callback records.
     */
    public ImapPushFolder(long accountId, Mailbox folder) {
        mAccountId = accountId;
        mMailboxId = folder.mId;
        mIdleCallback = new ImapPushMessageCallback(Email.getEmailContext(), accountId, folder.mId, mStats);
    }

    /**
     * Create a remote store for the given account id and start a thread that idles on its inbox.
     * @return 0 when successfully started. -1 otherwise.
     */
    public int start() {
        // Status is set to started before any check, so a failure below moves it straight to
        // failed (4), and startPush sees 1 while setup runs.
        mStatus.set(1);

        Account account = Account.restoreAccountWithId(mContext, mAccountId);
        if (account == null) {
            EmailLog.e("ImapPushFolder", "IDLE  account is NULL");
            mStatus.set(4);
            return -1;
        }

        // The folder idled on is the account's mailbox of type 0, looked up again here rather than
        // the mailbox given to the constructor. Its display name selects the remote folder.
        final Mailbox folder = Mailbox.restoreMailboxOfType(mContext, mAccountId, Mailbox.TYPE_INBOX);
        if (folder == null) {
            EmailLog.e("ImapPushFolder", "IDLE  mailbox is NULL");
            mStatus.set(4);
            return -1;
        }

        try {
            EmailLog.d("IDLE ", "Open the remote folder and create the remote folder if necessary");
            final Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);
            mRemoteFolder = remoteStore.getFolder(folder.mDisplayName, true);
            if (!mRemoteFolder.exists()) {
                logIdle("Remote folder does not exist");
                mFailureString = "Remote folder does not exist";
                mStatus.set(4);
                mListeners.folderPushStatus(folder, new MessagingException(61), 100);
                return -1;
            }
        } catch (MessagingException me) {
            me.printStackTrace();
            mStatus.set(4);
            mFailureString = me.getMessage();
            mListeners.folderPushStatus(folder, me, 100);
            return -1;
        }

        // The thread name carries account id, mailbox id and folder name, so the logs and dumps
        // can tell the threads apart.
        mIdleThreadId = new Thread("tImapIdle_" + mAccountId + "_" + mMailboxId + "_"
                + folder.mDisplayName) {

            @Override
            public void run() {
                // retries for creating a connection, this is to handle any instability of the connection.
                int retry = 3;
                // At most 3 attempts, ending early once stopped. The counter is restored to 3
                // after each completed idle and after a reset, and a read timeout adds one back,
                // so only failed attempts in a row use it up.
                while (mStatus.get() != 3 && retry-- > 0) {
                    try {
                        // A break here still runs the finally block: the status passes through 1
                        // and the thread sleeps 6 s before it exits as failed.
                        if (!EmailConnectivityManager.canConnect(mContext)) {
                            logIdle("No connectivity, stopping the idle thread");
                            mFailureString = "No connectivity, stopping the idle thread";
                            mStatus.set(4);
                            break;
                        }

                        // Open the remote folder.
                        EmailLog.d("IDLE ", "Open the remote folder.");
                        mRemoteFolder.open(Folder.OpenMode.READ_ONLY, null);

                        // Check if there are messages to be synced. We cannot be idling on
                        // a folder with messages to sync as we will not be notified of
                        // pending messages.
                        if (folder.mSyncKey != null
                                && !folder.mSyncKey.equalsIgnoreCase(mRemoteFolder
                                        .getSmartSyncValues())) {
                            // A null sync key skips this comparison.
                            logIdle("New mail received, start the sync");
                            // The policy is checked before each sync request and before each idle
                            // round. Setting 3 directly ends the loop without going through
                            // stop().
                            if (checkITPolicy_AllowPOPIMAP(account)) {
                                logIdle("AllowPOPIMAP security policy enabled, stopping idle thread");
                                mStatus.set(3);
                                break;
                            }
                            MailService.actionSyncOneAccount(Email.getApplication(), mAccountId);
                        }
                        // A sync is also requested when the open returned neither UIDNEXT nor
                        // HIGHESTMODSEQ.
                        if (TextUtils.isEmpty(mRemoteFolder.getUidNext())
                                && TextUtils.isEmpty(mRemoteFolder.getHighestModSeq())) {
                            logIdle("New mail received, start the sync");
                            if (checkITPolicy_AllowPOPIMAP(account)) {
                                logIdle("AllowPOPIMAP security policy enabled, stopping idle thread");
                                mStatus.set(3);
                                break;
                            }
                            MailService.actionSyncOneAccount(Email.getApplication(), mAccountId);
                        }

                        // Start IDLE'ing.
                        mListeners.folderPushStatus(folder, new MessagingException(26), 100);
                        // Idle again as long as a reset was requested.
                        do {
                            if (checkITPolicy_AllowPOPIMAP(account)) {
                                logIdle("AllowPOPIMAP security policy enabled, stopping idle thread");
                                mStatus.set(3);
                                break;
                            }

                            logIdle("re/starting push with conn" + mRemoteFolder.dumpConnectionStats());
                            // Status 2 is set just before blocking. pushStatus reports -3 only for
                            // 2 and 5.
                            mStatus.set(2);
                            // Blocks until the server's final tagged response. reset() sets 5 and
                            // calls stopIdling, so the do-while idles again. stop() sets 3, so the
                            // loop ends.
                            mRemoteFolder.startIdling(mIdleCallback);
                            logIdle("Got final tagged response!");
                            mResetCount++;
                            // Restoring the budget after every completed idle keeps a long-running
                            // push from running out of attempts.
                            retry = 3;
                        } while (mStatus.get() == 5);

                        mFailureString = "Got final tagged response";
                    } catch (MessagingException e) {
                        e.printStackTrace();
                        // Type 24 leaves the retry loop, but the finally block still sleeps once
                        // before the thread marks itself failed.
                        if (e.getExceptionType() == 24) {
                            logIdle("IDLE not supported");
                            mFailureString = "IDLE not supported!";
                            // Exit out of the loop and terminate the idle thread.
                            break;
                        }
                        if (e.getExceptionType() == 85) {
                            logIdle("Ignoring connection readtimeout exception alone");
                            // Ignore ReadTimeoutExceptions and hence do a retry.
                            mConnTimeout++;
                            // The extra one cancels the decrement in the while condition, so read
                            // timeouts never use up attempts. They are counted only in
                            // mConnTimeout.
                            retry = retry + 1;

                        }
                        mFailureString = e.getMessage();
                        logIdle("Start failed/push interrupted - MsgEx got " + e.getMessage()
                                + " mRetryCount - " + mRetryCount);
                    } catch (Exception e) {
                        logIdle("StartIdling failed - Ex got " + e.getMessage() + " mRetryCount - "
                                + mRetryCount);
                        e.printStackTrace();
                        mFailureString = e.getMessage();
                    } finally {
                        // Runs after every attempt, including the break paths. Unless stopped, the
                        // status returns to 1 and the next attempt waits 6000 ms.
                        mRetryCount++;
                        int curStatus = mStatus.get();
                        if (curStatus != 3) {
                            mStatus.set(1);
                        }
                        // Uses the status saved before it was overwritten with 1, so an attempt
                        // ended by a reset gets the full 3 attempts again.
                        if (curStatus == 5) {
                            retry = 3;
                        }
                        if (curStatus != 3) {
                            try {
                                Thread.sleep(6000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                // Reset start time before logging
                mStartedTime = 0;
                logIdle(dumpStatus("thread exited"));

                // Any exit that did not come from stop() is recorded as failed, which reset() and
                // startPush treat as restartable.
                if (mStatus.get() != 3) {
                    mStatus.set(4);
                }
                // Close the connection since this thread will be restarted after sometime.
                close(true);
                mListeners.folderPushStatus(folder, new MessagingException(26), 100);
            }};
        // Set before the thread starts, so upTime in a dump taken while the thread runs counts
        // from here.
        mStartedTime = System.currentTimeMillis();
        mIdleThreadId.start();
        logIdle("thread started threadName=" + (mIdleThreadId != null ? mIdleThreadId.getName(): "na")
                + " threadId="+ (mIdleThreadId != null ? mIdleThreadId.getId(): "na"));
        return 0;
    }

    /**
     * Interrupts the current IDLE so that it gets restarted. Restarts the folder if it has failed
     * or is still in reset state.
     */
    public void reset() {
        // A stopped folder stays stopped. Only startPush brings it back.
        if (mStatus.get() == 3) {
            logIdle("Reset skipped");
            return;
        } else if (mStatus.get() == 4 || mStatus.get() == 5) {
            logIdle("Restarting idle since failed or still in reset state");
            // From 4, stop() only sets 3. From 5, it also closes the connection. start() then runs
            // on the caller's thread, including the remote open.
            stop();
            try {
                // Give some time for the other thread to notice the stop.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The result is ignored. A failed start leaves status 4, so the next reset tries
            // again.
            start();
            return;
        }

        // Set before stopIdling so the idle thread finds 5 when startIdling returns and idles
        // again instead of exiting. The status stays 5 even if the calls below fail, so the next
        // reset restarts the folder.
        mStatus.set(5);
        if (mRemoteFolder == null) {
            logIdle("reset | Fail. mRemoteFolder itself is null");
            return;
        }
        try {
            mRemoteFolder.stopIdling();
            logIdle("Reset initiated.");
            return;
        } catch (Exception e) {
            logIdle("Resetting IDLE failed");
            e.printStackTrace();
        }
    }

    /**
     * Stops the idle in the mentioned folder. This is a no-op if the folder is not being idled.
     */
    public void stop() {
        int curStatus = mStatus.get();
        // 3 is set first and unconditionally, so the idle loop and its finally block see the stop
        // whichever branch follows.
        mStatus.set(3);
        if (curStatus == 3 || curStatus == 4) {
            logIdle("already Stopped or Failed");
            return;
        } else if (curStatus == 5) {
            logIdle("Fail :( Already in reset state. Hence, closing the connection");
            close(true);
            return;
        }

        if (mRemoteFolder == null) {
            logIdle("stop | Fail. mRemoteFolder itself is null");
            return;
        }
        try {
            // Ends the blocking IDLE. The idle thread then leaves its loop and closes the
            // connection itself.
            mRemoteFolder.stopIdling();
            logIdle("Stop initiated.");
            return;
        } catch (Exception e) {
            logIdle("Stopping IDLE failed");
            e.printStackTrace();
        }
    }

    /**
     * Closes the connection of the remote folder.
     * @param force Passed on to the remote folder when closing it.
     */
    public void close(boolean force) {
        if (mRemoteFolder == null) {
            logIdle("close | Fail. mRemoteFolder itself is null");
            return;
        }
        try {
            logIdle("close connection - " + mRemoteFolder.dumpConnectionStats());
            // The first argument is always false here. Only force comes from the caller.
            mRemoteFolder.close(false, force);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the push status of the mailbox.
     * @return -3 when idling or in reset state, -1 otherwise.
     */
    public int pushStatus() {
        int remoteFolderStatus = mStatus.get();
        if (remoteFolderStatus == 2 || remoteFolderStatus == 5) {
            return -3;
        }
        return -1;
    }

    public int getStatus() {
        return mStatus.get();
    }

    public void setStatus(int status) {
        mStatus.set(status);
    }

    public String logIdle(String msg) {
        String logMsg = "accId=" + mAccountId + " mId=" + mMailboxId + " " + msg;
        EmailLog.d("ImapPushFolder", logMsg);
        ServiceLogger.logImapIdle(logMsg);
        return logMsg;
    }

    public String dumpStatus(String msg) {
        String logMsg = msg;

        int curStatus = mStatus.get();
        // The raw status is used as an index, so every value passed to setStatus needs an entry in
        // IDLE_STATUS_STRING.
        logMsg += " idleStatus=" + ImapPushState.IDLE_STATUS_STRING[curStatus] + " retryCount=" + mRetryCount
                + " connTimeoutCount=" + mConnTimeout + " resetCount=" + mResetCount
                + "\n InvokedExists=" + mStats.mInvokedExists + " InvExpunge=" + mStats.mInvokedExpunge
                + " InvFetch=" + mStats.mInvokedFetch
                + " upTime=" + (System.currentTimeMillis() - mStartedTime)
                + " threadName=" + (mIdleThreadId != null ? mIdleThreadId.getName(): "na")
                + " threadId=" + (mIdleThreadId != null ? mIdleThreadId.getId(): "na");

        // When not idling, the counters are dropped and only msg, the ids and the failure reason
        // are returned.
        if (curStatus != 2 && mFailureString != null) {
            logMsg = " accId=" + mAccountId + " mId=" + mMailboxId + "  Failure Reason=" + mFailureString;
            logMsg = msg + logMsg;
        }

        return logMsg;
    }

    public void dumpStatus(PrintWriter pw, String msg) {
        pw.println(dumpStatus(msg));
    }


    /**
     * True when the AllowPOPIMAP policy is set, which makes the idle loop stop.
     */
    private boolean checkITPolicy_AllowPOPIMAP(final Account account) {
        if (SecurityPolicy.getInstance(mContext).IsAllowPOPIMAPEmailSetted())
            return true;
        return false;
    }
}
