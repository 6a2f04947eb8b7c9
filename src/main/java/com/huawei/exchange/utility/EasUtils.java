/*
 * Static helpers that connect the Exchange sync code to the email provider, the sync framework and
 * local preferences. Notifications to the email side go through ContentResolver.call on one
 * mailbox URI with a method name, and the exception is swallowed so the caller is never
 * interrupted. Contacts, calendar and, when enabled, tasks syncs enter through
 * doContactsCalendarSync. It may first run a folder sync, then wipes or syncs each mailbox of the
 * type under a lock per account and type, and reports calendar results back. Shared static state
 * includes a parser-error mailbox set, a device id preference and a cached thread pool.
 */
package com.huawei.exchange.utility;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import androidx.collection.LongSparseArray;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.eas.EasFolderSync;
import com.android.exchange.eas.EasOperation;
import com.android.exchange.eas.EasSyncBase;
import com.android.exchange.eas.EasSyncContacts;
import com.huawei.emailcommon.RecipientAddressesTask;
import com.huawei.emailcommon.sort.SortValuesBuildUtils;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.emailcommon.utility.QuotedTextOperations;
import com.huawei.emailcommon.utility.SubjectFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Every member is static, so callers use the class directly; shared state lives in static fields,
 * each guarded by its own lock.
 */
public class EasUtils {

    private static final String TAG = "Exchange->EasUtils";

    /**
     * Target of every ContentResolver.call in this class; the provider behind it picks its action
     * from the method string passed with each call.
     */
    private static final Uri MAILBOX_URI =
        Uri.parse("content://com.android.email.provider/mailbox");
    /**
     * Projection of an account's id and flags columns.
     */
    public static final String[] ACCOUNT_FLAGS_PROJECTION = new String[] {
        "_id", "flags"
    };

    /**
     * Mailbox ids recorded by putEmailParserErrorMailboxId; every read and write goes through
     * sLock because HashSet is not thread-safe.
     */
    private static Set<Long> sEmailParserErrorMailboxes = new HashSet<Long>();

    /**
     * Monitor for sEmailParserErrorMailboxes only; the device id and the contact/calendar sync use
     * separate lock objects.
     */
    private static Object sLock = new Object();

    /**
     * notify email when send failed.
     *
     * @param context
     * @param accountId
     * @param exitStatusCode
     * @param delayNotification
     */
    public static void sendFailedBroadcastToEmail(Context context, long accountId,
            int exitStatusCode, boolean delayNotification) {
        // Passes all arguments through unchanged to notifySendMessageFailedToEmail.
        notifySendMessageFailedToEmail(context, accountId, exitStatusCode, delayNotification);
    }

    /**
     * Packs the account id, exit status code and delay flag into a Bundle and invokes the
     * provider's "ExchangeSentFailed" method. The "exchange_call_provider" flag is also set by the
     * other Bundle-based calls here. Any exception, including a missing provider, is only logged.
     */
    public static void notifySendMessageFailedToEmail(Context context, long accountId,
            int exitStatusCode, boolean delayNotification) {
        try {
            LogUtils.i(TAG, "notifyEmailSendMessageFailed->accountId:" + accountId
                    + " ;exitStatusCode:" + exitStatusCode + " ;delay:" + delayNotification);
            Bundle bundle = new Bundle();
            bundle.putBoolean("exchange_call_provider", true);
            bundle.putLong("extra_account_id", accountId);
            bundle.putInt("extra_exitstatus_code", exitStatusCode);
            bundle.putBoolean("extra_delay_notification", delayNotification);
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.call(MAILBOX_URI, "ExchangeSentFailed", null, bundle);
        } catch (Exception ex) {
            LogUtils.e(TAG, "notifyEmailSendMessageFailed->ex:", ex);
        }
    }

    /**
     * Same call pattern for a successful send. The subject goes under the key
     * "extra_massge_subject"; the key string must match the one the provider reads, so it cannot
     * be changed on this side alone.
     */
    public static void notifySendMessageSucceedToEmail(Context context, long accountId,
            String subject) {
        LogUtils.i(TAG, "sendSuccessBroadcastToEmail");
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("exchange_call_provider", true);
            bundle.putString("extra_massge_subject", subject);
            bundle.putLong("extra_account_id", accountId);
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.call(MAILBOX_URI, "ExchangeSentSucceed", null, bundle);
        } catch (Exception e) {
            LogUtils.e(TAG, "notifySendMessageSucceedToEmail->ex:", e);
        }
    }
    /**
     * The map is put as a Serializable, so the HashMap and its ArrayList values travel by
     * serialization. A null map returns before any provider call. The bundle is built outside the
     * try, so only a failure of the provider call is caught.
     */
    public static void notifyMessageChangedToEmail(Context context, long accountId,
            HashMap<Long, ArrayList<String>> newEmailServerIdsMap) {
        LogUtils.i(TAG, "notifyMessageChangedToEmail->accountId:%s", accountId);
        if (null == newEmailServerIdsMap) {
            LogUtils.w(TAG, "newEmailServerIdsMap is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("extra_account_id", accountId);
        bundle.putBoolean("exchange_call_provider", true);
        bundle.putSerializable("extra_new_email_server_ids", newEmailServerIdsMap);
        try {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.call(MAILBOX_URI, "ExchangeMessageChanged", null, bundle);
        } catch (Exception e) {
          LogUtils.e(TAG, "sendMessageChangedBroadcastToEmail->",e);
        }
    }

    /**
     * Maps an operation result to the exit status code reported to the email app.
     */
    public static int getExitStatusCode(int result) {
        // Translation is a fixed switch: for example a result of -110 yields 999, 257 yields 218
        // and 258 yields 219, while the three named EasOperation results map to 1, 5 and 4.
        int exitStatusCode;
        switch (result) {
        case -110:
            exitStatusCode = 999;
            break;
        case EasOperation.RESULT_OTHER_FAILURE:
            exitStatusCode = 1;
            break;
        case EasOperation.RESULT_AUTHENTICATION_ERROR:
            exitStatusCode = 5;
            break;
        case EasOperation.RESULT_PROVISIONING_ERROR:
            exitStatusCode = 4;
            break;
        case 257:
            exitStatusCode = 218;
            break;
        case 258:
            exitStatusCode = 219;
            break;
        // Every other result, success included, maps to 0, so this value alone does not tell
        // success from an unlisted failure.
        default:
            exitStatusCode = 0;
            break;
        }
        return exitStatusCode;
    }

    /**
     * Public entry that catches any exception from the internal checks or from
     * ContentResolver.requestSync and logs it as a warning.
     */
    public static void requestSyncIfNeeded(Context context, Account acct, long accountId,
            int mailboxType, boolean isEmailTriggerInitInbox) {
        try {
            requestSyncIfNeededInternal(context, acct, accountId, mailboxType,
                    isEmailTriggerInitInbox);
        } catch (Exception ex) {
            LogUtils.w(TAG, "requestSyncIfNeeded->ex:", ex);
        }
    }

    /**
     * When isExcludeContactCalendar is true it only logs and returns. Otherwise it builds the
     * framework Account from the address and the exchange account type and calls the Account
     * overload. That overload receives isExcludeContactCalendar, which is false on this path, as
     * isEmailTriggerInitInbox, so the sync-key check there never stops this route.
     */
    public static void requestSyncIfNeeded(Context context, String emailAddress, long accountId,
            int type, boolean isExcludeContactCalendar) {
        // for eas:exclude sync contact or calendar
        if (isExcludeContactCalendar) {
            LogUtils.i(TAG, "syncMailbox->exclude contact/calendar sync. emailAddress:"
                    + HwUtils.convertAddress(emailAddress)
                    + " ;mailboxType:"
                    + Mailbox.getMailboxTypeString(type));
            return;
        } else {// for eas: request sync contact or calendar
            LogUtils.i(TAG, "syncMailbox->request contact/calendar sync. emailAddress:"
                    + HwUtils.convertAddress(emailAddress)
                    + " ;mailboxType:"
                    + Mailbox.getMailboxTypeString(type));
            Account acct = new Account(emailAddress,
                    "com.android.email.exchange");
            EasUtils.requestSyncIfNeeded(context, acct, accountId, type,
                    isExcludeContactCalendar);
        }
    }

    /**
     * Requests a manual sync of one mailbox type's authority only when every gate passes, in this
     * order: a supported type, an existing mailbox, no sync key when triggered by the email app's
     * initial inbox, and automatic sync switched on for that account and authority.
     */
    private static void requestSyncIfNeededInternal(Context context, Account acct, long accountId,
            int mailboxType, boolean isEmailTriggerInitInbox) {
        String authority = Mailbox.getAuthority(mailboxType);
        LogUtils.i(TAG, "requestSyncIfNeededInternal->mailboxType:"
                + Mailbox.getMailboxTypeString(mailboxType) + "; %s; authority:" + authority,
                HwUtils.convertAndroidAccountAddress(acct));

        // only contacts, contact trash (82), calendar and, if enabled, tasks are synced here
        if ((Mailbox.TYPE_CONTACTS != mailboxType) && (82 != mailboxType)
                && (Mailbox.TYPE_CALENDAR != mailboxType)) {
            // Contacts, type 82 and calendar skip this block. Any other type continues only if
            // tasks are enabled and the type is TYPE_TASKS; otherwise the method returns without a
            // request.
            if (!HwUtility.isEnableTask()) {
                LogUtils.w(TAG, "requestSyncIfNeededInternal->illegal mailbox type :"
                        + mailboxType + ", return directly.");
                return;
            }
            // Reached only with tasks enabled. The non-tasks return here logs nothing, unlike the
            // disabled case above.
            if (Mailbox.TYPE_TASKS != mailboxType) {
                return;
            }
        }
        // If the account has no mailbox row of this type, no request is made.
        Mailbox mailbox = Mailbox.restoreMailboxOfType(context, accountId, mailboxType);
        if (null == mailbox) {
            LogUtils.w(TAG, "requestSyncIfNeededInternal->mailbox is null, return directly.");
            return;
        }

        // With isEmailTriggerInitInbox true, a mailbox that already has a non-empty sync key has
        // synced before, so no request is made. With it false, this check is skipped.
        if (isEmailTriggerInitInbox && (!TextUtils.isEmpty(mailbox.mSyncKey))) { // for foldersync
            LogUtils.i(TAG,
                    "requestSyncIfNeededInternal->mailbox mSyncKey:" + mailbox.mSyncKey
                            + " is not null, return directly.");
            return;
        }

        // Follows the per-authority auto-sync switch for this account; when the switch is off the
        // request is dropped, not deferred.
        if (!ContentResolver.getSyncAutomatically(acct, authority)) {
            LogUtils.w(
                    TAG,
                    "requestSyncIfNeededInternal->sync "
                            + Mailbox.getMailboxTypeString(mailboxType)
                            + " is uncheck, return directly.");
            return;
        }

        Bundle extras = new Bundle();
        // The framework treats the request as manual, and do-not-retry tells it not to reschedule
        // the sync after a failure.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);

        // Custom extra read on the sync side. It is true here, while
        // initEmailRequestSyncIfNeededInternal sets it to false.
        extras.putBoolean("__isUpdateUISyncStatus__", true);

        LogUtils.i(TAG,
                "requestSyncIfNeededInternal->-mailboxsync-->requestSync-> %s, %s, %s",
                HwUtils.convertAndroidAccountAddress(acct), authority, extras.toString());
        ContentResolver.requestSync(acct, authority, extras);
    }

    /**
     * Same exception-swallowing wrapper as requestSyncIfNeeded, used for the initial inbox sync.
     */
    public static void initEmailRequestSyncIfNeeded(Context context, Account acct, long accountId) {
        try {
            initEmailRequestSyncIfNeededInternal(context, acct, accountId);
        } catch (Exception ex) {
            LogUtils.w(TAG, "initEmailRequestSyncIfNeeded->ex:", ex);
        }
    }

    /**
     * Only a brand-new inbox triggers a sync: it must exist, have an empty sync key and hold no
     * messages.
     */
    private static void initEmailRequestSyncIfNeededInternal(Context context, Account acct,
            long accountId) {
        Mailbox inbox = Mailbox.restoreMailboxOfType(context, accountId, Mailbox.TYPE_INBOX);
        if (null == inbox) {
            LogUtils.w(TAG, "initEmailRequestSyncIfNeededInternal->-foldersync-;inbox is null.");
            return;
        }
        int inboxCount = EmailContent.Message.getInboxMessageCount(context, accountId);
        // The negation lets either condition stop the request. For example, an empty key with 3
        // messages returns, and so does a non-empty key with 0 messages.
        if (!(TextUtils.isEmpty(inbox.mSyncKey) && inboxCount <= 0)) {
            LogUtils.i(TAG, "initEmailRequestSyncIfNeededInternal->-foldersync-; there is a sync key :"
                    + inbox.mSyncKey + " or there is message in inbox, won't  request sync");
            return;
        }
        // Mailbox.createSyncBundle fills the extras for this inbox id; the UI-status flag is added
        // below, after the ringtone step.
        Bundle extras = Mailbox.createSyncBundle(inbox.mId);
        LogUtils.i(TAG,
                "initEmailRequestSyncIfNeededInternal->-foldersync-->start requestSync-> %s, %s, %s. ",
                HwUtils.convertAndroidAccountAddress(acct), EmailContent.AUTHORITY, extras);

        // The ringtone provider call runs before requestSync. Its failure is caught inside
        // setEasRingtoneToPref, so it cannot block the sync request.
        setEasRingtoneToPref(context, accountId);

        // Unlike the contact/calendar request, this initial inbox sync asks for no UI sync-status
        // update.
        extras.putBoolean("__isUpdateUISyncStatus__", false);

        ContentResolver.requestSync(acct, EmailContent.AUTHORITY, extras);
    }

    /**
     * Passes the account id as the call's string argument, with null extras, to the provider's
     * "set_eas_ringtone" method; errors are only logged.
     */
    public static void setEasRingtoneToPref(Context context, long accountId) {
        try {
            LogUtils.i(TAG, "setEasRingtoneToPref->");
            ContentResolver contentResolver = context.getContentResolver();
            Bundle extras = null;
            contentResolver.call(MAILBOX_URI, "set_eas_ringtone",
                    Long.toString(accountId), extras);
        } catch (Exception ex) {
            LogUtils.e(TAG, "setEasRingtoneToPref->ex:", ex);
        }
    }

    /**
     * Maps ping status codes 1 to 8 to constant names for log output; any other value, for example
     * 9, yields "unknow status:9".
     */
    public static String getPingStatusString(int pingStatus) {
        String ret = "";
        switch (pingStatus) {
        case 1:
            ret = "STATUS_EXPIRED";
            break;
        case 2:
            ret = "STATUS_CHANGES_FOUND";
            break;
        case 3:
            ret = "STATUS_REQUEST_INCOMPLETE";
            break;
        case 4:
            ret = "STATUS_REQUEST_MALFORMED";
            break;
        case 5:
            ret = "STATUS_REQUEST_HEARTBEAT_OUT_OF_BOUNDS";
            break;
        case 6:
            ret = "STATUS_REQUEST_TOO_MANY_FOLDERS";
            break;
        case 7:
            ret = "STATUS_FOLDER_REFRESH_NEEDED";
            break;
        case 8:
            ret = "STATUS_SERVER_ERROR";
            break;
        default:
            ret = "unknow status:" + pingStatus;
        break;
        }

        return ret;
    }

    /**
     * Needs the message's mailbox to learn its type. A null context returns at once and a missing
     * mailbox returns silently. The recipient task runs before the sort values are built with a
     * SubjectFilter made from two string resources. An exception in the sort step is logged after
     * the recipient step has already run.
     */
    public static void buildSortValueAndLatestRecipient(Context context,
            EmailContent.Message msg) {
        if (null == context) {
            LogUtils.w(TAG, "buildSortValueAndLatestRecipient->context is null.");
            return;
        }
        try {
            Mailbox mailbox = Mailbox.restoreMailboxWithId(
                    context.getApplicationContext(), msg.mMailboxKey);
            if (null == mailbox) {
                return;
            }

            // update latest recipient infos
            RecipientAddressesTask.creatRecipientTaskAndRunIfNeeded(context.getApplicationContext(),
                    msg, mailbox.mType);

            // update sort value
            SubjectFilter filter = new SubjectFilter(context.getResources(),
                    com.android.email.R.string.eas_utils_0034,
                    com.android.email.R.string.eas_utils_0035);
            SortValuesBuildUtils.buildSortValues(msg, mailbox.mType, filter);
        } catch (Exception ex) {
            LogUtils.e(TAG, "buildSortValueAndLatestRecipient->ex:", ex);
        }
    }

    /**
     * Takes emailAddress but sends only the account id; the method name tells the provider to show
     * the auth-error notification, and errors are only logged.
     */
    public static void showAuthNotification(Context context, long accountId, String emailAddress) {
        try {
            LogUtils.d(TAG,
                    "showEasAuthErrorNotification()-->call EmailProvider to show notification");
            ContentResolver contentResolver = context.getContentResolver();
            Bundle extras = null;
            contentResolver.call(MAILBOX_URI, "show_eas_auth_error_notification",
                    Long.toString(accountId), extras);
        } catch (Exception ex) {
            LogUtils.e(TAG, "showEasAuthErrorNotification->ex:", ex);
        }
    }

    /**
     * Mirror of showAuthNotification with the cancel method name; it sends the same arguments and
     * handles errors the same way.
     */
    public static void cancelAuthNotification(Context context, long accountId, String emailAddress) {
        try {
            LogUtils.d(TAG,
                    "cancelAuthNotification()-->call EmailProvider to cancel notification");
            ContentResolver contentResolver = context.getContentResolver();
            Bundle extras = null;
            contentResolver.call(MAILBOX_URI, "cancel_eas_auth_error_notification",
                    Long.toString(accountId), extras);
        } catch (Exception ex) {
            LogUtils.e(TAG, "cancelAuthNotification->ex:", ex);
        }
    }

    /**
     * Loads the message body and checks its HTML content for the dirty marker through
     * QuotedTextOperations. A missing body gives false. Any exception while reading counts as
     * dirty and returns true.
     */
    public static boolean hasDirtyFlag(Context context, long messageId) {
        boolean hasDirtyFlag = false;
        try {
            EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(context, messageId);
            if (null != body) {
                if (QuotedTextOperations.hasDirtyFlag(body.mHtmlContent)) {
                    hasDirtyFlag = true;
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "hasDirtyFlag->", e);
            hasDirtyFlag = true;
        }
        return hasDirtyFlag;
    }

    /**
     * Appends a clause that excludes search mailboxes. For example, "accountKey=5" becomes
     * "accountKey=5 AND type!=" followed by TYPE_SEARCH and a trailing space. The input must
     * already be a complete clause, because the text is concatenated directly.
     */
    public static String constructDeleteMailboxWhereWithoutSearch(String where) {
        where += " AND " + "type" + "!="
                + Mailbox.TYPE_SEARCH + " ";
        LogUtils.i(TAG,
                "constructDeleteMailboxWhereWithoutSearch->-foldersync-exchange initialsync: delete all mailboxes in where:"
                        + where);
        return where;
    }

    public static void printRequestLine(HttpUriRequest post) {
        LogUtils.i(TAG, "printRequestLine->-sendcommand-");
    }

    /**
     * Stores the sync adapter service type in the sync extras for supported mailbox types.
     */
    public static void addSyncAdapterServiceType(Bundle extras, int type) {
        // Stores the type under "__syncAdaterServiceType__", the same key that
        // isContactsCalendarTasksSyncAdapterService and doContactsCalendarSync read, so the
        // spelling must match in all three places. Mail, contacts and calendar are always stored,
        // tasks only when enabled, and other types leave the bundle unchanged.
        switch (type) {
            case Mailbox.TYPE_CALENDAR:
            case Mailbox.TYPE_CONTACTS:
            case Mailbox.TYPE_MAIL:
                extras.putInt("__syncAdaterServiceType__", type);
                break;
            default:
                if (HwUtility.isEnableTask() && (Mailbox.TYPE_TASKS == type)) {
                    extras.putInt("__syncAdaterServiceType__", type);
                    break;
                }
                LogUtils.w(TAG, "addSyncAdapterServiceType->type:" + type
                        + " ; do nothing.");
                break;
        }
    }

    /**
     * Determine whether contacts calendar sync service is started by contacts sync adapter.
     */
    public static boolean isContactsCalendarTasksSyncAdapterService(Bundle extras) {
        // A missing key defaults to TYPE_MAIL, so a bundle never passed through
        // addSyncAdapterServiceType reports false.
        int type = extras.getInt("__syncAdaterServiceType__", Mailbox.TYPE_MAIL);
        boolean isContactsCalendarTasksSyncAdapterService = (Mailbox.TYPE_CONTACTS == type)
                || (Mailbox.TYPE_CALENDAR == type);
        if (HwUtility.isEnableTask()) {
            isContactsCalendarTasksSyncAdapterService =
                    isContactsCalendarTasksSyncAdapterService || (Mailbox.TYPE_TASKS == type);
        }
        return isContactsCalendarTasksSyncAdapterService;
    }

    /**
     * A missing context or mailbox counts as initial and returns true, so callers assume a first
     * sync when in doubt.
     */
    public static boolean isInitialSyncKeyForMailbox(Context context, long accountId, int type) {
        if (null == context) {
            LogUtils.w(TAG, "isInitialSyncKeyForMailbox->context is null, return true;");
            return true;
        }
        Mailbox mailbox = Mailbox.restoreMailboxOfType(context, accountId, type);
        if (null == mailbox) {
            LogUtils.w(TAG, "isInitialSyncKeyForMailbox->mailbox is null, return true;");
            return true;
        }
        boolean ret = EmailContent.isInitialSyncKey(mailbox.mSyncKey);
        LogUtils.i(TAG, "isInitialSyncKeyForMailbox->accountId:" + accountId + ";type:"
                + type + " return :" + ret);
        return ret;
    }

    /**
     * One lock object per account and type pair, created lazily by
     * getAccountContactCalendarSyncLock and never removed, so the same pair always gets the same
     * monitor.
     */
    private static LongSparseArray<Object> sAccountContactCalendarSyncLocks =
            new LongSparseArray<Object>();

    /**
     * Runs a contacts, calendar or tasks sync for one account from sync-adapter extras. In order,
     * it loads the account, stops on a security hold, checks the framework sync switch, filters
     * the type, runs a folder sync for contacts or tasks, then handles each mailbox of the type.
     * It returns 0 when nothing is to be done, a negative code for missing data or a hold, or else
     * the last operation result.
     */
    public static int doContactsCalendarSync(Context context, long accountId, Bundle syncExtras) {
        LogUtils.i(TAG, "doContactsCalendarSync->eascontact->accountId:" + accountId
                + "; syncExtras:" + syncExtras);

        com.android.emailcommon.provider.Account emailAccount =
                com.android.emailcommon.provider.Account.restoreAccountWithId(context, accountId);
        if (null == emailAccount) {
            LogUtils.w(TAG,
                    "doContactsCalendarSync->eascontact->emailAccount is null, accountId:"
                            + accountId);
            return -11;
        }
        // A security-hold flag stops all syncing for the account and returns -6 before any network
        // work.
        if ((emailAccount.mFlags
                & com.android.emailcommon.provider.Account.FLAGS_SECURITY_HOLD) != 0) {
            LogUtils.w(TAG,
                    "doContactsCalendarSync->eascontact-> has FLAGS_SECURITY_HOLD, return directly.");
            return -6;
        }

        // Read from the extras written by addSyncAdapterServiceType. A missing key means
        // TYPE_MAIL, which the type switch below rejects with 0.
        int type = syncExtras.getInt("__syncAdaterServiceType__",
                Mailbox.TYPE_MAIL);

        // If no folder sync runs and no mailbox reaches syncOneContactCalendarMailbox, the value
        // stays -99 and is returned at the end.
        int ret = -99;
        {
            final String easAccountManagerType = "com.android.email.exchange";
            Account amAccount =
                    new Account(emailAccount.mEmailAddress, easAccountManagerType);
            final String authority = Mailbox.getAuthority(type);

            // Checked once here before any work and again for each mailbox below, so a switch
            // turned off during the loop stops the remaining mailboxes.
            if (!HwUtils.isSyncEnable(amAccount, authority)) {
                LogUtils.w(
                        TAG,
                        "%s->sync %s isSyncEnable false, won't sync, return directly.",
                        "doContactsCalendarSync->eascontact", authority);
                return 0;
            }
        }

        switch (type) {
            case Mailbox.TYPE_CONTACTS:
            case Mailbox.TYPE_CALENDAR:
                break;
            default:
                // With tasks enabled, only TYPE_TASKS passes; other types return 0 without the
                // warning logged in the disabled case.
                if (HwUtility.isEnableTask()) {
                    if (Mailbox.TYPE_TASKS == type) {
                        break;
                    }
                    return 0;
                }
                LogUtils.w(TAG,
                    "doContactsCalendarSync->eascontact-> type is not contacts or calendar, return directly. type:"
                            + type);
                return 0;
        }

        // Contacts and tasks run a folder sync first, so the mailbox rows restored next reflect
        // the server's current folders; calendar skips this step.
        if (Mailbox.TYPE_CONTACTS == type
                || (HwUtility.isEnableTask() && (Mailbox.TYPE_TASKS == type))) {
            // for eas:do foldersync
            LogUtils.i(
                    TAG,
                    "doContactsCalendarSync->eascontact-> type ==TYPE_CONTACTS, do foldersync start.");
            EasFolderSync operation = new EasFolderSync(context, emailAccount);
            ret = operation.performOperation();
            LogUtils.i(TAG,
                    "doContactsCalendarSync->eascontact-> type ==TYPE_CONTACTS, do foldersync end. result:"
                            + ret);
            // for eas:initial folder sync, if there is fatal exception, return directly
            if (EasOperation.isFatal(ret)) {
                LogUtils.w(TAG,
                        "doContactsCalendarSync->eascontact-> type ==TYPE_CONTACTS, do foldersync occur fatal exception, result"
                                + ret + " , return directly.");
                return ret;
            }
        }

        // Having no mailboxes of this type returns -11, even after a successful folder sync.
        Mailbox[] mailboxes = Mailbox.restoreAllMailboxsOfType(context, accountId, type);
        if (null == mailboxes || 0 == mailboxes.length) {
            LogUtils.w(TAG,
                    "doContactsCalendarSync->eascontact->mailboxes is null or length is 0, accountId:"
                            + accountId
                            + " type:" + type);
            return -11;
        }

        // The trash folder's server id seeds the chain used to find type 82 mailboxes under trash.
        // If the account has no trash, the id stays null and no mailbox is wiped.
        Mailbox trashMailbox =
                Mailbox.restoreMailboxOfType(context, emailAccount.mId, Mailbox.TYPE_TRASH);
        String trashServerId = null;
        if (null != trashMailbox) {
            trashServerId = trashMailbox.mServerId;
        }
        ArrayList<String> trashServerIds = new ArrayList<String>();
        // The id is added even when null; the null check in the loop keeps that entry from ever
        // matching.
        trashServerIds.add(trashServerId);
        LogUtils.i(TAG, "doContactsCalendarSync->eascontact-> mailboxes length:"
                + mailboxes.length
                + " ;trashServerId:" + trashServerId
                + "; type:" + type);

        for (Mailbox mailbox : mailboxes) {
            if (null == mailbox) {
                LogUtils.w(TAG,
                        "doContactsCalendarSync->eascontact->mailbox is null, continue directly.");
                continue;
            }
            // The list grows as wiped mailboxes are added, so a type 82 mailbox nested under
            // another wiped one is caught only if its parent comes earlier in the array. For
            // example, with trash T, A under T, then B under A, both are wiped; if B comes before
            // A, B is synced instead.
            if (82 == mailbox.mType && null != trashServerId
                    && (trashServerIds.contains(mailbox.mParentServerId))) {
                // for eas: wipe trash contact/calendar items that its parent
                // folder is trash
                trashServerIds.add(mailbox.mServerId);
                wipeTrashContactCalendarMailbox(context, emailAccount.mEmailAddress, mailbox);
            } else {
                final String easAccountManagerType = "com.android.email.exchange";
                Account amAccount =
                        new Account(emailAccount.mEmailAddress, easAccountManagerType);
                final String authority = Mailbox.getAuthority(type);
                if (!HwUtils.isSyncEnable(amAccount, authority)) {
                    LogUtils.w(
                            TAG,
                            "%s->sync %s isSyncEnable false, won't sync, return directly.",
                            "doContactsCalendarSync->eascontact", authority);
                    return 0;
                }

                // Serialises syncs of the same account and type across threads, while different
                // types or accounts run in parallel.
                Object lock = getAccountContactCalendarSyncLock(emailAccount.mId, type);
                LogUtils.i(TAG,
                    "doContactsCalendarSync->eascontact-> syncOneContactCalendarMailbox start");
                synchronized (lock) {
                    // Reloads the row inside the lock, so the sync starts from the key left by any
                    // earlier lock holder; a row deleted in the meantime is skipped.
                    mailbox = Mailbox.restoreMailboxWithId(context, mailbox.mId);
                    if (null == mailbox) {
                        LogUtils.w(TAG,
                            "doContactsCalendarSync->eascontact->mailbox is null in synchronized block, continue directly.");
                        continue;
                    }

                    LogUtils.i(TAG,
                        "doContactsCalendarSync->eascontact-> syncOneContactCalendarMailbox synchronized start, type:"
                        + type + "; accountId:" + accountId + " ;mailbox:" + mailbox);

                    ret = syncOneContactCalendarMailbox(context, emailAccount, mailbox);

                    LogUtils.i(TAG,
                        "doContactsCalendarSync->eascontact-> syncOneContactCalendarMailbox synchronized end");
                }

                // A fatal result stops the loop and is returned. Non-fatal results are overwritten
                // by the next mailbox, so only the last one is returned.
                if (EasOperation.isFatal(ret)) {
                    LogUtils.w(
                            TAG,
                            "doContactsCalendarSync->eascontact-> type ==TYPE_CONTACTS, do foldersync occur fatal exception, result"
                                    + ret + " , return directly.");
                    return ret;
                }
            }
        }

        LogUtils.i(TAG, "doContactsCalendarSync->eascontact->end:result:" + ret
                + " ;accountId:" + accountId + " ; type:" + type);

        return ret;
    }

    /**
     * Synchronizing on the class makes the check-then-put atomic, so two threads asking for the
     * same pair cannot create two different locks.
     */
    private static synchronized Object getAccountContactCalendarSyncLock(long accountId, int type) {
        long id = getUniqueId(accountId, type);
        Object lock = sAccountContactCalendarSyncLocks.get(id);
        if (null == lock) {
            lock = new Object();
            sAccountContactCalendarSyncLocks.put(id, lock);
        }
        return lock;
    }

    private static long getUniqueId(long accountId, int type) {
        // Puts the account id in the high 32 bits and adds the type. For example, account 3 and
        // type 5 give 12884901888 + 5 = 12884901893. Ids stay distinct as long as the type is
        // non-negative and the account id fits in 32 bits.
        return (accountId << 32) + type;
    }

    /**
     * Clears local contacts for the mailbox's server id through EasSyncContacts, then resets the
     * mailbox's sync key to "0". A key that is already "0" returns first, so the same mailbox is
     * not wiped twice. Errors are only logged; a failure after the wipe leaves the old key in
     * place.
     */
    private static void wipeTrashContactCalendarMailbox(Context context, String emailAddress,
            Mailbox mailbox) {
        try {
            LogUtils.i(TAG, "eascontactwipeTrashContactCalendarMailbox->wipeTrashContactCalendarMailbox. "
                            + "mailbox.mId = " + mailbox.mId
                            + ", Server Id = " + mailbox.mServerId
                            + ", Type = " + mailbox.mType);
            if ("0".equals(mailbox.mSyncKey)) {
                LogUtils.d(
                        TAG,
                        "wipeTrashContactCalendarMailbox->wipeTrashContactCalendarMailbox->syncKey is 0, return directly.");
                return;
            }

            EasSyncContacts.wipeContactsWithServerId(context, emailAddress, mailbox.mServerId);

            ContentValues cv = new ContentValues(1);
            cv.put("syncKey", "0");
            LogUtils.i(TAG,
                    "wipeTrashContactCalendarMailbox->mailbox update, mailboxId:"
                            + mailbox.mId + "; cv.size:" + cv.size());
            mailbox.update(context, cv);
        } catch (Exception e) {
            LogUtils.e(TAG, "eascontactwipeTrashContactCalendarMailbox->" +
            		"wipeTrashContactCalendarMailbox->", e);
        }
    }

    /**
     * Broadcasts a calendar sync result with the identity, account, status and the mailbox's sync
     * time; only receivers holding the named permission get it. A null account or mailbox sends
     * nothing.
     */
    public static void sendBroadcastToCalendar(Context context, Account acct,
            Mailbox calendarMailbox, long identity, int ret) {
        if (null == acct || null == calendarMailbox) {
            LogUtils.w(TAG,
                    "calendarinterface->sendBroadcastToCalendar->acct or calendarMailbox is null, return directly.");
            return;
        }
        try {
            String action = "com.android.exchange.action.NOTIFY_CALENDAR_SYNC_FINISH";
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra(
                    "__triggerSyncFromCalendarAppIdentity__", identity);
            intent.putExtra("account_obj", acct);
            intent.putExtra("calendar_sync_status", ret);
            intent.putExtra("mailbox_sync_time", calendarMailbox.mSyncTime);

            LogUtils.i(TAG,
                    "calendarinterface->sendBroadcastToCalendar->action:" + action
                            + ";__triggerSyncFromCalendarAppIdentity__:" + identity
                            + ";account_obj:" + acct + ";calendar_sync_status:" + ret
                            + ";mailbox_sync_time:" + calendarMailbox.mSyncTime);

            context.sendBroadcast(intent, "com.android.exchange.permission.NOTIFY_CALENDAR_SYNC_FINISH");
        } catch (Exception ex) {
            LogUtils.e(TAG, "calendarinterface->sendFailedBroadcastToEmail->ex:", ex);
        }
    }

    /**
     * Marks the mailbox as syncing in the UI and runs one EasSyncBase operation. The finally block
     * then clears the UI status and reports calendar outcomes.
     */
    private static int syncOneContactCalendarMailbox(Context context,
            com.android.emailcommon.provider.Account emailaccount, Mailbox mailbox) {
        LogUtils.i(TAG, "syncOneContactCalendarMailbox->eascontact->start : ;mailbox:"
                + mailbox + " accountId:" + emailaccount.mId);

        // Stays -99 when performOperation throws, so the finally block reports that case as an
        // exception.
        int result = -99;

        // 4: sync ongoing
        Mailbox.updateUISyncStatus(context, mailbox, 4, true);
        // Captured before the sync because a successful sync replaces the key, and
        // handleSyncStatusFailIfNeeded needs to know whether this was a first sync.
        boolean isInit = Mailbox.isInitialSyncKey(mailbox.mSyncKey);
        try {

            EasSyncBase operation = new EasSyncBase(context, emailaccount, mailbox);
            result = operation.performOperation();

        } catch (Exception ex) {
            LogUtils.e(TAG, "syncOneContactCalendarMailbox->eascontact->performOperation ex:"
                    + ex);
        } finally {
            // 0: sync not ongoing
            Mailbox.updateUISyncStatus(context, mailbox, 0, true);
            handleSyncStatusFailIfNeeded(context, mailbox, isInit, result);
        }

        LogUtils.i(TAG, "syncOneContactCalendarMailbox->eascontact->finish,result:"
                + result + " ;type:" + mailbox.getMailboxTypeString() + " accountId:"
                + emailaccount.mId);

        return result;
    }

    /**
     * Returns the first authority with automatic sync on, checking email, then contacts, then
     * calendar, then tasks when enabled. With master sync off or none enabled, it returns an empty
     * string.
     */
    public static String getAppropriateAuthority(Account amAccount) {
        String authority = "";
        if (!ContentResolver.getMasterSyncAutomatically()) {
            LogUtils.w(TAG,
                    "getAppropriateAuthority->master sync is off, return authority is empty.");
            return authority;
        } else {
            if (ContentResolver.getSyncAutomatically(amAccount, EmailContent.AUTHORITY)) {
                LogUtils.i(TAG,
                        "getAppropriateAuthority->return EmailContent.AUTHORITY.");
                return EmailContent.AUTHORITY;
            }
            if (ContentResolver.getSyncAutomatically(amAccount, ContactsContract.AUTHORITY)) {
                LogUtils.i(TAG,
                        "getAppropriateAuthority->return ContactsContract.AUTHORITY.");
                return ContactsContract.AUTHORITY;
            }
            if (ContentResolver.getSyncAutomatically(amAccount, CalendarContract.AUTHORITY)) {
                LogUtils.i(TAG,
                        "getAppropriateAuthority->return CalendarContract.AUTHORITY.");
                return CalendarContract.AUTHORITY;
            }
            if (HwUtility.isEnableTask()) {
                if (ContentResolver.getSyncAutomatically(amAccount, "com.android.providers.calendar.tasks")) {
                    LogUtils.i(TAG, "getAppropriateAuthority->return TasksContract.AUTHORITY.");
                    return "com.android.providers.calendar.tasks";
                }
            }
            LogUtils.i(TAG, "getAppropriateAuthority->return authority is empty..");
            return authority;
        }
    }

    /**
     * Prefix shared by the log lines of the calendar status path.
     */
    private static final String CALENDAR_TAG = "calendarissue-";

    /**
     * Only calendar mailboxes are reported. Any non-zero result, including -99 from a sync that
     * threw, counts as an exception.
     */
    private static void handleSyncStatusFailIfNeeded(Context context, Mailbox mailbox,
            boolean isInit, int ret) {
        if (null == mailbox) {
            LogUtils.w(TAG,
                    CALENDAR_TAG
                    + "handleSyncStatusFailIfNeeded->mailbox is null, return directly.");
            return;
        }
        if (Mailbox.TYPE_CALENDAR != mailbox.mType) {
            LogUtils.i(
                    TAG,
                    CALENDAR_TAG
                    + "handleSyncStatusFailIfNeeded->mailbox is not calendar, return directly.");
            return;
        }
        boolean isException = (0 != ret);
        LogUtils.i(TAG, CALENDAR_TAG
                + "handleSyncStatusFailIfNeeded->;isInit:" + isInit
                + " ;isException:" + isException + "; result:" + ret);
        sendCalendarInitSyncStatusToEmail(context, mailbox.mId, isInit, isException);
    }

    /**
     * Sends the mailbox id and both flags to the provider's "CalendarSyncFailedCounter" method;
     * errors are only logged.
     */
    private static void sendCalendarInitSyncStatusToEmail(Context context, long mailboxId,
            boolean isInit, boolean isException) {
        try {
            LogUtils.i(TAG, CALENDAR_TAG
                    + "sendCalendarInitSyncStatusToEmail->; mailboxId:" + mailboxId
                    + "; isInit:" + isInit + " ;isException:" + isException);

            Bundle bundle = new Bundle();
            bundle.putBoolean("exchange_call_provider", true);
            bundle.putLong("mailbox_id", mailboxId);
            bundle.putBoolean("is_init", isInit);
            bundle.putBoolean("is_exception", isException);
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.call(MAILBOX_URI, "CalendarSyncFailedCounter", null, bundle);
        } catch (Exception e) {
            LogUtils.e(TAG, CALENDAR_TAG + "sendCalendarInitSyncStatusToEmail->", e);
        }
    }

    /**
     * @param mailboxId
     */
    public static void putEmailParserErrorMailboxId(Long mailboxId) {
        // Ids stay in the set until removeMailboxIdInHashSet is called, and a repeated id is
        // stored only once.
        synchronized (sLock) {
            if (!sEmailParserErrorMailboxes.contains(mailboxId)) {
                sEmailParserErrorMailboxes.add(mailboxId);
            }
        }
    }

    /**
     * @param mailboxId
     * @return
     */
    public static boolean isInEmailParserErrorMailboxes(Long mailboxId) {
        synchronized (sLock) {
            // Reads under the same lock as the writers, so it sees the latest add or remove.
            return sEmailParserErrorMailboxes.contains(mailboxId);
        }
    }

    /**
     * @param mailboxId
     */
    public static void removeMailboxIdInHashSet(Long mailboxId) {
        synchronized (sLock) {
            // Removing an id that is not present leaves the set unchanged.
            sEmailParserErrorMailboxes.remove(mailboxId);
        }
    }

    /**
     * Matches when either domain substring appears anywhere in the lowercased address, not only
     * after the "@". Null or empty input returns false.
     */
    public static boolean isNetEaseMail(String strEmailAddress) {
        boolean isNet = false;
        if (TextUtils.isEmpty(strEmailAddress)) {
            return false;
        }
        if (strEmailAddress.toLowerCase(Locale.US).indexOf("163.com") != -1
                || strEmailAddress.toLowerCase(Locale.US).indexOf("126.com") != -1) {
            LogUtils.i(TAG, "isNetEaseMail-->contains 163.com or 126.com ");
            isNet = true;
        }
        return isNet;
    }

    /**
     * Serialises reads and writes of the device id preference.
     */
    private static Object sGetDeviceLock = new Object();
    private static String DEVICE_NAME_XML = "DeviceName";
    private static String DEVICE_NAME_KEY = "DeviceId";

    /**
     * Returns the id stored by setDeviceIdToXML, or null when none is stored or the context is
     * null.
     */
    public static String getDeviceIdFromXML(Context context) {
        if (null == context) {
            LogUtils.w(TAG, "getDeviceIdFromXML-->context == null direct return null");
            return null;
        }
        String deviceId = null;
        synchronized (sGetDeviceLock) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    DEVICE_NAME_XML, Context.MODE_PRIVATE);
            deviceId = sharedPrefs.getString(DEVICE_NAME_KEY, null);
            LogUtils.i(TAG, "getDeviceIdFromXML-->get deviceId from xml");
        }
        return deviceId;
    }

    /**
     * Empty ids are ignored, so this method cannot clear a stored id. apply() updates the
     * in-memory value at once and writes the file asynchronously, so a later getDeviceIdFromXML in
     * the same process sees the new id.
     */
    public static void setDeviceIdToXML(Context context, String deviceId) {
        if (null == context || TextUtils.isEmpty(deviceId)) {
            LogUtils.w(TAG,
                    "setDeviceIdToXML-->(context == null || deviceId is empty) direct return");
            return;
        }
        synchronized (sGetDeviceLock) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    DEVICE_NAME_XML, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(DEVICE_NAME_KEY, deviceId);
            editor.apply();
            LogUtils.i(TAG, "setDeviceIdToXML-->save deviceId to xml ");
        }
    }

    /**
     * True only for a non-empty value that starts with the literal prefix "androidc"; for example,
     * "androidc123" passes and "android123" fails.
     */
    public static boolean isConsistentDeviceId(String param) {
        boolean ret = false;
        if (TextUtils.isEmpty(param)) {
            return false;
        }
        if (param.startsWith("androidc")) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Numbers each new thread from an atomic counter starting at 1, so threads created at the same
     * time never get the same number.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            return new Thread(r, "THREAD_POOL_EXECUTOR_FOR_EAS #" + mCount.getAndIncrement());
        }
    };
    /**
     * A cached pool creates threads on demand with no upper bound and reuses idle ones; nothing in
     * this class shuts it down.
     */
    public static final ExecutorService THREAD_POOL_EXECUTOR_FOR_EAS =
            Executors.newCachedThreadPool(sThreadFactory);

}
