/*
 * Keeps one ImapPushFolder per mailbox id in a concurrent map and sends start, reset, stop, dump
 * and status queries to it. startPush reuses a folder whose status is 1 or 2; otherwise it stops
 * and replaces it, inserting the new object before starting it. After a successful start it
 * re-arms the idle alarm from the account's sync schedule. stopPush removes the entry before
 * stopping it, so a later startPush builds a fresh object.
 */
package com.android.email.legacypush;

import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.GroupMessagingListener;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.SyncScheduler;

import java.io.PrintWriter;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Legacy push implementation based on IMAP IDLE.
 */
public class ImapPushImpl implements ILegacyPushInterface {
    /** The singleton push interface. */
    private static ImapPushImpl sInstance = null;

    /** Use the global listeners */
    private final GroupMessagingListener mListeners = new GroupMessagingListener();

    /** Map of mailbox push objects that are currently idle. */
    private ConcurrentHashMap<Long, ImapPushFolder> mIdleFolderHash;

    public ImapPushImpl() {
        mIdleFolderHash = new ConcurrentHashMap<Long, ImapPushFolder>();
    }

    /**
     * Synchronized, so concurrent first calls still create only one shared instance.
     */
    public static synchronized ImapPushImpl getInstance() {
        if (sInstance == null) {
            sInstance = new ImapPushImpl();
        }
        return sInstance;
    }

    @Override
    public void startPush(long accountId, Mailbox folder) {
        ImapPushFolder idleFolder = mIdleFolderHash.get(folder.mId);
        if (idleFolder != null) {
            int status = idleFolder.getStatus();
            // Status 1 (started) or 2 (idling) means the existing folder is live and is left
            // alone. Any other status, such as 4 after a failed start, goes through stopPush,
            // which removes the map entry first.
            if (status == 2 || status == 1) {
                EmailLog.e("ImapPushImpl", "IDLE Folder is already being idled [accId/mbId -"
                        + accountId + "/" + folder.mId + ", and its state is " + status);
                return;
            } else {
                EmailLog.e("ImapPushImpl", "IDLE Folder is already being idled [accId/mbId -"
                        + accountId + "/" + folder.mId
                        + "]. Hence stopping it! idle status - " + status);
                stopPush(folder);
            }
        }

        final Account account = Account.restoreAccountWithId(Email.getEmailContext(), accountId);
        // Returns before anything is put in the map, so no entry exists for this mailbox
        // afterwards.
        if (account == null) {
            EmailLog.e("ImapPushImpl", "IDLE FATAL: Account is null");
            return;
        }

        // To prevent race conditions, create the object, set the state, then insert into the hash
        idleFolder = new ImapPushFolder(accountId, folder);
        // The status is set before the put, so a concurrent startPush that finds this entry sees
        // it as started and returns instead of starting a second thread.
        idleFolder.setStatus(1);
        mIdleFolderHash.put(folder.mId, idleFolder);

        int ret = idleFolder.start();
        // On failure, start has set the status to 4 and the entry stays in the map, so a later
        // resetPush calls reset(), which stops and restarts it.
        if (ret == -1) {
            EmailLog.e("ImapPushImpl", "IDLE IDLE failed to start for folder " + folder.mId
                    + " and will be retried while reset-ting!");
        } else {
            //update the Alarm setting for Idle
            ImapPushAlarm.reset();
            // Uses the second element of the pair returned for the account's schedule data as the
            // next alarm.
            ImapPushAlarm.setAlarm(accountId,
                    SyncScheduler.getIsPeakAndNextAlarm(account.getSyncScheduleData()).second);
            EmailLog.d("ImapPushImpl", "IDLE IDLE started for folder " + folder.mId
                    + " successfully by thread ");
        }
    }

    @Override
    public void resetPush() {
        boolean foundOne = false;
        // Reset of a failed or resetting folder sleeps 3 seconds and then restarts it, so this
        // loop can block for that long per folder.
        for (Long thisFolderId : mIdleFolderHash.keySet()) {
            ImapPushFolder idleFolder = mIdleFolderHash.get(thisFolderId);
            if (idleFolder != null) {
                idleFolder.reset();
                foundOne = true;
            }
        }
        // The alarm is reset only when the map held at least one folder.
        if (foundOne) {
            //reset the Alarm setting for next Idle period.
            ImapPushAlarm.reset();
        }
    }

    @Override
    public void stopPush(Mailbox folder) {
        // Listeners are still told of the failure, with exception type 61 and a null folder.
        if (folder == null) {
            EmailLog.e("ImapPushImpl", "IDLE FATAL: folder is null");
            mListeners.folderPushStatus(folder,
                    new MessagingException(61), 0);
            return;
        }
        EmailLog.d("ImapPushImpl", "IDLE stopPush | FolderHash - " + mIdleFolderHash
                + " mbId - " + folder.mId);
        // Removing before stopping means the map no longer holds this folder even if stop fails.
        ImapPushFolder idleFolder = mIdleFolderHash.remove(folder.mId);
        if (idleFolder != null) {
            idleFolder.stop();
            return;
        }

        EmailLog.e("ImapPushImpl",
                "IDLE stopPush | No match found for mbId - " + folder.mId);
        // No match found.
        mListeners.folderPushStatus(folder,
                new MessagingException(61), 0);
    }

    @Override
    public void dumpPushStats(PrintWriter pw) {
        StringBuffer s = new StringBuffer();
        s.append("\n\nIMAP Idle Statistics:");
        s.append( "\n idleResetTimer=1740000");
        pw.println(s.toString());

        for (Long thisFolderId : mIdleFolderHash.keySet()) {
            ImapPushFolder idleFolder = mIdleFolderHash.get(thisFolderId);
            if (idleFolder != null) {
                idleFolder.dumpStatus(pw, "");
            }
        }
        pw.println(ImapPushAlarm.dumpRunningAlarms());
    }

    @Override
    public int getMailboxPushState(long mailboxId) {
        EmailLog.e("ImapPushImpl", "getMailboxPushState");
        ImapPushFolder idleFolder = mIdleFolderHash.get(mailboxId);
        // An unknown mailbox gives -1, the same as a folder that is neither idling nor resetting.
        return (idleFolder == null) ? -1 : idleFolder.pushStatus();
    }


}
