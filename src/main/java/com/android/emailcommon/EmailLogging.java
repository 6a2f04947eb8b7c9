/*
 * Turns mailbox ids, mailbox types, accounts and sync intervals into short labels for log lines,
 * and writes sync callback traces built from them. When Logging.isLogging() is false, the lookup
 * methods return only the raw numeric id and do not restore anything from the database. The cbLog
 * methods get their mailbox label from mailboxName, which in turn gets the owning account's label
 * from accountName.
 */
package com.android.emailcommon;

import android.content.Context;

import com.amazon.pim.logging.Logging;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceStatus;

public class EmailLogging {
    /**
     * Precondition: mailbox is non-null, since its fields are read directly.
     */
    private static String getMailboxTypeName(Mailbox mailbox) {
        return getMailboxTypeName(mailbox.mId, mailbox.mType);
    }

    /**
     * Values 1, 2 and 3 get fixed labels; any other value, including 0 or a negative, is printed
     * as a minute count, so 15 becomes "15 mins".
     */
    public static String getSyncIntervalName(int intervalMinutes) {
        String str;
        switch (intervalMinutes) {
            case 1:
                str = "Manual";
                break;
            case 2:
                str = "Push";
                break;
            case 3:
                str = "Managed";
                break;
            default:
                str = new StringBuilder().append(Integer.toString(intervalMinutes)).append(" mins").toString();
                break;
        }
        return str;
    }

    /**
     * Only the mail type and case 70 append the mailbox id, e.g. a mail-type mailbox with id 42
     * gives "_Mail(42)". Unlisted types fall back to "Type" plus the number, e.g. "Type99".
     */
    public static String getMailboxTypeName(long mailboxId, int mailboxType) {
        String str;
        switch (mailboxType) {
            case Mailbox.TYPE_INBOX:
                str = "_Inbox";
                break;
            case Mailbox.TYPE_MAIL:
                str = "_Mail(" + mailboxId + ")";
                break;
            case Mailbox.TYPE_DRAFTS:
                str = "_Drafts";
                break;
            case Mailbox.TYPE_OUTBOX:
                str = "_Outbox";
                break;
            case Mailbox.TYPE_SENT:
                str = "_Sent";
                break;
            case Mailbox.TYPE_TRASH:
                str = "_Trash";
                break;
            case Mailbox.TYPE_JUNK:
                str = "_Junk";
                break;
            case Mailbox.TYPE_SEARCH:
                str = "_Search";
                break;
            case Mailbox.TYPE_STARRED:
                str = "_Favorite";
                break;
            case Mailbox.TYPE_CALENDAR:
                str = "_Calendar";
                break;
            case Mailbox.TYPE_CONTACTS:
                str = "_Contacts";
                break;
            case 68:
                str = "_Manager";
                break;
            case 70:
                str = "_UserCalendar(" + mailboxId + ")";
                break;
            case Mailbox.TYPE_ATTACHMENT:
                str = "_Attachment";
                break;
            default:
                str = "Type" + mailboxType;
                break;
        }
        return str;
    }

    /**
     * While logging, returns "<type label> (<account label>)". A mailboxId of -1 skips the lookup
     * and keeps "[Unknown]"; an id that no longer restores returns "[Deleted]" alone, with no
     * account part. For example, (7, -1) for an inbox with id 7 in account 3 yields "_Inbox
     * (<protocol>_3)".
     */
    public static String mailboxName(Context context, long mailboxId, long accountId) {
        if (!Logging.isLogging()) {
            return Long.toString(mailboxId);
        }
        String name = "[Unknown]";
        Mailbox m = null;
        if (mailboxId != -1L) {
            m = Mailbox.restoreMailboxWithId(context, mailboxId);
            if (m == null) {
                return "[Deleted]";
            }
            name = getMailboxTypeName(m);
        }
        // Fall back to the mailbox's own account when no account id was given
        if (accountId == -1L) {
            accountId = m != null ? m.mAccountKey : -1L;
        }
        return name + " (" + accountName(context, Account.restoreAccountWithId(context, accountId)) + ")";
    }

    /**
     * The context argument is not read; getProtocol receives null. A null account gives
     * "[Deleted]" in both modes; otherwise logging off gives just the id, and logging on gives
     * "<protocol>_<id>".
     */
    public static String accountName(Context context, Account a) {
        if (!Logging.isLogging()) {
            if (a != null) {
                return Long.toString(a.mId);
            }
            return "[Deleted]";
        } else if (a == null) {
            return "[Deleted]";
        } else {
            return a.getProtocol(null) + "_" + a.mId;
        }
    }

    /**
     * Same label shape as the id-based overload, but only the account is restored here. A null
     * mailbox gives "[Unknown]", or "[Unknown] ([Unknown])" while logging.
     */
    public static String mailboxName(Context context, Mailbox mb) {
        if (!Logging.isLogging()) {
            return mb != null ? Long.toString(mb.mId) : "[Unknown]";
        } else {
            if (mb == null) {
                return "[Unknown] ([Unknown])";
            }
            String mailboxName = getMailboxTypeName(mb);
            String accountName = accountName(context, Account.restoreAccountWithId(context, mb.mAccountKey));
            return new StringBuilder().append(mailboxName).append(" (").append(accountName).append(")").toString();
        }
    }

    /**
     * Logs ">> <method> : <mailbox label>, <status text>", then " 45%" for progress 45 (left out
     * when progress is 0) and " (BG)" for auto sync. Passing -1 lets mailboxName take the account
     * from the mailbox.
     */
    public static void cbLog(Context context, String tag, String methodName, long mailboxId, int status, int progress, boolean fromAutoSync) {
        if (Logging.isLogging()) {
            String name = mailboxName(context, mailboxId, -1L);
            String statusString = EmailServiceStatus.toString(status);
            Logging.log(tag, new String[]{">> ", methodName, " : ", name, ", ", statusString, progress != 0 ? new StringBuilder().append(" ").append(progress).append("%").toString() : "", fromAutoSync ? " (BG)" : ""});
        }
    }

    /**
     * Same line as the progress overload, but the extra piece is info in brackets, e.g. "
     * [timeout]", and is left out when info is null.
     */
    public static void cbLog(Context context, String tag, String methodName, long mailboxId, int status, String info, boolean fromAutoSync) {
        if (Logging.isLogging()) {
            Logging.log(tag, new String[]{">> ", methodName, " : ", mailboxName(context, mailboxId, -1L), ", ", EmailServiceStatus.toString(status), info != null ? " [" + info + "]" : "", fromAutoSync ? " (BG)" : ""});
        }
    }
}
