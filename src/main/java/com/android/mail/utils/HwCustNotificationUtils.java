/*
 * Base set of notification hooks that all do nothing. Predicates return false, ids and builders
 * come back unchanged, the draft count is zero, the draft mailbox id is empty, and the void
 * setters leave their arguments untouched. HwCustNotificationUtilsImpl overrides every one of
 * these methods with behavior driven by system properties, settings and account data.
 */
package com.android.mail.utils;

import android.content.Context;
import androidx.core.app.NotificationCompat;

import com.android.emailcommon.mail.MessagingException;
import com.android.mail.preferences.FolderPreferences;

/**
 * HwCustNotificationUtils for the common decouple.
 */

public class HwCustNotificationUtils {
    /**
     * check if is too large or send fail exception.
     * @param reason the messaging exception object
     * @return is too large or send fail exception
     */
    public boolean getIsTooLargeOrSendRetryException(MessagingException reason) {
        return false;
    }

    public boolean isEnableSendTooLargeOrSendRetryFail() {
        return false;
    }

    public int getNotifySendTooLargeOrSendRetryFailId(int defaultId) {
        // Passes the caller's id through, so the failure notification keeps its normal id.
        return defaultId;
    }

    public int getDraftMessageCount() {
        return 0;
    }

    public String getDraftMailboxId(Context context, long accountId) {
        return "";
    }

    public NotificationCompat.Builder setNotificationAutoCancel(NotificationCompat.Builder builder) {
        return builder;
    }

    public void setInboxVibrateSetting(Context context, FolderPreferences prefs) {

    }

    public boolean setNotificationVibrate(Context context, NotificationCompat.Builder noti) {
        return false;
    }
    public boolean isRestrictDraftMoveEnabled() {
        return false;
    }

    public void setToneForOutgoingMessages(Context context,
            NotificationCompat.Builder noti, long accountId) {
    }

    public void setDefaultToneForReceiveMail(Context context,FolderPreferences prefs) {
    }
}
