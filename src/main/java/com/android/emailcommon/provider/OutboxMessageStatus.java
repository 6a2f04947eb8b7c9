package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.amazon.pim.logging.Logging;
import com.android.email.R;

public enum OutboxMessageStatus {
    NO_ERROR(0),
    PROTOCOL_ERROR(R.string.outbox_protocol_error),
    IO_EXCEPTION(R.string.outbox_io_exception),
    LOGIN_FAILED(R.string.outbox_login_failed),
    QUOTA_EXCEEDED(R.string.outbox_quota_exceeded),
    MESSAGE_TOO_LARGE(R.string.outbox_message_too_large);

    public static class OutboxErrorData {
        public final OutboxMessageStatus mStatus;
        public final String mErrorString;

        OutboxErrorData(OutboxMessageStatus status, String errorString) {
            mStatus = status;
            mErrorString = errorString;
        }
    }

    private final int resId;

    OutboxMessageStatus(int _resId) {
        resId = _resId;
    }

    private static final String SEPARATOR = "~";

    public static OutboxErrorData toErrorData(Context context, String dbStatus) {
        OutboxErrorData data = null;
        // A null or empty status is read as NO_ERROR.
        if (TextUtils.isEmpty(dbStatus)) {
           dbStatus = NO_ERROR.name();
        }
        // The format written by toDbStatus is NAME~millis[~serverText]. Index 1, the time, is
        // ignored here.
        String[] dbStatusSplit = dbStatus.split(SEPARATOR);
        String enumName = dbStatusSplit[0];
        try {
            OutboxMessageStatus status = Enum.valueOf(OutboxMessageStatus.class, enumName);
            Resources res = context.getResources();
            String err = status.resId == 0 ? "" : res.getString(status.resId);
            // Only the text up to the next "~" is appended. Example: "IO_EXCEPTION~123~a~b"
            // appends just "a".
            if (dbStatusSplit.length > 2) {
                err += " " + dbStatusSplit[2];
            }
            data = new OutboxErrorData(status, err);
        } catch (NullPointerException | IllegalArgumentException e) {
            Logging.error("OutboxStatus", "No enum value for ", dbStatus);
        }
        return data;
    }

    private String toDbStatus(String serverText) {
        // Example: "QUOTA_EXCEEDED~<currentTimeMillis>~server text". The last part is left off
        // when serverText is null.
        return name() + SEPARATOR + System.currentTimeMillis()
                + (serverText == null ? "" : (SEPARATOR + serverText));
    }

    public static void set(Context context, EmailContent.Message msg, OutboxMessageStatus status,
            String serverText) {
        ContentValues values = new ContentValues();
        // The bit is set only in the written values; msg.mFlags itself is left unchanged.
        values.put("flags", msg.mFlags | 0x1000000);
        values.put("syncData", status.toDbStatus(serverText));
        msg.update(context, values);
    }

    public static void clear(Context context, EmailContent.Message msg) {
        ContentValues values = new ContentValues();
        clear(context, msg, values);
    }

    /**
     * This formulation allows us to put this call within a loop and to allocate a
     * single ContentValues ahead of the loop
     */
    public static void clear(Context context, EmailContent.Message msg, ContentValues values) {
        // Clear the error flag and clear error info
        values.put("flags", msg.mFlags &= ~0x1000000);
        values.putNull("syncData");
        // Clear the server id
        values.putNull("syncServerId");
        // Any keys already in values are written too, such as mailboxKey from clearAndMove. Unlike
        // set, this also clears the bit in msg.mFlags in memory.
        msg.update(context, values);
    }

    /**
     * Move a message to the given mailbox and clear any errors associated with the message
     *
     * @param context the caller's context
     * @param msg the message we're going to move
     * @param mailboxId the id of the target mailbox
     */
    public static void clearAndMove(Context context, EmailContent.Message msg, long mailboxId) {
        ContentValues values = new ContentValues();
        values.put("mailboxKey", mailboxId);
        clear(context, msg, values);
    }
}
