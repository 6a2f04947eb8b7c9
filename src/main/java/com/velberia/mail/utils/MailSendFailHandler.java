/*
 * Classifies mail-send failures from the EAS and SMTP paths, records them on the message row, and
 * then either schedules a delayed automatic resend or shows a failure notification. The three
 * showEasSendError overloads and showSmtpSendError turn an exception or status into a title and
 * update the message's syncServerId column. sendFailed uses that column as a retry counter capped
 * at FAILURE_THRESHOLD, while sendFailedConfirm overwrites it with a failure code that makes the
 * failure final. displaySendFailError reports statistics, stores the failure through
 * MailSendFailUtils, and then arms a one-minute alarm for ResendBroadcastReceiver or shows the
 * failure indicator. The receiver requests a sync of the outbox, and sendSuccess clears the
 * counter.
 */
package com.velberia.mail.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.email.EmailApplication;
import com.android.email.NotificationController;
import com.android.email.utils.NotificationUtils;
import com.velberia.email.service.CheckSendResultReceiver;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.MailStatusEvent;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.velberia.emailcommon.mail.MessagingException;
import com.velberia.log.utils.LogUtils;
import com.velberia.mailstat.EventId;
import com.norvavio.mail.core.sync.SyncDispatcher;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class MailSendFailHandler {

    /**
     * Value that isSendSuccess compares a send result against.
     */
    public static final int SEND_MAIL_SUCCESS = 0;

    /**
     * These fragments are matched with contains against lowercased exception or server text, so
     * they must stay lowercase or they can never match.
     */
    public static final String ERROR_MSG_543_REJECT = "543 reject";
    public static final String ERROR_MSG_550_MAILBOX_NOT_FOUND = "550 mailbox not found";
    public static final String ERROR_MSG_550_USER_NOT_FOUND = "550 user not found";
    public static final String ERROR_MSG_TIME_OUT = "timed out";
    public static final String ERROR_MSG_PIPE = "pipe";
    public static final String ERROR_MSG_IO = "i/o";
    public static final String ERROR_MSG_FAIL_CONNECT = "failed to connect";
    public static final String ERROR_MSG_UNKNOWHOST_EXCEPTION = "java.net.unknownhostexception";
    public static final String ERROR_MSG_NOT_AUTH = "cannot authenticate due to temporary system problem";
    public static final String ERROR_MSG_553_AUTH = "553 authentication is required";
    public static final String ERROR_MSG_554 = "554";
    public static final String ERROR_MSG_USER_REJECT = "userreject";
    public static final String ERROR_MSG_SPAM = "spam";
    public static final String ERROR_MSG_451 = "451";
    public static final String ERROR_MSG_MESSAGE_SIZE_EXCEED = "message size exceeds";
    public static final String ERROR_MSG_FILL_WRITE_ERROR = "queue file write error";

    /**
     * Selects rows of one mailbox whose syncServerId is null or a number below 3. A message whose
     * counter has reached FAILURE_THRESHOLD, or that holds a code written by sendFailedConfirm,
     * such as 5501 or 2001, does not match.
     */
    public static final String MAILBOX_KEY_AND_NOT_SEND_FAILED = "mailboxKey=? and " +
            "(syncServerId is null or CAST(syncServerId AS integer)<3)";
    /**
     * Matches any row that carries a counter or failure code. sendSuccess uses the same condition
     * so that it only clears rows that have one.
     */
    public static final String MAILBOX_KEY_SEND_FAILED = "syncServerId is not null ";

    /**
     * A stored count at or above this value is final. sendFailed stops incrementing it, and
     * displaySendFailError shows the failure with its final flag instead of scheduling a resend.
     */
    public static final int FAILURE_THRESHOLD = 3;

    /**
     * Written into syncServerId by sendFailedConfirm when the SMTP reply reports an unknown
     * mailbox or user. Because 5501 is above FAILURE_THRESHOLD, the failure becomes final on the
     * first occurrence.
     */
    public static final int FAILURE_SMTP_RECIPIENT_NOT_EXIST = 5501;

    /**
     * EAS status values shared by the showEasSendError overloads, the two string lookups and
     * isEasBreakSendOtherMail. Of these, 2001, 5001 and 5071 are stored as final codes by
     * sendFailedConfirm.
     */
    public static final int FAILURE_EAS_CERTIFICATE = 13;
    public static final int FAILURE_EAS_SECURITY = 14;
    public static final int FAILURE_EAS_MESSAGE = 15;
    public static final int FAILURE_EAS_LOGIN = 16;
    public static final int FAILURE_EAS_FILE_RW_IO = 11;
    public static final int FAILURE_EAS_NETWORK_IO = 12;
    public static final int FAILURE_EAS_EMAIL_LARGER = 2001;
    public static final int FAILURE_EAS_ATTACHMENT_LARGER = 5001;
    public static final int FAILURE_EAS_INSUFFICIENT_STORAGE = 5071;

    public static final int FAILURE_UNKOWN = 10;

    /**
     * Handles an EAS send that ended in an exception. It picks a title from the exception, bumps
     * the retry counter and hands the exception text to displaySendFailError as the reported
     * error.
     */
    public static void showEasSendError(Context context, long accountId,
                                        EmailContent.Message msg,
                                        boolean autoRetry, Exception e, int errorCode) {

        // remove existing send alarm
        Uri uri = msg.getUri();
        // The id is derived from the message URI's hash, so the same message always yields the
        // same id.
        CheckSendResultReceiver.cancelSendResultCheck(context, uri.hashCode() ^ 1);

        String errorMessage;
        String title = context.getString(R.string.outbox_alert_title_sent_failed);

        // Timeouts and unknown hosts get the network title. displaySendFailError treats that title
        // as retryable, and the exception class name becomes the reported error text.
        if (e instanceof SocketTimeoutException) {

            title = context.getString(R.string.outbox_alert_description_fail_network);
            errorMessage = "SocketTimeoutException";

        } else if (e instanceof UnknownHostException) {

            title = context.getString(R.string.outbox_alert_description_fail_network);
            errorMessage = "UnknownHostException";

        } else {

            // Otherwise the exception message becomes the title, unless it reads like a network
            // failure, in which case the network title is used. A null or empty message keeps the
            // generic sent-failed title.
            errorMessage = e.getMessage();
            if (!TextUtils.isEmpty(errorMessage)) {

                String lowerMessage = errorMessage.toLowerCase();
                if (lowerMessage.contains("i/o error during system call") || lowerMessage.contains("unable to resolve host")) {
                    title = context.getString(R.string.outbox_alert_description_fail_network);
                } else {
                    title = errorMessage;
                }
            }
        }

        LogUtils.e(LogUtils.TAG, e, "Eas showEasSendError", new Object[]{});

        // Each failure here goes through the counter. With an existing count of 2, this returns 3,
        // and the notification is then shown as final.
        int trueTime = sendFailed(context, msg.mId);

        displaySendFailError(context, accountId, msg.mMailboxKey, title, trueTime, false, msg, errorCode, errorMessage);
    }

    /**
     * Handles an EAS failure given as an error type plus a description. The title comes from
     * getStringByEasErrorType and the description is what gets reported.
     */
    public static void showEasSendError(Context context, long accountId, EmailContent.Message msg,
                                        boolean autoRetry, int errorType, String desc) {
        // remove existing send alarm
        Uri uri = msg.getUri();
        CheckSendResultReceiver.cancelSendResultCheck(context, uri.hashCode() ^ 1);

        int trueTime = sendFailed(context, msg.mId);

        String errorStr = getStringByEasErrorType(context, errorType);

        displaySendFailError(context, accountId, msg.mMailboxKey, errorStr, trueTime, false, msg,
                errorType, desc);
    }

    /**
     * Handles an EAS send status from the server. Size and storage statuses are recorded as final
     * codes, and all other statuses go through the retry counter.
     */
    public static void showEasSendError(Context context, long accountId, EmailContent.Message msg,
                                        boolean autoRetry, int sendMessageStatus, int easResponseCode) {

        // remove existing send alarm
        Uri uri = msg.getUri();
        CheckSendResultReceiver.cancelSendResultCheck(context, uri.hashCode() ^ 1);

        // Set only for the two size statuses and passed on as displaySendFailError's size flag.
        // Insufficient storage is stored as final but is not flagged.
        boolean flag = false;

        if (FAILURE_EAS_ATTACHMENT_LARGER == sendMessageStatus || sendMessageStatus == FAILURE_EAS_EMAIL_LARGER) {
            flag = true;
        }

        int trueTime = 0;
        if (FAILURE_EAS_ATTACHMENT_LARGER == sendMessageStatus
                || FAILURE_EAS_INSUFFICIENT_STORAGE == sendMessageStatus
                || FAILURE_EAS_EMAIL_LARGER == sendMessageStatus) {

            // The returned status, for example 5001, is then used as the try count. Since that is
            // at least FAILURE_THRESHOLD, no resend is scheduled.
            trueTime = sendFailedConfirm(context, msg.mId, sendMessageStatus);

        } else {

            trueTime = sendFailed(context, msg.mId);

        }
        // easResponseCode is only logged. The title depends on sendMessageStatus alone, and no
        // error text is reported for this path.
        String errorStr = getStringByEasErrorCode(context, sendMessageStatus, easResponseCode);

        displaySendFailError(context, accountId, msg.mMailboxKey, errorStr, trueTime, flag, msg,
                sendMessageStatus, null);
    }

    /**
     * Maps types 11, 13 and 14 to specific strings and logs them. Every other type falls back to
     * the generic sent-failed title without logging.
     */
    public static String getStringByEasErrorType(Context context, int errorType) {

        switch (errorType) {

            case FAILURE_EAS_FILE_RW_IO:
                LogUtils.e(LogUtils.TAG, "Eas: Read or write file exception", new Object[]{});
                return context.getString(R.string.outbox_alert_rw_io_error);

            case FAILURE_EAS_CERTIFICATE:
                LogUtils.e(LogUtils.TAG, "Eas: Got certificate error from server during outbox sync", new Object[]{});
                return context.getString(R.string.outbox_alert_certificate_error);

            case FAILURE_EAS_SECURITY:
                LogUtils.e(LogUtils.TAG, "Eas: Got provision error from server during outbox sync", new Object[]{});
                return context.getString(R.string.outbox_alert_description_provision_error);

            default:
                return context.getString(R.string.outbox_alert_title_sent_failed);
        }
    }

    public static void showSendLoginError(Context context, long accountId, NotificationController notificationController) {
        notificationController.showLoginFailedNotification(accountId);
        LogUtils.e(LogUtils.TAG, "Got auth error from server during outbox sync", new Object[]{});
    }

    /**
     * Maps a send status to a title and logs the server code. Attachment-too-large (5001) gets the
     * general sent-failed description rather than the size message, and unknown statuses get the
     * generic title.
     */
    public static String getStringByEasErrorCode(Context context, int sendMessageStatus,
                                                 int easErrorCode) {

        String errorStr = null;

        switch (sendMessageStatus) {

            case FAILURE_EAS_MESSAGE:
                LogUtils.e(LogUtils.TAG, "Eas: Send mail failed during outbox sync: %d", easErrorCode);
                errorStr = context.getString(R.string.outbox_alert_title_sent_failed);
                break;

            case FAILURE_EAS_SECURITY:
                LogUtils.e(LogUtils.TAG, "Eas: Got provision error from server during outbox sync: %d", easErrorCode);
                errorStr = context.getString(R.string.outbox_alert_description_provision_error);
                break;

            case FAILURE_EAS_LOGIN:
                LogUtils.e(LogUtils.TAG, "Eas: Got auth error from server during outbox sync: %d", easErrorCode);
                errorStr = context.getString(R.string.outbox_alert_description_auth_error);
                break;

            case FAILURE_EAS_NETWORK_IO:
                LogUtils.e(LogUtils.TAG, "Eas: Got other HTTP error from server during outbox sync: %d", easErrorCode);
                errorStr = context.getString(R.string.mail_header_network_not_available);
                break;

            case FAILURE_EAS_EMAIL_LARGER:
                LogUtils.e(LogUtils.TAG, "Eas: Send large mail during outbox sync: %d", easErrorCode);
                errorStr = context.getString(R.string.outbox_alert_description_email_size_error);
                break;

            case FAILURE_EAS_ATTACHMENT_LARGER:
                LogUtils.e(LogUtils.TAG, "Eas: Send large attachment during outbox sync: %d", easErrorCode);
                errorStr = context.getString(R.string.outbox_alert_description_sent_failed);
                break;

            case FAILURE_EAS_INSUFFICIENT_STORAGE:
                LogUtils.e(LogUtils.TAG, "Eas: Insufficient storage during outbox sync: %d", easErrorCode);
                errorStr = context.getString(R.string.outbox_alert_description_insufficient_storage_error);
                break;

            default:
                errorStr = context.getString(R.string.outbox_alert_title_sent_failed);
        }

        return errorStr;

    }

    /**
     * Records a failed SMTP send and shows the matching error.
     * Returns true for authentication and network errors.
     */
    public static boolean showSmtpSendError(Context context, Account account,
            long outboxId, long rawMessageId, MessagingException e,
            NotificationController notificationController) {

        String errorMsg = null;

        // An authentication failure is recognised either by the exception's own type or by an
        // AuthenticationFailedException cause.
        boolean isAuthFailed = e.getExceptionType() == MessagingException.AUTHENTICATION_FAILED;
        boolean isAuthFailCausedBy = e.getCause() != null && e.getCause() instanceof AuthenticationFailedException;
        boolean emailSendFailed = false;
        if (isAuthFailed || isAuthFailCausedBy) {

            LogUtils.e(LogUtils.TAG, e, "Smtp: authentication failed", new Object[]{});

            // The login notification replaces the send-failure path: the counter is bumped, but
            // displaySendFailError is not called, so no statistics event, stored failure or resend
            // alarm follows.
            notificationController.showLoginFailedNotification(account.getId());

            sendFailed(context, rawMessageId);

            emailSendFailed = true;

        } else {

            // The cause's localized text is preferred for matching. The outer message is used only
            // when the cause has none.
            Throwable cause = e.getCause();
            if (cause != null) {
                if (cause instanceof SocketTimeoutException) {

                    String title = context.getString(R.string.outbox_alert_description_fail_network);
                    LogUtils.e(LogUtils.TAG, e, "Smtp: " + cause.getLocalizedMessage(), new Object[]{});

                    int trytime = sendFailed(context, rawMessageId);

                    // A socket-timeout cause returns true right away with the network title, which
                    // is one of the two titles that allow an automatic resend while the count is
                    // below 3.
                    displaySendFailError(context, account.getId(), outboxId, title, trytime, false, EmailContent.Message.restoreMessageWithId(context, rawMessageId), -9999999, "SocketTimeoutException");
                    return true;

                } else {
                    errorMsg = cause.getLocalizedMessage();
                }

            }

            // Fallback chain: cause text, then outer message, then the generic title when both are
            // empty.
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = e.getMessage();
            }

            String errorTitle = null;
            if (TextUtils.isEmpty(errorMsg)) {

                errorTitle = context.getString(R.string.outbox_alert_title_sent_failed);
                LogUtils.e(LogUtils.TAG, e, "Smtp: " + errorTitle, new Object[]{});

                int trytime = sendFailed(context, rawMessageId);
                displaySendFailError(context, account.getId(), outboxId, errorTitle, trytime, false, EmailContent.Message.restoreMessageWithId(context, rawMessageId), -9999999, null);

                return false;

            }

            // Matching ignores case; the original text is what gets shown and reported
            String lowerErrorMsg = errorMsg.toLowerCase();
            // The branches are tested in order, so a text matching several patterns takes the
            // first. For example, a 554 spam reply that also mentions "timed out" is handled as a
            // network error.
            if (lowerErrorMsg.contains(ERROR_MSG_550_MAILBOX_NOT_FOUND)
                    || lowerErrorMsg.contains(ERROR_MSG_550_USER_NOT_FOUND)) {

                errorTitle = context.getString(R.string.outbox_alert_mailbox_not_found);
                LogUtils.e(LogUtils.TAG, e, "Smtp: " + errorTitle, new Object[]{});

                // Recipient-not-found is stored as the final code 5501 instead of being counted,
                // so it is never resent automatically.
                int trytime = sendFailedConfirm(context, rawMessageId, FAILURE_SMTP_RECIPIENT_NOT_EXIST);
                displaySendFailError(context, account.getId(), outboxId, errorTitle, trytime, false, EmailContent.Message.restoreMessageWithId(context, rawMessageId), -9999999, errorMsg);

                return false;

            } else if (lowerErrorMsg.contains(ERROR_MSG_TIME_OUT) || lowerErrorMsg.contains(ERROR_MSG_PIPE) || lowerErrorMsg.contains(ERROR_MSG_IO)) {

                // Timeout, broken pipe and I/O texts get the HTTP-error title.
                // displaySendFailError also treats this title as retryable.
                errorTitle = context.getString(R.string.outbox_alert_description_http_error);
                LogUtils.e(LogUtils.TAG, e, "Smtp: " + errorTitle, new Object[]{});

                int trytime = sendFailed(context, rawMessageId);
                displaySendFailError(context, account.getId(), outboxId, errorTitle, trytime, false, EmailContent.Message.restoreMessageWithId(context, rawMessageId), -9999999, errorMsg);

                emailSendFailed = true;

            } else if (isRejectByServer(errorMsg)) {

                // The format string is filled with the domain label from getAccountDomain, and the
                // message subject is appended when there is one.
                errorTitle = context.getString(R.string.outbox_alert_description_reject_by_server);
                errorTitle = String.format(errorTitle, getAccountDomain(account));

                EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, rawMessageId);
                if (message != null && !TextUtils.isEmpty(message.mSubject)) {

                    errorTitle = errorTitle + " - " + message.mSubject;
                }

                LogUtils.d(LogUtils.TAG, e, "Smtp: " + errorTitle, new Object[]{});

                int trytime = sendFailed(context, rawMessageId);

                displaySendFailError(context, account.getId(), outboxId, errorTitle, trytime, false, EmailContent.Message.restoreMessageWithId(context, rawMessageId), -9999999, errorMsg);

            } else if (lowerErrorMsg.contains(ERROR_MSG_FAIL_CONNECT) || lowerErrorMsg.contains(ERROR_MSG_UNKNOWHOST_EXCEPTION)) {

                // Connect failures and unknown hosts use the network title, which keeps them
                // eligible for the delayed resend.
                errorTitle = context.getString(R.string.outbox_alert_description_fail_network);
                LogUtils.e(LogUtils.TAG, e, "Smtp: " + errorTitle, new Object[]{});

                int trytime = sendFailed(context, rawMessageId);
                displaySendFailError(context, account.getId(), outboxId, errorTitle, trytime, false, EmailContent.Message.restoreMessageWithId(context, rawMessageId), -9999999, errorMsg);

                emailSendFailed = true;

            } else if (lowerErrorMsg.contains(ERROR_MSG_NOT_AUTH)) {

                // This title is also filled with the account's domain label. It is not one of the
                // two retryable titles, so it is shown at once.
                errorTitle = context.getString(R.string.outbox_alert_description_cannot_authenticate);
                errorTitle = String.format(errorTitle, getAccountDomain(account));
                LogUtils.e(LogUtils.TAG, e, "Smtp: " + errorTitle, new Object[]{});

                int trytime = sendFailed(context, rawMessageId);
                displaySendFailError(context, account.getId(), outboxId, errorTitle, trytime, false, EmailContent.Message.restoreMessageWithId(context, rawMessageId), -9999999, errorMsg);

                return false;

            } else if (lowerErrorMsg.contains(ERROR_MSG_553_AUTH)) {

                // A 553 authentication-required reply is counted and shown but, unlike the earlier
                // authentication path, raises no login notification.
                errorTitle = context.getString(R.string.outbox_alert_description_fail_authentication);
                LogUtils.e(LogUtils.TAG, e, "Smtp: " + errorTitle, new Object[]{});

                int trytime = sendFailed(context, rawMessageId);
                displaySendFailError(context, account.getId(), outboxId, errorTitle, trytime, false, EmailContent.Message.restoreMessageWithId(context, rawMessageId), -9999999, errorMsg);

            }
            // Message size exceeds the server limit
            else if (isExceedAttachmentSizeLimit(errorMsg)) {

                // Because "451" is matched anywhere in the text, any reply containing it reaches
                // this branch if no earlier pattern matched.
                errorTitle = context.getString(R.string.outbox_alert_description_email_size_error);
                LogUtils.e(LogUtils.TAG, e, "Smtp: " + errorTitle, new Object[]{});

                int trytime = sendFailed(context, rawMessageId);
                displaySendFailError(context, account.getId(), outboxId, errorTitle, trytime, true, EmailContent.Message.restoreMessageWithId(context, rawMessageId), -9999999, errorMsg);

                return false;
            } else {

                // Unrecognised text is shown verbatim as the title.
                errorTitle = errorMsg;
                LogUtils.e(LogUtils.TAG, e, "Smtp: unknown error", new Object[]{});

                int trytime = sendFailed(context, rawMessageId);
                displaySendFailError(context, account.getId(), outboxId, errorTitle, trytime, false, EmailContent.Message.restoreMessageWithId(context, rawMessageId), -9999999, errorMsg);

            }
        }

        // False is returned for an empty message, a missing recipient, a temporary authentication
        // problem, size limits, a server rejection, 553 and unknown errors. True is returned only
        // for the authentication and network paths.
        return emailSendFailed;
    }

    public static boolean isRejectByServer(String errorMsg) {

        if (TextUtils.isEmpty(errorMsg)) {

            return false;
        }

        errorMsg = errorMsg.toLowerCase();
        // Because && binds tighter than ||, this is true for "543 reject", or for "554" together
        // with "userreject" or "spam". For example, "554 spam detected" gives true and "554
        // denied" gives false.
        return errorMsg.contains(ERROR_MSG_543_REJECT)
                || errorMsg.contains(ERROR_MSG_554)
                && (errorMsg.contains(ERROR_MSG_USER_REJECT) || errorMsg.contains(ERROR_MSG_SPAM));
    }

    public static boolean isExceedAttachmentSizeLimit(String errorMsg) {

        if (TextUtils.isEmpty(errorMsg)) {

            return false;
        }

        errorMsg = errorMsg.toLowerCase();
        // Any one of the three fragments is enough, matched case-insensitively.
        return errorMsg.contains(ERROR_MSG_451)
                || errorMsg.contains(ERROR_MSG_MESSAGE_SIZE_EXCEED)
                || errorMsg.contains(ERROR_MSG_FILL_WRITE_ERROR);
    }

    /**
     * Returns the label between '@' and the first '.' after it. For a host part abc.xyz this gives
     * abc, and it returns an empty string when there is no '@', no dot after it, or no address at
     * all.
     */
    private static String getAccountDomain(Account account) {

        String address = account.getEmailAddress();
        if (TextUtils.isEmpty(address)) {

            return "";
        }

        int symbolAtPosition = address.indexOf("@");
        // When '@' is missing, indexOf(".", -1) searches from the start, so the -1 check on
        // symbolAtPosition below is what rejects the address.
        int symbolDotPosition = address.indexOf(".", symbolAtPosition);
        if (symbolAtPosition == -1
                || symbolDotPosition == -1
                || symbolAtPosition >= symbolDotPosition) {

            return "";
        }

        return address.substring(symbolAtPosition + 1, symbolDotPosition);
    }

    /**
     * Common sink for every displayed send failure. trueTimes is either the retry count from
     * sendFailed or a final code from sendFailedConfirm, and it decides between an automatic
     * resend and a notification.
     */
    public static void displaySendFailError(final Context context,
            long accountId, long inboxId, String title, int trueTimes, boolean isExceedAttachmentSizeLimitt, EmailContent.Message msg, final int messageStatus, String errorMsg) {

        // Report the send failure to statistics
        KingsoftAgent.onEventHappened("WPSMAIL_B3d");

        // The reported domain comes from the message's sender address, so msg is dereferenced here
        // for every call.
        KsoStatProxy.getInstance().onEventHappened(
                new MailStatusEvent(
                        EventId.emptyString,
                        "fail",
                        "send",
                        errorMsg,
                        com.android.email.providers.Account.getDomain(msg.mFromAddress)
                ));

        if (isExceedAttachmentSizeLimitt) {
            MailSendFailUtils.updateAttachmentSizeLimit(context, msg, false, messageStatus,
                    errorMsg);
        } else {
            MailSendFailUtils.updateAttachmentSizeLimit(context, msg, false, messageStatus,
                    errorMsg);
        }

        // The resend receiver is registered on the application context so that it does not depend
        // on the caller's context.
        final Context curContext = EmailApplication.getInstance().getApplicationContext();
        // A resend is armed only when both hold: the count is below 3, and the title is exactly
        // the network or HTTP-error string. Any other title, or a count of 3 or a final code, goes
        // to the notification instead.
        if (trueTimes < FAILURE_THRESHOLD
                && (context.getString(R.string.outbox_alert_description_fail_network).equals(title)
                        || context.getString(R.string.outbox_alert_description_http_error).equals(title))) {
            Utils.registerResendBroadcastReceiver(curContext);
            Intent intent = new Intent(ResendBroadcastReceiver.MAIL_RESEND_ACTION);
            intent.putExtra(ResendBroadcastReceiver.MAIL_RESEND_ACCOUNT_ID, accountId);
            intent.putExtra(ResendBroadcastReceiver.MAIL_RESEND_OUTBOX_ID, inboxId);
            // The account id is the request code, so alarms for different accounts use distinct
            // PendingIntents. The outbox id travels as an extra for the receiver to read.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) accountId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm fires MAIL_RESEND_DELAY_TIME (one minute) of elapsed real time from now
            // and does not wake the device.
            mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + ResendBroadcastReceiver.MAIL_RESEND_DELAY_TIME, pendingIntent);
        } else {
            // The last argument marks the failure as final once the count or stored code reaches
            // FAILURE_THRESHOLD.
            NotificationUtils.displaySentFailIndicator(
                    context, accountId, title, trueTimes >= FAILURE_THRESHOLD);
        }
    }

    public static void displayInsertOutboxError(Context context, long accountId) {

        // An outbox insertion failure is always shown as final, with the generic title and without
        // touching any counter.
        NotificationUtils.displaySentFailIndicator(
                context, accountId, context.getString(R.string.outbox_alert_title_sent_failed), true);
    }

    public static void sendSuccess(Context context, long rawMessageId) {

        ContentValues cv = new ContentValues();
        cv.put("syncServerId", (String) null);
        Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, rawMessageId);
        // Resets the retry counter after a successful send. The where clause limits the update to
        // a row that actually holds a counter or code.
        context.getContentResolver().update(uri, cv, "syncServerId is not null", null);
    }

    /**
     * Reads the stored counter, increments it and writes it back, returning the new value. For
     * example, a stored 1 becomes 2. If the query finds no row, 0 is written and returned.
     */
    public static int sendFailed(Context context, long rawMessageId) {

        int trueTime = 0;

        Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, rawMessageId);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {

            try {

                if (cursor.moveToFirst()) {

                    int columnIndex = cursor.getColumnIndex("syncServerId");
                    long time = cursor.getLong(columnIndex);
                    trueTime = (int) time;
                    // At or above the threshold, including any final code, it returns 3 without
                    // writing. The finally block still closes the cursor on that early return.
                    if (trueTime >= FAILURE_THRESHOLD) {
                        return FAILURE_THRESHOLD;
                    } else {
                        trueTime++;
                    }
                }

            } catch (Exception e) {

                LogUtils.e(LogUtils.TAG, "Send message failed, trytimes : " + trueTime, new Object[]{e});

            } finally {

                cursor.close();
            }
        }

        // The counter is written as a number so that the CAST comparison in
        // MAILBOX_KEY_AND_NOT_SEND_FAILED can read it.
        ContentValues cv = new ContentValues();
        cv.put("syncServerId", trueTime);
        context.getContentResolver().update(uri, cv, null, null);

        LogUtils.w(LogUtils.TAG, "Send message try times = " + trueTime + " id = " + rawMessageId, new Object[]{});
        return trueTime;
    }

    /**
     * Overwrites the counter with an error code such as 5501 or 2001, and returns that code for
     * use as the try count. Because every such code exceeds FAILURE_THRESHOLD, the failure is
     * treated as final downstream.
     */
    public static int sendFailedConfirm(Context context, long rawMessageId, int errorType) {
        Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, rawMessageId);
        ContentValues cv = new ContentValues();
        cv.put("syncServerId", errorType);
        context.getContentResolver().update(uri, cv, null, null);
        LogUtils.w(LogUtils.TAG, "Send message try times(errorType) = " + errorType + " id = " + rawMessageId, new Object[]{});
        return errorType;
    }
    /**
     * Statuses 13, 14, 15, 2001 and 5001 return false, so the caller may go on sending the
     * remaining messages after those.
     */
    public static boolean isEasBreakSendOtherMail(int easErrorType) {
        boolean exitQuit = false;
        //network exception or file reading and writing exception or need loging again and insufficient storage ,this time do not send remained mail
        if (easErrorType == MailSendFailHandler.FAILURE_EAS_NETWORK_IO
                || easErrorType == MailSendFailHandler.FAILURE_EAS_FILE_RW_IO || easErrorType == MailSendFailHandler.FAILURE_EAS_LOGIN
                || easErrorType == MailSendFailHandler.FAILURE_EAS_INSUFFICIENT_STORAGE) {
            exitQuit = true;
        }
        return exitQuit;
    }

    public static boolean isSendSuccess(int result) {
        return result == SEND_MAIL_SUCCESS;
    }

    /**
     * Fired by the alarm from displaySendFailError. It turns the stored account and outbox ids
     * into a sync request for the outbox.
     */
    public static class ResendBroadcastReceiver extends BroadcastReceiver {

        public static final String MAIL_RESEND_ACTION = "com.android.email.action.MAIL_RESEND";

        public static final String MAIL_RESEND_OUTBOX_ID = "resend_outbox_id";
        public static final String MAIL_RESEND_ACCOUNT_ID = "resend_account_id";

        public static final long MAIL_RESEND_DELAY_TIME = 60000L;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!MAIL_RESEND_ACTION.equals(intent.getAction())) {
                return;
            }

            // Missing extras default to 0, so an intent without both ids is ignored, as is one
            // whose account no longer exists.
            long accountId = intent.getLongExtra(MAIL_RESEND_ACCOUNT_ID, 0);
            long outboxId = intent.getLongExtra(MAIL_RESEND_OUTBOX_ID, 0);
            if (accountId <= 0 || outboxId <= 0) {
                return;
            }

            Account account = Account.restoreAccountWithId(context, accountId);
            if (account == null) {
                return;
            }

            Bundle bundle = Mailbox.createSyncBundle(outboxId);
            // The standard sync extras mark the request as user-initiated, ask the framework not
            // to reschedule it on a soft error, and place it ahead of pending syncs.
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

            // The platform account is built from the account's address and the account type
            // configured for its protocol, which is what the sync request is keyed on.
            EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(
                    context, account.getProtocol(context));
            android.accounts.Account acc = new android.accounts.Account(
                    account.getEmailAddress(), info.accountType);
            SyncDispatcher.requestSync(acc, EmailContent.AUTHORITY, bundle);
            LogUtils.i(LogUtils.TAG,
                    "Resend broadcast receive resend action request sync %s", bundle.toString());
        }

    }
}
