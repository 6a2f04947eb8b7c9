/*
 * Adjusts outbox send results for two optional modes that the constructor reads from settings.
 * Send-too-large mode turns server errors and status 110 into result 257 and moves the message
 * into the account's drafts mailbox. Retry mode counts failures in the message's syncServerId
 * column and returns 258 on the third. setExitCodeFromResult, needRetrySent and notBlockSyncOutBox
 * then use these codes to decide whether the outbox sync keeps going and whether a failure
 * broadcast is sent. A system property can block every draft move.
 */
package com.android.exchange.eas;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.exchange.utility.EasUtils;

public class HwCustEasOutboxSyncHandlerImpl extends HwCustEasOutboxSyncHandler {
    public static final String TAG = "HwCustEasOutboxSyncHandlerImpl";
    public static final int SEND_NEED_RETRY = 514;
    /**
     * When retry mode is on, this selection skips messages whose syncServerId is 3, the value
     * stored once retries run out while draft moves are restricted.
     */
    private static final String MAILBOX_KEY_AND_NOT_SEND_RETRY_FAILED =
            "mailboxKey=? and (syncServerId is null or syncServerId!=3)";
    private static final int SEND_RETRY_FAILED=3;
    private static final boolean RESTRICT_DRAFT_MOVE =
            "true".equals(HwUtility.operateSystemPropertiesString("ro.config.restrict_draft_move",
                    "false", "get"));
    private boolean mEnableSendTooLarge = false;
    private boolean mEnableSendRetryFail = false;

    /**
     * Each setting is read once; only the exact string "true" enables a mode, so a missing setting
     * leaves it off.
     */
    public HwCustEasOutboxSyncHandlerImpl(){
        mEnableSendTooLarge = "true".equals(HwUtility.settingExGetString(HwUtils.getAppContext(),
                "showSendMailfailToast"));
        mEnableSendRetryFail = "true".equals(HwUtility.settingExGetString(HwUtils.getAppContext(),
                "email_send_retry"));
    }

    @Override
    public String getNotSendRetryFailedSelect(String select) {
        return isEnableSendRetryFail() ? MAILBOX_KEY_AND_NOT_SEND_RETRY_FAILED : select;
    }

    @Override
    public int dealWithSendTooLarge(int code, Context context, long accountId, long messageId,
            int defaultResult) {

        // Only in send-too-large mode: 500 returns 257 and moves the message to drafts, 501 to 507
        // return 21 without a move, and any other code keeps defaultResult.
        if (isEnableSendTooLarge() && isServerError(code)) {
            int result = 21;
            if (500 == code) {
                LogUtils.d(TAG, "SC_INTERNAL_SERVER_ERROR requireMoveMessageToDraft msgId : " +
                        String.valueOf(messageId));
                result = 257;
                requireMoveMessageToDraft(context, accountId, messageId);
            }
            return result;
        } else {
            return defaultResult;
        }
    }

    public boolean isEnableSendTooLarge() {
        return mEnableSendTooLarge;
    }

    public boolean isEnableSendRetryFail() {
        return mEnableSendRetryFail;
    }

    /**
     * Column 0 is the message id and column 9 holds the retry count as text. Example: null or
     * unparseable text counts as 0, stores 1 and returns SEND_NEED_RETRY; a stored 1 becomes 2
     * with the same result; a stored 2 returns 258 and stores 3 if draft moves are restricted,
     * else 0.
     */
    public int scheduleRetryOrMoveBackToDraft(Context context, Cursor c) {
        long msgId = c.getLong(0);
        String serveId = c.getString(9);
        int retryTime = 0;
        if (serveId != null) {
            try {
                retryTime = Integer.parseInt(serveId);
            } catch (java.lang.NumberFormatException e) {
                LogUtils.e(TAG, "Parse Error requireMoveMessageToDraft");
            }
        }
        int result = SEND_NEED_RETRY;
        if (retryTime < 2) {
            retryTime ++;
            ContentValues cv = new ContentValues();
            cv.put("syncServerId", retryTime);
            EmailContent.Message.update(context, EmailContent.Message.MESSAGE_CONTENT_URI,
                    msgId, cv);
            LogUtils.d(TAG, "SC_INTERNAL_SERVER_ERROR requireMoveMessageToDraft");
        } else {
            result = 258;
            ContentValues cv = new ContentValues();
            // From a count of exactly 2 this stores 3, which the retry selection excludes; in
            // moveLargeFaliedMessageToDraft the reset to 0 is followed by the move to drafts.
            if (isDraftMoveRestricted()) {
                cv.put("syncServerId", retryTime + 1);
            } else {
                cv.put("syncServerId", 0);
            }
            LogUtils.d(TAG, "scheduleRetryOrMoveBackToDraft retryTime : " +
                    String.valueOf(retryTime));
            EmailContent.Message.update(context, EmailContent.Message.MESSAGE_CONTENT_URI,
                    msgId, cv);
        }
        return result;
    }

    /**
     * Skipped for message id -1 or when draft moves are restricted; otherwise sets mailboxKey to
     * the drafts mailbox. A NullPointerException is logged and swallowed, so callers are not told
     * the move failed.
     */
    public void requireMoveMessageToDraft(Context context, long accountId, long messageId) {
        // If requireMoveMessageToDraft receives a messageId as -1, log and return
        if (messageId == -1) {
            LogUtils.e(TAG, "Error in requireMoveMessageToDraft,messageId error");
            return;
        }
        if (isDraftMoveRestricted()) {
            LogUtils.i(TAG, "requireMoveMessageToDraft->Cancelled moveToDraft");
            return;
        }

        // Move the message to the draft folder
        long draftFolderId = Mailbox.findMailboxOfType(context, accountId, Mailbox.TYPE_DRAFTS);

        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues moveToDraftValues = new ContentValues();
            moveToDraftValues.put("mailboxKey", draftFolderId);
            Uri syncedUri = ContentUris.withAppendedId(EmailContent.Message.MESSAGE_CONTENT_URI,
                    messageId);
            resolver.update(syncedUri, moveToDraftValues, null, null);
        } catch (NullPointerException e) {
            LogUtils.e(TAG, "Error requireMoveMessageToDraft");
        }
    }

    public boolean isServerError(int code) {
        return code >= 500 && code <= 507;
    }
    @Override
    public int moveLargeFaliedMessageToDraft(Context context, int result,
            long accountId, long messageId, Cursor c) {
        // Only result -4 in retry mode is rerouted; other results pass through unchanged.
        if(isEnableSendRetryFail() && result == -4) {
            result = scheduleRetryOrMoveBackToDraft(context, c);
            if (result == 258) {
                requireMoveMessageToDraft(context, accountId, messageId);
            }
        }
        return result;
    }

    @Override
    public int moveTooLargeMailToDraft(Context context, int status, int result, long accountId,
            long messageId) {
        // Only in send-too-large mode, status 110 replaces result with 257 and moves the message
        // to drafts.
        if (isEnableSendTooLarge() && 110 == status) {
            LogUtils.d(TAG, "SERVER_STATUS_ERROR_CODE moveTooLargeMailToDraft msgId : "
                    + String.valueOf(messageId));
            requireMoveMessageToDraft(context, accountId, messageId);
            result = 257;
        }
        return result;
    }

    @Override
    public int setExitCodeFromResult(int result, int exitcode) {
        switch (result) {
            case 257:
            case 258:
            case SEND_NEED_RETRY:
                exitcode = result;
                break;

            default:
                break;
        }
        return exitcode;
    }

    @Override
    public boolean needRetrySent(int exitCode) {
        boolean sendRetry = false;
        // This is gated by the retry setting.
        if (isEnableSendRetryFail() && SEND_NEED_RETRY == exitCode) {
            sendRetry = true;
            LogUtils.d(TAG, "need retry sent");
        }
        return sendRetry;
    }

    @Override
    public boolean notBlockSyncOutBox(Context context, long accountId, int remainCount, int result,
            int exitCode) {
        // Returning false here happens before the switch, so no failure broadcast is sent even for
        // 257 or 258.
        if (isEnableSendTooLarge() && remainCount == 0) {
            return false;
        }

        boolean notBlockSyncOutBox = false;
        switch (result) {
            case SEND_NEED_RETRY:
                notBlockSyncOutBox = true;
                LogUtils.d(TAG, "notBlockSyncOutBox retry fail, continue sync");
                break;
            case 257:
            case 258:
                notBlockSyncOutBox = true;
                // The broadcast status comes from exitCode, not from result.
                int statusCode = EasUtils.getExitStatusCode(exitCode);
                EasUtils.sendFailedBroadcastToEmail(context, accountId, statusCode, false);
                LogUtils.d(TAG, "notBlockSyncOutBox final retry fail or large fail, continue sync");
                break;
            default:
                break;
        }
        return notBlockSyncOutBox;
    }

    @Override
    public boolean isDraftMoveRestricted() {
        return RESTRICT_DRAFT_MOVE;
    }
}
