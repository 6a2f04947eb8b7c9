/*
 * Static send-failure and draft helpers that follow the same rules as the
 * HwCustNotificationUtilsImpl overrides but need no instance. A MessagingException of type 218 or
 * 219 counts as a too-large or retry failure. The email_send_retry and showSendMailfailToast
 * settings are read from the app context on every call, and when either is "true" the notification
 * id is shifted by 888. The draft mailbox id comes from a content provider call instead of a
 * Mailbox lookup.
 */
package com.android.mail.utils;

import android.content.Context;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.android.emailcommon.mail.MessagingException;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

/**
 * HwNotificationUtils for send failure notifications and drafts.
 */

public class HwNotificationUtils {

    /**
     * get IsTooLargeOrSendRetryException
     *
     * @param reason
     * @return boolean
     */
    public static boolean getIsTooLargeOrSendRetryException(MessagingException reason) {
        return null != reason && (reason.getExceptionType() == 218 || reason.getExceptionType() == 219);
    }

    /**
     * check isEnableSendFailOrToLarge
     *
     * @return boolean
     */
    public static boolean isEnableSendRetryFail() {
        boolean enableSendRetry = false;
        String value = HwUtility.settingExGetString(HwUtils.getAppContext(), "email_send_retry");
        if ("true".equals(value)) {
            enableSendRetry = true;
        }
        return enableSendRetry;
    }

    /**
     * check isEnableSendTooLarge
     *
     * @return boolen
     */
    public static boolean isEnableSendTooLarge() {
        boolean enableTooLargeNotify = false;
        String value = HwUtility.settingExGetString(HwUtils.getAppContext(), "showSendMailfailToast");
        if ("true".equals(value)) {
            enableTooLargeNotify = true;
        }
        return enableTooLargeNotify;
    }

    /**
     * check isEnableSendTooLargeOrSendRetryFail
     *
     * @return boolen
     */
    public static boolean isEnableSendTooLargeOrSendRetryFail() {
        return isEnableSendRetryFail() || isEnableSendTooLarge();
    }

    /**
     * get NotifySendTooLargeOrSendRetryFailId
     *
     * @param defaultId
     * @return int
     */
    public static int getNotifySendTooLargeOrSendRetryFailId(int defaultId) {
        int retId = defaultId;
        if (isEnableSendTooLargeOrSendRetryFail()) {
            // With defaultId 5 and either setting "true", this returns 893; otherwise it returns
            // 5.
            retId = 888 + defaultId;
        }
        return retId;
    }

    /**
     * get getDraftMessageCount
     *
     * @return int
     */
    public static int getDraftMessageCount() {
        // Fixed at 1 here, unlike the zero returned by HwCustNotificationUtils.
        return 1;
    }

    /**
     * getDraftMailboxId
     *
     * @param context
     * @param accountId
     * @return String
     */
    public static String getDraftMailboxId(Context context, long accountId) {
        // Calls the provider at HwUtils.MAILBOX_URI with method query_draft_mailboxid, passing the
        // account id as a decimal string. The context is used without a null check, so it must not
        // be null.
        Bundle result = context.getContentResolver().call(HwUtils.MAILBOX_URI, "query_draft_mailboxid", Long.toString(accountId), null);
        // Both a null bundle and a bundle without draftMailboxId yield "-1", so callers always get
        // a non-null string.
        if (result == null) {
            return "-1";
        }
        return result.getString("draftMailboxId", "-1");
    }

    /**
     * set Notification AutoCancel
     *
     * @param builder
     * @return NotificationCompat.Builder
     */
    public static NotificationCompat.Builder setNotificationAutoCancel(NotificationCompat.Builder builder) {
        return builder.setAutoCancel(true);
    }
}
