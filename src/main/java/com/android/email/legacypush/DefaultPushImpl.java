/*
 * Implements ILegacyPushInterface with a lazily created, process-wide singleton in which every
 * push operation does nothing but log an error that push is not enabled. Callers get no push
 * behaviour, and mailbox state queries report -1.
 */
package com.android.email.legacypush;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailLog;

import java.io.PrintWriter;

public class DefaultPushImpl implements ILegacyPushInterface {

    private static DefaultPushImpl sInstance = null;

    /**
     * The method is synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static DefaultPushImpl getInstance() {
        if (sInstance == null) {
            sInstance = new DefaultPushImpl();
        }
        return sInstance;
    }

    public void startPush(long accountId, Mailbox folder) {
        EmailLog.e("DefaultPushImpl", "PUSH is not enabled");
    }

    public void resetPush() {
        EmailLog.e("DefaultPushImpl", "PUSH is not enabled");
    }

    public void stopPush(Mailbox folder) {
        EmailLog.e("DefaultPushImpl", "PUSH is not enabled");
    }

    public void dumpPushStats(PrintWriter pw) {
        EmailLog.e("DefaultPushImpl", "PUSH is not enabled");
    }

    public int getMailboxPushState(long mailboxId) {
        EmailLog.e("DefaultPushImpl", "PUSH is not enabled");
        // -1 is the only state this implementation ever reports.
        return -1;
    }

}
