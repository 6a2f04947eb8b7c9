package com.android.exchange.eas;

import android.content.Context;
import android.database.Cursor;

/**
 * Outbox sync hooks. This default passes every given value through unchanged and answers false to
 * every check.
 */
public class HwCustEasOutboxSyncHandler {
    // Returns the given exit code unchanged by default.
    public int setExitCodeFromResult(int result, int exitcode) {
        return exitcode;
    }

    // Returns the given default result unchanged by default.
    public int dealWithSendTooLarge(int code, Context context,
                long accountId, long messageId, int defaultResult) {
        return defaultResult;
    }

    // Returns the given result unchanged by default.
    public int moveTooLargeMailToDraft(Context context,
                int status, int result, long accountId, long messageId) {
        return result;
    }

    // Returns the given result unchanged by default.
    public int moveLargeFaliedMessageToDraft(Context context,
                int result, long accountId, long messageId, Cursor c) {
        return result;
    }

    /**
     * By default a send is never retried, whatever the exit code.
     */
    public boolean needRetrySent(int exitCode) {
        return false;
    }

    public String getNotSendRetryFailedSelect(String select) {
        return select;
    }

    public boolean isDraftMoveRestricted() {
        return false;
    }

    public boolean notBlockSyncOutBox(Context context, long accountId,
                            int remainCount, int result, int exitCode) {
        return false;
    }

}
