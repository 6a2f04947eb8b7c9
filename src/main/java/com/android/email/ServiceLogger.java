package com.android.email;

import android.content.Context;

import com.android.email.adapter.SncAdapter;
import com.android.email.mail.StoreSynchronizer;
import com.android.email.mail.transport.DiscourseLogger;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailLog;
import com.android.emailcommon.utility.Utility;

import java.io.PrintWriter;

/**
 * Class to collect critical logs in the email framework. Keeps circular message logs for
 * Outgoing, Account Setup, Attachment Download, Legacy, SNC and IMAP operations.
 * Call dumpLog to get a dump of the log History and feature / debug status.
 */
public class ServiceLogger {

    // The following constants define maximum number of Historical entries each circular log
    private static int OUTBOX_LOG_SIZE = 12;
    /**
     * Each value is the number of entries its circular log keeps. The sync logs keep 24 and the
     * others keep 12.
     */
    private static int ACCOUNT_SETUP_LOG_SIZE = 12;
    private static int ATTACHMENT_DOWNLOAD_LOG_SIZE = 12;
    private static int LEGACY_SYNC_LOG_SIZE = 24;
    private static int LEGACY_FOLDER_OPERATION_LOG_SIZE = 12;
    private static int SNC_SYNC_LOG_SIZE = 24;
    private static int IMAP_IDLE_LOG_SIZE = 12;
    private static int IMAP_IDLE_TRANACTION_LOG_SIZE = 12;
    private static int IMAP_SMART_SEARCH_LOG_SIZE = 12;
    private static int IMAP_DRAFTS_SYNC_LOG_SIZE = 24;

    /**
     * All logs stay null until initServiceLogger runs. Each log method starts it lazily, but
     * dumpLog reads the fields directly, so it expects an earlier log call or initServiceLogger.
     */
    private static DiscourseLogger mOutboxLog = null;
    private static DiscourseLogger mAccountSetupLog = null;
    private static DiscourseLogger mAtachmentDownLoadLog = null;
    private static DiscourseLogger mLegacySyncLog = null;
    private static DiscourseLogger mLegacyFolderTxnLog = null;
    private static DiscourseLogger mSncSyncLog = null;
    private static DiscourseLogger mImapIdleLog = null;
    private static DiscourseLogger mImapIdleTxnLog = null;
    private static DiscourseLogger mImapSmartSearchLog = null;
    private static DiscourseLogger mImapDraftsSyncLog = null;

    /**
     * Creates every log in one synchronized block, so a non-null mOutboxLog means all ten logs and
     * CriticalLogStats exist. Later calls do nothing, and all logs persist for the life of the
     * process.
     */
    public static synchronized void initServiceLogger() {
        if (mOutboxLog == null) {
            mOutboxLog = new DiscourseLogger(OUTBOX_LOG_SIZE, true);
            mAccountSetupLog = new DiscourseLogger(ACCOUNT_SETUP_LOG_SIZE, true);
            mAtachmentDownLoadLog = new DiscourseLogger(ATTACHMENT_DOWNLOAD_LOG_SIZE, true);
            mLegacySyncLog = new DiscourseLogger(LEGACY_SYNC_LOG_SIZE, true);
            mLegacyFolderTxnLog = new DiscourseLogger(LEGACY_FOLDER_OPERATION_LOG_SIZE, true);
            mSncSyncLog = new DiscourseLogger(SNC_SYNC_LOG_SIZE, true);
            mImapIdleLog = new DiscourseLogger(IMAP_IDLE_LOG_SIZE, true);
            mImapIdleTxnLog = new DiscourseLogger(IMAP_IDLE_TRANACTION_LOG_SIZE, true);
            mImapSmartSearchLog = new DiscourseLogger(IMAP_SMART_SEARCH_LOG_SIZE, true);
            mImapDraftsSyncLog = new DiscourseLogger(IMAP_DRAFTS_SYNC_LOG_SIZE, true);
            // Init CriticalLogStats too
            CriticalLogStats.initStats();
        }
    }

    /**
     * Record the outgoing message related log.
     * @param log the log details of a message going out.
     */
    public static void logOutbox(String log) {
        // Lazily creates all logs on first use. After that the call costs only this null check.
        if (mOutboxLog == null) {
            initServiceLogger();
        }
        if (mOutboxLog != null) {
            mOutboxLog.logString(log);
        }
    }

    /**
     * Records the Account setup details.
     * @param log of the account setup
     */
    public static void logAccountSetup(String log) {
        if (mAccountSetupLog == null) {
            initServiceLogger();
        }

        if (mAccountSetupLog != null) {
            mAccountSetupLog.logString(log);
        }
    }

    /**
     * Record the attachment download log.
     * @param log a string about the attachment download
     */
    public static void logAttachmentDownload(String log) {
        if (mAtachmentDownLoadLog == null) {
            initServiceLogger();
        }
        if (mAtachmentDownLoadLog != null) {
            mAtachmentDownLoadLog.logString(log);
        }
    }

    /**
     * Record the summary of a Legacy sync.
     * @param log a string summary of sync.
     */
    public static void logLegacySync(String log) {
        if (mLegacySyncLog == null) {
            initServiceLogger();
        }
        if (mLegacySyncLog != null) {
            mLegacySyncLog.logString(log);
        }
    }

    /**
     * account, folder and res must be non-null, because their ids and toString are read. For
     * example, ids 3 and 7 produce "accId=3 mbId=7 " followed by res.toString().
     */
    public static void logLegacySync(Account account, Mailbox folder,
            StoreSynchronizer.SyncResults res) {
        if (mLegacySyncLog == null) {
            initServiceLogger();
        }

        mLegacySyncLog.logString("accId=" + account.mId + " mbId=" + folder.mId + " "
                + res.toString());
    }

    /**
     * Record the SNC sync summary: account id, folder id and the sync results.
     *
     * @param account is the account for which sync is being done.
     * @param folder to be synced.
     * @param res holds the sync results.
     */
    public static void logSncSync(Account account, Mailbox folder,
            StoreSynchronizer.SyncResults res) {
        // account, folder and res must be non-null. The line has the same "accId=.. mbId=.. "
        // layout as the legacy sync summary.
        if (mSncSyncLog == null) {
            initServiceLogger();
        }

        mSncSyncLog.logString("accId=" + account.mId + " mbId=" + folder.mId + " "
                + res.toString());
    }

    /**
     * Record an IMAP Idle (push) event.
     * @param log of the IMAP push on the given account
     */
    public static void logImapIdle(String log) {
        if (mImapIdleLog == null) {
            initServiceLogger();
        }

        if (mImapIdleLog != null) {
            mImapIdleLog.logString(log);
        }
    }

    /**
     * Record an IMAP Idle transaction.
     * @param log of the Imap Idle transaction.
     */
    public static void logImapIdleTxn(String log) {
        if (mImapIdleTxnLog == null) {
            initServiceLogger();
        }

        if (mImapIdleTxnLog != null) {
            mImapIdleTxnLog.logString(log);
        }
    }

    /**
     * Record a Legacy folder operation.
     * @param log the Folder operation.
     */
    public static void logLegacyFolderTxn(String log) {
        if (mLegacyFolderTxnLog == null) {
            initServiceLogger();
        }

        if (mLegacyFolderTxnLog != null) {
            mLegacyFolderTxnLog.logString(log);
        }
    }

    /**
     * Log details of an IMAP Smart Search with Server.
     * @param log of the smart search.
     */
    public static void logImapSmartSearch(String log) {
        if (mImapSmartSearchLog == null) {
            initServiceLogger();
        }

        if (mImapSmartSearchLog != null) {
            mImapSmartSearchLog.logString(log);
        }
    }

    /**
     * Log details of IMAP drafts sync.
     * @param log of the IMAP drafts sync.
     */
    public static void logImapDraftsSync(String log) {
        if (mImapDraftsSyncLog == null) {
            initServiceLogger();
        }

        if (mImapDraftsSyncLog != null) {
            mImapDraftsSyncLog.logString(log);
        }
    }

    /**
     * Log details of IMAP drafts sync.
     * @param log of the IMAP drafts sync.
     * @param msg describing the message
     */
    public static void logImapDraftsSync(String log, EmailContent.Message msg) {
        if (mImapDraftsSyncLog == null) {
            initServiceLogger();
        }

        if (mImapDraftsSyncLog != null) {
            // log is joined to "accId=" with no separator, so callers end it with a space. For
            // example, "push " gives "push accId=2 mbId=5 msgId=9 ...".
            mImapDraftsSyncLog.logString(log + "accId=" + msg.mAccountKey + " mbId="
                    + msg.mMailboxKey + " msgId=" + msg.mId + " serverId=" + msg.mServerId
                    + " dirty=" + msg.mDirtyCommit);
        }
    }

    /**
     * Log details of IMAP drafts sync.
     * @param log of the IMAP drafts sync.
     * @param msg describing the message
     * @param time the time value to log
     */
    public static void logImapDraftsSync(String log, EmailContent.Message msg, long time) {
        if (mImapDraftsSyncLog == null) {
            initServiceLogger();
        }

        if (mImapDraftsSyncLog != null) {
            mImapDraftsSyncLog.logString(log + "accId=" + msg.mAccountKey + " mbId="
                    + msg.mMailboxKey + " msgId=" + msg.mId + " serverId=" + msg.mServerId
                    + " dirty=" + msg.mDirtyCommit + " time=" + time);
        }
    }

    /**
     * Log details of IMAP drafts sync.
     * @param log of the IMAP drafts sync.
     * @param msg describing the message
     * @param time the time value to log
     * @param attachmentSize attachment size
     */
    public static void logImapDraftsSync(String log, EmailContent.Message msg, long time,
            long attachmentSize) {
        if (mImapDraftsSyncLog == null) {
            initServiceLogger();
        }

        if (mImapDraftsSyncLog != null) {
            mImapDraftsSyncLog.logString(log + "accId=" + msg.mAccountKey + " mbId="
                    + msg.mMailboxKey + " msgId=" + msg.mId + " serverId=" + msg.mServerId
                    + " dirty=" + msg.mDirtyCommit + " time=" + time + " attSize="
                    + attachmentSize);
        }
    }

    /**
     * Log details of IMAP drafts sync, including the total attachment size of the message.
     * @param context used to load the attachments of the message
     * @param log of the IMAP drafts sync.
     * @param msg describing the message
     * @param time the time value to log
     * @param e exception to log
     */
    public static void logImapDraftsSync(Context context, String log, EmailContent.Message msg,
            long time, Exception e) {
        if (mImapDraftsSyncLog == null) {
            initServiceLogger();
        }

        if (mImapDraftsSyncLog != null) {
            // Stays 0 when mFlagAttachment is false, even if attachment rows exist. It also stays
            // 0 when the restore returns null or an empty array.
            long attachmentSize = 0;
            if (msg.mFlagAttachment) {
                // Reads the attachment rows through context on every call, so this overload costs
                // more than the others.
                EmailContent.Attachment[] attachments =
                        EmailContent.Attachment.restoreAttachmentsWithMessageId(
                        context, msg.mId);
                if (attachments != null && attachments.length > 0) {
                    for (int i = 0; i < attachments.length; i++) {
                        // Sizes add up in a long, e.g. 1200 + 800 gives attSize=2000.
                        attachmentSize += attachments[i].mSize;
                    }
                }
            }
            // e may be null, and string concatenation then writes "error=null". retryCount is the
            // stored count plus one, so a stored 2 is logged as retryCount=3.
            mImapDraftsSyncLog.logString(log + "accId=" + msg.mAccountKey + " mbId="
                    + msg.mMailboxKey + " msgId=" + msg.mId + " serverId=" + msg.mServerId
                    + " flagAttachment=" + msg.mFlagAttachment
                    + " attSize=" + attachmentSize
                    + " dirty=" + msg.mDirtyCommit + " time=" + time
                    + " error=" + e + " retryCount="
                    + (msg.mRetrySendTimes + 1));
        }
    }

    /**
     * Log details of search performed for an account and mailbox.
     * @param account is the account for which search was performed.
     * @param folder is the mailbox in which the search was performed.
     * @param searchText is the search text as string that was searched.
     * @param fromDate the beginning date for the search.
     * @param toDate the ending date for the search.
     * @param totalMessages is the total number of messages in the specified date range in the folder
     * @param matchedMessages is the total number of messages that matched the search query.
     * @param fetchedMessages is the number of messages that were actually fetched.
     * @param syncTime is the time it took for the search to complete.
     */
    public static void logImapSmartSearch(Account account, Mailbox folder,
            String searchText, String fromDate, String toDate, int totalMessages,
            int matchedMessages, int fetchedMessages, long syncTime) {
        if (mImapSmartSearchLog == null) {
            initServiceLogger();
        }
        StringBuffer buffer = new StringBuffer();
        // Fields are separated by two spaces. account and folder must be non-null.
        buffer.append("accId=" + account.mId + " mbId=" + folder.mId
                + "  fromDate=" + fromDate
                + "  toDate=" + toDate
                + "  totalMessages=" + totalMessages
                + "  matched=" + matchedMessages
                + "  fetched=" + fetchedMessages
                + "  syncTime=" + syncTime);
        // Only log the search text on eng build for privacy.
        if (Utility.IS_BUILD_TYPE_ENG) {
            buffer.append(" searchText=" + searchText);
        } else {
            buffer.append(" searchTextLength=" + searchText.length());
        }
        mImapSmartSearchLog.logString(buffer.toString());
    }

    /**
     * Logs the Status of the different features in EmailFeature.
     * @return a string representation of the EmailFeature stats.
     */
    private static String logEnabledFeature() {
        StringBuffer b = new StringBuffer();

        b.append(" imapPush=" + EmailFeature.isIMAPPushEnabled());
        b.append(" imapSmartSync=" + EmailFeature.isIMAPSmartSyncEnabled());
        b.append(" smtpPipeline=" + EmailFeature.isSMTPPipeliningEnabled(0x4));
        b.append(" apopSupport=" + EmailFeature.isPOPSecureLoginEnabled());
        b.append(" imapMove=" + EmailFeature.isIMAPMoveSupportEnabled());
        b.append(" imapClose=" + EmailFeature.useIMAPCloseForDelete());
        // Each "\n" starts a new output line, which keeps the feature dump to a few lines.
        b.append("\n attachmentSessionRecovery=" + EmailFeature.isAttachmentSessionRecoveryEnabled());
        b.append(" showLegacySpecialErrorReason=" + EmailFeature.showLegacySpecialErrorReasonPhrase());
        b.append(" showLegacyOutboxErrorReason=" + EmailFeature.showOutboxErrorReasonPhrase());
        b.append("\n syncNConnect=" + EmailFeature.isSncEnabled());
        b.append(" SASL-DIGEST-MD5=" + EmailFeature.isMD5AuthenticationEnabled());
        b.append(" imapOfflineDelete=" + EmailFeature.isIMAPOfflineDeleteEnabled());
        b.append(" imapSmartForward=" + EmailFeature.isIMAPSmartForwardEnabled());
        // Reported true only when the feature is enabled and the user preference does not disable
        // IMAP smart sync.
        b.append(" imapQresync=" + (EmailFeature.isIMAPQresyncEnabled() && !Preferences
                .getPreferences(Email.getEmailContext()).getDisableIMAPSmartSync()));
        b.append("\n downloadOnlyViaWifi=" + EmailFeature.isDownloadOnlyViaWifiEnabled());
        b.append(" imapSmartSearch=" + EmailFeature.isIMAPSmartSearchEnabled());
        b.append(" LegacyAutoRetry=" + EmailFeature.isLegacyAutoRetryEnabled());
        b.append(" ImapForwardFlag=" + EmailFeature.isIMAPForwardedFlagEnabled());
        // Drafts sync is read from EmailUtility with the app context, not from EmailFeature like
        // the other flags.
        b.append(" imapDraftsSync=" + EmailUtility.isDraftsSyncEnabled(Email.getEmailContext()));
        b.append("\n googleOauthLogin=" + EmailFeature.isGoogleOAuthAccountSetupEnabled());
        b.append(" 8bitMIMESupport=" + EmailFeature.is8bitMIMEFeatureEnabled());

        return b.toString();
    }

    /**
     * Logs the Status of the different development features in Email debug.
     * @return a string representation of the debug flags.
     */
    private static String logEmailDebugStatus() {
        StringBuffer b = new StringBuffer();

        b.append(" debug=" + Email.DEBUG);
        b.append(" devDebug=" + Email.DEBUG_DEV);
        b.append(" logd=" + Email.LOGD);
        b.append(" mime=" + Email.DEBUG_MIME);
        b.append(" sncDevDebug=" + Email.SNC_DEBUG_DEV);
        // This is a fixed literal, not read from any flag.
        b.append("\n logPrivacy=false");
        b.append(" legacyTransport=" + EmailLog.DEBUG_LEGACY_TRANSPORT);
        b.append(" localTimeForImapPush="
                + Preferences.getPreferences(Email.getEmailContext()).getEnableLocalTimeLogging()
                + "\n");

        return b.toString();
    }

    /**
     * Dumps the History of Outgoing, Account Setup, Attachment, Legacy Sync, IMAP Idle,
     * Folder Operation, SNC, ImapSmartSearch and IMAP Drafts, plus the feature and debug status.
     * @param out is the PrintWriter to which the critical logs are dumped.
     */
    public static void dumpLog(PrintWriter out) {
        // Prints sections in a fixed order. Feature and debug status fall between SNC history and
        // smart search history. Every log must already be initialized.
        out.println("Status of recent Outgoing messages:");
        mOutboxLog.logLastDiscourse(out, " ");
        out.println();

        out.println("Status of Account Setup:");
        mAccountSetupLog.logLastDiscourse(out, " ");

        out.println();
        out.println("Status of Attachment Download:");
        mAtachmentDownLoadLog.logLastDiscourse(out, " ");

        out.println();
        out.println("Legacy Sync History:");
        mLegacySyncLog.logLastDiscourse(out, " ");

        out.println();
        out.println("Legacy Folder Operation History:");
        mLegacyFolderTxnLog.logLastDiscourse(out, " ");

        out.println();
        out.println("Legacy IMAP Idle History:");
        mImapIdleLog.logLastDiscourse(out, " ");

        out.println();
        out.println("Legacy IMAP Idle Transaction History:");
        mImapIdleTxnLog.logLastDiscourse(out, " ");

        out.println();
        out.println("SNC Sync History:");
        // The current QRESYNC mode is printed before the SNC entries, so the history can be read
        // against it.
        out.println("  isModeQresync=" + SncAdapter.isModeQresync());
        mSncSyncLog.logLastDiscourse(out, " ");

        out.println();
        out.println("EmailFeature Status:");
        out.print(ServiceLogger.logEnabledFeature());

        out.println();
        // The leading "\n" and the println before it leave a blank line before this heading.
        out.println("\nEmailDebug Status:");
        out.print(ServiceLogger.logEmailDebugStatus());

        out.println();
        out.println("IMAP Smart Search History:");
        mImapSmartSearchLog.logLastDiscourse(out, " ");

        out.println();
        out.println("IMAP Drafts Transaction History:");
        mImapDraftsSyncLog.logLastDiscourse(out, " ");
    }

    /**
     * Log very critical information, optionally also to the dropbox.
     */
    public static class CriticalLogStats {
        /**
         * Tag used for the dropbox entries written by logStats.
         */
        private static String TAG = "CriticalLogStats";

        private CriticalLogStats() {
            // No instances
        }

        /**
         * Holds a separate 24-entry circular log. ServiceLogger's init creates it, or logStats
         * does on first use.
         */
        static DiscourseLogger sCriticalStats = null;

        /**
         * Synchronized and idempotent, so concurrent first callers create only one log.
         */
        public static synchronized void initStats() {
            if (sCriticalStats == null) {
                sCriticalStats = new DiscourseLogger(24, true);
            }
        }

        /**
         * The header is always printed. Entries appear only once the log exists, indented by two
         * spaces.
         */
        public static void dumpStats(PrintWriter pw) {
            pw.println("\nCritical Logs:");
            if (sCriticalStats != null) {
                sCriticalStats.logLastDiscourse(pw, "  ");
            }
        }

        /**
         * The entry always goes to the in-memory log first. The dropbox copy is written only when
         * useDropbox is true.
         */
        public static void logStats(String log, boolean useDropbox) {
            if (sCriticalStats == null) {
                initStats();
            }

            if (sCriticalStats != null) {
                sCriticalStats.logString(log);
                if (useDropbox) {
                    EmailLog.logToDropBox(TAG, log);
                }
            }
        }

        /**
         * Defaults to also writing the dropbox copy.
         */
        public static void logStats(String log) {
            logStats(log, true);
        }
    }
}
