package com.android.emailcommon.service;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

/**
 * The status codes that the mail services report for syncs and loads (0 done, 1 in progress, the
 * rest errors), and the report of a mailbox sync's status to the caller that asked for it: a sync
 * bundle that names a callback (its "callback_uri" and "callback_method") gets each status through
 * that provider's call.
 */
public class EmailServiceStatus {

    private static final int SUCCESS = 0;
    private static final int IN_PROGRESS = 1;
    private static final int MESSAGE_NOT_FOUND = 16;
    private static final int ATTACHMENT_NOT_FOUND = 17;
    private static final int REMOTE_EXCEPTION = 21;
    private static final int CONNECTION_ERROR = 32;

    public static boolean isError(int status) {
        return status != SUCCESS && status != IN_PROGRESS;
    }

    public static String toString(int status) {
        switch (status) {
            case SUCCESS: return "SUCCESS";
            case IN_PROGRESS: return "IN_PROGRESS";
            case MESSAGE_NOT_FOUND: return "MESSAGE_NOT_FOUND";
            case ATTACHMENT_NOT_FOUND: return "ATTACHMENT_NOT_FOUND";
            case REMOTE_EXCEPTION: return "REMOTE_EXCEPTION";
            case CONNECTION_ERROR: return "CONNECTION_ERROR";
            default: return "status " + status;
        }
    }

    /** Reports the mailbox's sync status to the callback the sync bundle names, if it names one. */
    public static void syncMailboxStatus(ContentResolver resolver, Bundle syncExtras,
            long mailboxId, int statusCode, int progress, int syncResult) {
        String uri = syncExtras == null ? null : syncExtras.getString("callback_uri");
        String method = syncExtras == null ? null : syncExtras.getString("callback_method");
        if (uri == null || method == null) {
            return;
        }
        Bundle status = new Bundle(4);
        status.putLong("mailboxId", mailboxId);
        status.putInt("statusCode", statusCode);
        status.putInt("progress", progress);
        status.putInt("syncResult", syncResult);
        resolver.call(Uri.parse(uri), method, Long.toString(mailboxId), status);
    }
}
