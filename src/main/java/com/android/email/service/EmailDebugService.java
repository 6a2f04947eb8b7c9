/*
 * Background service that prints a diagnostic report of the email app when the system asks it to
 * dump. The report covers device build properties, sync and process state, and every account with
 * its send and receive server settings and one chosen mailbox. It goes on to pending message
 * updates and deletes, protocol and statistics tables, logs, and drafts in accounts with drafts
 * sync. The service cannot be bound, and onStartCommand only decides whether it is restarted after
 * a crash, based on whether a non-'##snc##' account exists. The static dump helpers each open
 * their own cursors and close them in finally blocks, so they can be called with any Context and
 * writer.
 */
package com.android.email.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.SystemProperties;

import com.android.email.Controller;
import com.android.email.EmailAccountStats;
import com.android.email.EmailUtility;
import com.android.email.ServiceLogger;
import com.android.email.adapter.ProtocolAdapter;
import com.android.email.syncnconnect.utils.SncServerSettingsUtils;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.Log;
import com.android.emailcommon.utility.Utility;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Date;

public class EmailDebugService extends Service {

    /**
     * Wall-clock time at which this instance was constructed, printed as edsStartTime so a report
     * shows how long the service has been alive.
     */
    private long mStartTime;

    public EmailDebugService() {
        mStartTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate() {
        Log.v("EmailDebugService", "created");
        // ServiceLogger is set up when the service is created, ahead of the critical-log stats and
        // log that dump later prints from it.
        ServiceLogger.initServiceLogger();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("EmailDebugService", "Started");

        // Reads a long from the first account row whose display name is not '##snc##', falling
        // back to 0L when no row matches. For example, an install holding only a '##snc##' account
        // gets 0L and starts as not sticky.
        long numAccounts = Utility.getFirstRowLong(getApplicationContext(),
                Account.CONTENT_URI, EmailContent.ID_PROJECTION,
                "displayName is not '##snc##'", null, null, 0, 0L);
        Log.d("EmailDebugService", "started as a "
                + (numAccounts > 0L ? "sticky" : "not sticky") + " service ");
        // Return "sticky" if we have accounts, so our service gets restarted
        // if the process crashes
        return numAccounts > 0L ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is only started and dumped.
        return null;
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        Log.v("EmailDebugService", "dump started");
        writer.println("EmailDebugService");
        // Each header value comes from a system property, with "Unknown" printed when the property
        // is unset.
        writer.println("Model      :" + SystemProperties.get("ro.product.model", "Unknown"));
        writer.println("Build      :" + SystemProperties.get("ro.build.PDA", "Unknown"));
        writer.println("ChangeList :" + SystemProperties.get("ro.build.changelist", "Unknown"));

        // This is the global auto-sync switch; when it is false, accounts do not sync
        // automatically, which a report can explain.
        writer.println("\nmasterSyncStatus=" + ContentResolver.getMasterSyncAutomatically());
        writer.println("emailPId=" + android.os.Process.myPid());
        // Comparing edsStartTime with curTime gives the service's uptime at dump time.
        writer.println("edsStartTime=" + new Date(mStartTime));
        writer.println("curTime=" + new Date(System.currentTimeMillis()));
        // All sections share one try block, so an exception in any section skips every later
        // section, including the END marker. Its stack trace goes to standard error, not into the
        // dump.
        try {
            dumpAllAccountInfo(this, writer);
            writer.println();
            dumpPendingMessages(this, writer);
            ProtocolAdapter.dumpAccountInfoTable(writer);
            // Server-settings status is dumped only when both the carrier flag and the feature
            // flag are set.
            if (Utility.IS_CARRIER_VZW && EmailFeature.isSncEnabled()) {
                SncServerSettingsUtils.dumpStatus(this, writer);
            }
            EmailAccountStats.dumpStats(writer);

            MailService.dumpStatus(writer);
            ServiceLogger.CriticalLogStats.dumpStats(writer);
            writer.println();

            ServiceLogger.dumpLog(writer);
            dumpDraftsMessage(this, writer);
            writer.println(com.android.email.MessagingController.getInstance(this, Controller.getInstance()).dumpStatus());
            writer.println("\n END: DUMP OF EmailDebugService \n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("EmailDebugService", "dump finished");
    }

    @Override
    public void onDestroy() {
        Log.v("EmailDebugService", "destroyed");
        super.onDestroy();
    }

    /**
     * Walks every account id from the provider and reloads each full Account. For each one it
     * prints the account, its send HostAuth, its receive HostAuth, then a mailbox count and the
     * dump of one chosen mailbox. Any exception ends the walk with a single Exception line, and
     * the cursor is still closed in finally.
     */
    public static void dumpAllAccountInfo(Context context, PrintWriter writer) {
        writer.println("\nDUMP ALL THE EMAIL ACCOUNTS:");
        Cursor c = context.getContentResolver().query(Account.CONTENT_URI,
                Account.ID_PROJECTION, null, null, null);
        try {
            if (c != null) {
                // Rewinds to before the first row so moveToNext starts at row 0.
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    // An id from the query can still fail to restore; that case prints " null
                    // account" and the walk continues with the next id.
                    Account account = Account.restoreAccountWithId(context, id);
                    if (account != null) {
                        writer.println(account.dumpAccountInfo());
                        // Send settings are printed before receive settings, each from its own key
                        // on the account.
                        HostAuth hostAuth = HostAuth.restoreHostAuthWithId(context,
                                account.mHostAuthKeySend);
                        writer.println(account.dumpHostAuthInfo(hostAuth));
                        hostAuth = HostAuth.restoreHostAuthWithId(context,
                                account.mHostAuthKeyRecv);
                        writer.println(account.dumpHostAuthInfo(hostAuth));
                        Mailbox[] mailboxes = Mailbox.restoreMailboxesWithAccoutId(context,
                                account.mId);
                        if (mailboxes != null) {
                            writer.println(" Mailbox information for the account: "
                                    + account.mEmailAddress);
                            writer.println(" Total Mailboxes: " + mailboxes.length);
                            Mailbox accountMailbox;
                            // The dumped mailbox depends on the protocol: EAS accounts dump their
                            // type-68 mailbox and others their inbox. Only that one mailbox is
                            // dumped even when Total Mailboxes is larger.
                            if (account.isEasAccount(context)) {
                                // EAS account mailbox type
                                accountMailbox = Mailbox.restoreMailboxOfType(context, account.mId,
                                        68);
                            } else {
                                // Inbox type
                                accountMailbox = Mailbox.restoreMailboxOfType(context, account.mId,
                                        Mailbox.TYPE_INBOX);
                            }
                            if (accountMailbox != null) {
                                writer.println(accountMailbox.dump());
                            } else {
                                writer.println(" null account mailbox");
                            }
                        } else {
                            writer.println(" there are no mailboxes for account "
                                    + account.mEmailAddress);
                        }
                    } else {
                        writer.println(" null account");
                    }
                }
            }
        } catch (Exception e) {
            writer.println("Exception: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Updates come first, then deletes, each followed by a blank line.
     */
    public static void dumpPendingMessages(Context context, PrintWriter writer) {
        dumpPendingUpdatedMessage(context, writer);
        writer.println();
        dumpPendingDeletedMessage(context, writer);
        writer.println();
    }

    /**
     * Prints each row of the deleted-messages table as one line of eleven labelled values, read by
     * column index 0 to 10 from ID_MESSAGE_UPDATES_PROJECTION, so the labels rely on that
     * projection's column order. A null cursor prints the "no pending" line, while an empty cursor
     * prints only the header.
     */
    public static void dumpPendingDeletedMessage(Context context, PrintWriter writer) {
        writer.println(" Pending Message Deletes Information:");
        final Cursor deletes = context.getContentResolver().query(
                EmailContent.Message.DELETED_CONTENT_URI,
                EmailContent.Message.ID_MESSAGE_UPDATES_PROJECTION, null, null, null);
        if (deletes == null) {
            writer.println(" no pending deleted messages found");
        } else {
            try {
                while (deletes.moveToNext()) {
                    String accId = " accId=" + deletes.getLong(0);
                    String msgId = " msgId=" + deletes.getLong(1);
                    String box = " mailboxKey=" + deletes.getLong(2);
                    String flags = " flags=" + deletes.getLong(3);
                    String serverId = " serverId=" + deletes.getLong(4);
                    String serverTimeStamp = " serverTimeStamp=" + deletes.getLong(5);
                    String fav = " fav=" + deletes.getLong(6);
                    String read = " read=" + deletes.getLong(7);
                    String moved = " moved=" + deletes.getLong(8);
                    String replied = " reply=" + deletes.getLong(9);
                    String forwarded = " fwded=" + deletes.getLong(10);
                    writer.println(accId + msgId + box + flags + serverId + serverTimeStamp + fav
                            + read + moved + replied + forwarded);
                }
            } catch (Exception e) {
                writer.println("Exception: " + e);
            } finally {
                deletes.close();
            }
        }
    }

    /**
     * Uses the same row format as the deletes dump, read from the updated-messages table through
     * the same projection and index order.
     */
    public static void dumpPendingUpdatedMessage(Context context, PrintWriter writer) {
        writer.println(" Pending Message Updates Information:");
        final Cursor updates = context.getContentResolver().query(
                EmailContent.Message.UPDATED_CONTENT_URI,
                EmailContent.Message.ID_MESSAGE_UPDATES_PROJECTION, null, null, null);
        if (updates == null) {
            writer.println(" no pending updates messages found");
        } else {
            try {

                while (updates.moveToNext()) {
                    String accId = " accId=" + updates.getLong(0);
                    String msgId = " msgId=" + updates.getLong(1);
                    String box = " mailboxKey=" + updates.getLong(2);
                    String flags = " flags=" + updates.getLong(3);
                    String serverId = " serverId=" + updates.getLong(4);
                    String serverTimeStamp = " serverTimeStamp=" + updates.getLong(5);
                    String fav = " fav=" + updates.getLong(6);
                    String read = " read=" + updates.getLong(7);
                    String moved = " moved=" + updates.getLong(8);
                    String replied = " reply=" + updates.getLong(9);
                    String forwarded = " fwded=" + updates.getLong(10);
                    writer.println(accId + msgId + box + flags + serverId + serverTimeStamp + fav
                            + read + moved + replied + forwarded);
                }
            } catch (Exception e) {
                writer.println("Exception: " + e);
            } finally {
                updates.close();
            }
        }
    }

    /**
     * For each account with drafts sync enabled, finds every mailbox of drafts type and prints one
     * line per message in it. Each line holds the account, message id, mailbox key, server id and
     * dirty value.
     */
    public static void dumpDraftsMessage(Context context, PrintWriter writer) {
        writer.println();
        writer.println("IMAP Drafts Message Information:");
        final Cursor c = context.getContentResolver().query(Account.CONTENT_URI,
                Account.ID_PROJECTION, null, null, null);
        try {
            if (c != null) {
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    // The drafts sync check comes before restoring the account, so accounts
                    // without it cause no further queries.
                    if (EmailUtility.isDraftsSyncEnabled(context, id)) {
                        Account account = Account.restoreAccountWithId(context, id);
                        if (account != null) {
                            Mailbox[] mailboxes = Mailbox.restoreMailboxesWithAccoutId(
                                    context, account.mId);
                            if (mailboxes != null) {
                                for (Mailbox mbx : mailboxes) {
                                    // Drafts mailbox type
                                    if (mbx.mType == Mailbox.TYPE_DRAFTS) {
                                        // Messages are selected by mailbox key, bound as a string
                                        // argument built from the mailbox id.
                                        final Cursor drafts = context.getContentResolver().query(
                                                EmailContent.Message.CONTENT_URI,
                                                EmailContent.Message.DRAFTS_SYNC_PROJECTION,
                                                "mailboxKey=?",
                                                new String[] {
                                                    "" + mbx.mId
                                                }, null);
                                        try {
                                            if (drafts != null) {
                                                drafts.moveToPosition(-1);
                                                while (drafts.moveToNext()) {
                                                    StringBuilder sb = new StringBuilder();
                                                    // Indexes 2, 0, 3, 1 and 4 map to the printed labels
                                                    // in that order, so these positions must match
                                                    // DRAFTS_SYNC_PROJECTION whenever that projection
                                                    // changes.
                                                    sb.append(" accId=" + drafts.getLong(2));
                                                    sb.append(" msgId=" + drafts.getLong(0));
                                                    sb.append(" mailboxKey=" + drafts.getLong(3));
                                                    sb.append(" serverId=" + drafts.getLong(1));
                                                    sb.append(" dirty=" + drafts.getLong(4));
                                                    writer.println(sb.toString());
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A failure while reading one drafts mailbox is
                                            // written out, and the loop moves on to the next
                                            // mailbox. A failure outside this block ends the whole
                                            // drafts dump.
                                            writer.println("Exception: " + e);
                                        } finally {
                                            if (drafts != null) {
                                                drafts.close();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            writer.println("Exception: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
