/*
 * Declares the push operations: start or stop push for a mailbox, reset push, dump statistics, and
 * query a mailbox's push state.
 */
package com.android.email.legacypush;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.io.PrintWriter;

public interface ILegacyPushInterface {

    public void startPush(long accountId, Mailbox folder);

    public void resetPush();

    public void stopPush(Mailbox folder);

    public void dumpPushStats(PrintWriter pw);

    public int getMailboxPushState(long mailboxId);

}
