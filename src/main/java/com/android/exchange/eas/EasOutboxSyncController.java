/*
 * Applies two outbox send-failure policies, each turned on only when a system setting is exactly
 * "true". One policy moves a message the server rejects as too large back to the account's drafts.
 * The other retries a failed send a limited number of times, keeping the count in the message
 * row's syncServerId column; scheduleRetryOrMoveBackToDraft raises the count and
 * getNotSendRetryFailedSelect filters on it. The mapping methods turn server codes into the
 * results 257, 258 and 514, and setExitCodeFromResult, needRetrySent and notBlockSyncOutBox act on
 * those. When the customization handler reports draft moves as restricted, the three-argument
 * requireMoveMessageToDraft, which every other method here calls, cancels the move.
 */
package com.android.exchange.eas;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.huawei.cust.HwCustUtils;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.exchange.utility.EasUtils;

public class EasOutboxSyncController {
    private static final String IMAP_EMAIL_EASOUTBOXSYNCHANDLER = "EasOutboxSyncController";

    /**
     * The setting is read once, in the constructor, so a change to it takes effect only for a
     * newly built controller; a missing setting leaves the flag false.
     */
    private boolean mEnableSendTooLarge = false;
    private boolean mEnableSendRetryFail = false;
    /**
     * Treated as possibly null, because the createObj result is used as it is; each use checks for
     * null before calling isDraftMoveRestricted.
     */
    private HwCustEasOutboxSyncHandler mCustSyncHandler;

    public EasOutboxSyncController() {
        mEnableSendTooLarge = "true".equals(
                HwUtility.settingExGetString(HwUtils.getAppContext(), "showSendMailfailToast"));
        mEnableSendRetryFail = "true".equals(
                HwUtility.settingExGetString(HwUtils.getAppContext(), "email_send_retry"));
        mCustSyncHandler = (HwCustEasOutboxSyncHandler) HwCustUtils.createObj(
                HwCustEasOutboxSyncHandler.class, new Object[0]);
    }

    public String getNotSendRetryFailedSelect(String select) {
        // The caller's selection is replaced only when retry handling is on and draft moves are
        // restricted. In that mode a message whose retries are used up stays in the outbox with
        // syncServerId 3, so this filter skips it. Rows with a null or lower count still match.
        // The replacement takes a single mailboxKey argument.
        if (isEnableSendRetryFail() && mCustSyncHandler != null
                && mCustSyncHandler.isDraftMoveRestricted()) {
            select = "mailboxKey=? and (syncServerId is null or syncServerId!=3)";
        }
        return select;
    }

    public int dealWithSendTooLarge(int code, Context context, long accountId, long messageId, int result) {
        int realResult = result;
        // Example: with the flag on, code 500 gives 257 and a move to drafts, and code 503 gives
        // 21. Code 404, or any code while the flag is off, returns result unchanged.
        if (isEnableSendTooLarge() && isServerError(code)) {
            if (500 == code) {
                LogUtils.i(IMAP_EMAIL_EASOUTBOXSYNCHANDLER,
                    "dealWithSendTooLarge->code is SC_INTERNAL_SERVER_ERROR requireMoveMessageToDraft msgId : "
                    + String.valueOf(messageId) + " return SEND_TOO_LARGE_MAIL_FAIL");
                // SEND_TOO_LARGE_MAIL_FAIL
                realResult = 257;
                // The move goes through the restriction check, so in restricted mode 257 is still
                // returned but the message stays in the outbox.
                requireMoveMessageToDraft(context, accountId, messageId);
            } else {
                LogUtils.i(IMAP_EMAIL_EASOUTBOXSYNCHANDLER,
                    "dealWithSendTooLarge-> return EmailServiceStatus.REMOTE_EXCEPTION");
                // REMOTE_EXCEPTION
                realResult = 21;
            }
        } else {
            LogUtils.i(IMAP_EMAIL_EASOUTBOXSYNCHANDLER,
                "dealWithSendTooLarge->!isEnableSendTooLarge()  or !isServerError(code) directly return defaultResult ="
                + result);
        }
        return realResult;
    }

    public boolean isEnableSendTooLarge() {
        return mEnableSendTooLarge;
    }

    public boolean isEnableSendRetryFail() {
        return mEnableSendRetryFail;
    }

    public int scheduleRetryOrMoveBackToDraft(Context context, Cursor c) {
        // The cursor must sit on a row whose column 0 is the message id and whose column 9 holds
        // syncServerId as text, which is the stored retry count.
        long msgId = c.getLong(0);
        String serverId = c.getString(9);
        int retryTime = 0;
        if (serverId != null) {
            try {
                // A null or unparsable value counts as zero retries, so the count starts over at
                // 1.
                retryTime = Integer.parseInt(serverId);
            } catch (NumberFormatException e) {
                LogUtils.e(IMAP_EMAIL_EASOUTBOXSYNCHANDLER, "Parse Error requireMoveMessageToDraft");
            }
        }
        // Trace: a stored null becomes 1 and returns 514, 1 becomes 2 and returns 514, and 2 takes
        // the else branch. A message therefore gets two retry results before 258.
        if (retryTime < 2) {
            retryTime++;
            ContentValues cv = new ContentValues();
            cv.put("syncServerId", Integer.valueOf(retryTime));
            EmailContent.Message.update(context, EmailContent.Message.MESSAGE_CONTENT_URI, msgId, cv);
            LogUtils.i(IMAP_EMAIL_EASOUTBOXSYNCHANDLER, "scheduleRetryOrMoveBackToDraft->SC_INTERNAL_SERVER_ERROR" +
                    " requireMoveMessageToDraft and return SEND_NEED_RETRY");
            // SEND_NEED_RETRY
            return 514;
        } else {
            ContentValues cv = new ContentValues();
            if (mCustSyncHandler != null
                    && mCustSyncHandler.isDraftMoveRestricted()) {
                // In restricted mode a previous count of 2 is stored as 3, the value
                // getNotSendRetryFailedSelect excludes. Otherwise the count resets to 0, and
                // moveLargeFaliedMessageToDraft moves the message to drafts when it sees 258.
                cv.put("syncServerId", Integer.valueOf(retryTime + 1));
            } else {
                cv.put("syncServerId", Integer.valueOf(0));
            }
            LogUtils.i(IMAP_EMAIL_EASOUTBOXSYNCHANDLER, "scheduleRetryOrMoveBackToDraft->retryTime : "
                    + String.valueOf(retryTime) + " and return SEND_RETRY_FAILED");
            EmailContent.Message.update(context, EmailContent.Message.MESSAGE_CONTENT_URI, msgId, cv);
            // SEND_RETRY_FAILED
            return 258;
        }
    }

    public void requireMoveMessageToDraft(Context context, long accountId, long messageId) {
        // An id of -1 is rejected before any mailbox lookup or update.
        if (messageId == -1) {
            LogUtils.e(IMAP_EMAIL_EASOUTBOXSYNCHANDLER, "Error in requireMoveMessageToDraft,messageId error");
            return;
        }
        if (mCustSyncHandler != null && mCustSyncHandler.isDraftMoveRestricted()) {
            LogUtils.i(IMAP_EMAIL_EASOUTBOXSYNCHANDLER, "requireMoveMessageToDraft->Cancelled moveToDraft");
            return;
        }
        requireMoveMessageToDraft(context, accountId, messageId, false);
    }

    public void requireMoveMessageToDraft(Context context, long accountId, long messageId, boolean isFlagUnLoad) {
        // Only mailboxKey changes, plus flagLoaded when asked, so the row keeps its other columns,
        // including syncServerId.
        final long draftFolderId = Mailbox.findMailboxOfType(context, accountId, Mailbox.TYPE_DRAFTS);
        LogUtils.i(IMAP_EMAIL_EASOUTBOXSYNCHANDLER,"requireMoveMessageToDraft-> move message of outbox to draft");
        ContentResolver resolver = context.getContentResolver();
        ContentValues moveToDraftValues = new ContentValues();
        moveToDraftValues.put("mailboxKey", draftFolderId);
        if(isFlagUnLoad) {
            moveToDraftValues.put("flagLoaded", 1);
        }
        Uri syncedUri = ContentUris.withAppendedId(EmailContent.Message.MESSAGE_CONTENT_URI, messageId);
        resolver.update(syncedUri, moveToDraftValues, null, null);
    }

    public boolean isServerError(int code) {
        // The range is inclusive: 500 and 507 count as server errors, while 499 and 508 do not.
        return code >= 500 && code <= 507;
    }

    public int moveLargeFaliedMessageToDraft(Context context, int result, long accountId, long messageId, Cursor c) {
        // Only a -4 result with retry handling on enters the retry path; any other result is
        // returned untouched.
        if (isEnableSendRetryFail() && result == -4) {
            result = scheduleRetryOrMoveBackToDraft(context, c);
            if (result ==  258) {
                requireMoveMessageToDraft(context, accountId, messageId);
            }
        }
        return result;
    }

    public int moveTooLargeMailToDraft(Context context, int status, int result, long accountId, long messageId) {
        // 110: SERVER_STATUS_ERROR_CODE
        if (isEnableSendTooLarge() && 110 == status) {
            // 257 is returned even when the restriction check cancels the move.
            LogUtils.i(IMAP_EMAIL_EASOUTBOXSYNCHANDLER,
                    "moveTooLargeMailToDraft->status is SERVER_STATUS_ERROR_CODE msgId : " + String.valueOf(messageId));
            requireMoveMessageToDraft(context,accountId,messageId);
            result = 257;
        }
        return result;
    }

    public int setExitCodeFromResult(int result, int exitcode) {
        switch (result) {
            case 257: // SEND_TOO_LARGE_MAIL_FAIL
            case 258: // SEND_RETRY_FAILED
            case HwCustEasOutboxSyncHandlerImpl.SEND_NEED_RETRY:
                // Only the three send-failure and retry results overwrite the exit code; every
                // other result leaves exitcode as passed in.
                exitcode = result;
                break;
            default:
                break;
        }
        return exitcode;
    }

    /**
     * This is gated on the retry flag.
     */
    public boolean needRetrySent(int exitCode) {
        // A SEND_NEED_RETRY result reaches the exit code that this checks by way of
        // setExitCodeFromResult.
        if (isEnableSendRetryFail() && HwCustEasOutboxSyncHandlerImpl.SEND_NEED_RETRY == exitCode) {
            LogUtils.i(IMAP_EMAIL_EASOUTBOXSYNCHANDLER, "need retry sent");
            return true;
        }
        return false;
    }

    public boolean notBlockSyncOutBox(Context context, long accountId, int remainCount, int result, int exitCode) {
        // With too-large handling on and nothing left to send, this returns false before any
        // failure notice, even for 257 or 258.
        if (isEnableSendTooLarge() && remainCount == 0) {
            return false;
        }
        switch (result) {
        case 257:
        case 258:
                // The reported status is derived from exitCode, not from result, so the exit code
                // the caller passes decides what the user is told.
                int exitStatusCode = EasUtils.getExitStatusCode(exitCode);
                EasUtils.notifySendMessageFailedToEmail(context, accountId, exitStatusCode, false);
                LogUtils.i(IMAP_EMAIL_EASOUTBOXSYNCHANDLER, "notBlockSyncOutBox-> final retry fail(SEND_RETRY_FAILED) " +
                    "or large fail(SEND_TOO_LARGE_MAIL_FAIL), continue sync");
                return true;
        // A pending retry continues the sync without sending any failure notice.
        case HwCustEasOutboxSyncHandlerImpl.SEND_NEED_RETRY:
                 LogUtils.i(IMAP_EMAIL_EASOUTBOXSYNCHANDLER, "notBlockSyncOutBox retry fail(SEND_NEED_RETRY), continue sync");
                 return true;
        default:
            return false;
        }
    }
}
