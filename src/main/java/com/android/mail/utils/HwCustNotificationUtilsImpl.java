/*
 * Implements the notification hooks using system properties, extended settings and account data.
 * Send-failure handling classifies a MessagingException by its exception type and checks two
 * settings that enable failure notifications. When either setting is on, it offsets the
 * notification id. Tone handling is gated by the ro.config.outgoing_mail_notify property and picks
 * ringtones whose display names come from system properties. Outgoing notifications honor
 * per-account OutboxPref flags, and incoming folders get a default ringtone URI saved in
 * FolderPreferences. Vibration is delegated to HwCustNotificationUtility, or defaulted into
 * FolderPreferences from the vibrate_on_email setting.
 */
package com.android.mail.utils;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.preferences.FolderPreferences;
import com.android.mail.ui.HwCustMailActionBarViewImpl;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.emailcommon.utility.RingtoneUtil;

/**
 * HwCustNotificationUtils implementation for the common decouple.
 */
public class HwCustNotificationUtilsImpl extends HwCustNotificationUtils {
    /**
     * Ringtone display names are read from system properties once, at class initialization; an
     * unset property yields "", which later produces an empty URI lookup.
     */
    public static final String DEFAULT_EMAIL_RINGTONE_SEND = (String) HwUtility
            .operateSystemPropertiesString("ro.config.email_senttone", "", "get");
    public static final String DEFAULT_EMAIL_RINGTONE_RECEIVE = (String) HwUtility
            .operateSystemPropertiesString("ro.config.email_receivetone", "", "get");
    private static final boolean OUTGOING_MAIL_NOTIFICATION = "true"
            .equals(HwUtility.operateSystemPropertiesString("ro.config.outgoing_mail_notify",
                    "false", "get"));
    /**
     * Offset added to the caller's id when a send-failure notification setting is enabled.
     */
    public int CUST_SEND_FAIL_ID = 888;

    /**
     * check if is too large or send fail exception.
     * @param reason the messaging exception object
     * @return is too large or send fail exception
     */
    @Override
    public boolean getIsTooLargeOrSendRetryException(MessagingException reason) {
        return null != reason
                && (reason.getExceptionType() == 218 || reason
                        .getExceptionType() == 219);

    }
    /**
     * check if the send retry failure notification is enabled.
     * @return is enable send fail
     */
    public boolean isEnableSendRetryFail() {
        boolean enableSendRetry = false;
        String value = HwUtility.settingExGetString(HwUtils.getAppContext(),
                "email_send_retry");
        if ("true".equals(value)) {
            enableSendRetry = true;
        }
        return enableSendRetry;
    }

    /**
     * check if the too large notification is enabled.
     * @return is enable send too large
     */
    public boolean isEnableSendTooLarge() {
        boolean enableTooLargeNotify = false;
        String value = HwUtility.settingExGetString(HwUtils.getAppContext(),
                "showSendMailfailToast");
        if ("true".equals(value)) {
            enableTooLargeNotify = true;
        }
        return enableTooLargeNotify;
    }

    @Override
    public boolean isEnableSendTooLargeOrSendRetryFail() {
        return isEnableSendTooLarge() || isEnableSendRetryFail();
    }

    @Override
    public int getNotifySendTooLargeOrSendRetryFailId(int defaultId) {
        // With defaultId 5 and either setting equal to "true", the result is 888 + 5 = 893;
        // otherwise 5 is returned unchanged.
        int retId = defaultId;
        if (isEnableSendTooLargeOrSendRetryFail()) {
            retId = CUST_SEND_FAIL_ID + defaultId;
        }
        return retId;
    }

    @Override
    public int getDraftMessageCount() {
        return 1;
    }

    @Override
    public String getDraftMailboxId(Context context, long accountId) {
        String mailboxId = Long.toString(Mailbox.findMailboxOfType(context, accountId,
                Mailbox.TYPE_DRAFTS));
        return mailboxId;
    }

    @Override
    public NotificationCompat.Builder setNotificationAutoCancel(NotificationCompat.Builder builder) {
        // Unlike the base class, this mutates the given builder; the builder must not be null.
        return builder.setAutoCancel(true);
    }

    @Override
    public void setInboxVibrateSetting(Context context, FolderPreferences prefs) {
        String syncHwAccount = HwUtility.settingExGetString(context,
                "vibrate_on_email");
        boolean defaultEnable = false;
        if ("true".equals(syncHwAccount)) {
            defaultEnable = true;
        }
        // Only turns vibration on, and only while the folder has no stored vibrate choice, so an
        // explicit user setting is never overwritten.
        if (defaultEnable && !prefs.isNotificationsVibrateEnabledSet()) {
            prefs.setNotificationVibrateEnabled(defaultEnable);
        }
    }

    @Override
    public boolean setNotificationVibrate(Context context, NotificationCompat.Builder noti) {
        return HwCustNotificationUtility.setNotificationVibrate(context, noti);
    }

    @Override
    public boolean isRestrictDraftMoveEnabled() {
        return HwCustMailActionBarViewImpl.RESTRICT_DRAFT_MOVE;
    }

    /**
     * Check if the send tone is enabled.
     * @return true if send tone enable.
     */
    public static boolean isSupportSendToneandReceiveTone() {
        return OUTGOING_MAIL_NOTIFICATION;
    }

    /**
     * Set the tone for the outgoing message.
     * @param context The context.
     * @param builder The notification builder.
     * @param accountId The account id.
     */
    @Override
    public void setToneForOutgoingMessages(Context context, NotificationCompat.Builder builder,
            long accountId) {
        // The property check comes first, so when tones are unsupported, nothing is read from
        // preferences or the account store.
        if (!isSupportSendToneandReceiveTone() || context == null || builder == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(
                "OutboxPref", Context.MODE_PRIVATE);
        Account account = Account.restoreAccountWithId(context, accountId);
        if (prefs == null || account == null) {
            return;
        }
        // Flags are stored per account under "<email address>-<suffix>" keys in OutboxPref. A
        // missing notifications-enabled flag or ring-tone switch counts as on, while a missing
        // vibrate flag counts as off.
        if (!prefs.getBoolean(account.getEmailAddress() + "-notifications-enabled", true)) {
            return;
        }
        if (prefs.getBoolean(account.getEmailAddress() + "-sent-ring-tone-switch", true)) {
            String uri = RingtoneUtil.getRingtoneUriByDisplayNameEx(context,
                    DEFAULT_EMAIL_RINGTONE_SEND);
            // An empty lookup result sets a null sound rather than leaving the builder's previous
            // sound.
            builder.setSound(TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
            if (prefs.getBoolean(account.getEmailAddress() + "-notification-vibrate",
                    false)) {
                // setDefaults replaces the builder's default flags, leaving only vibration as a
                // system default.
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
        }
    }

    @Override
    public void setDefaultToneForReceiveMail(Context context, FolderPreferences prefs) {
        if (!isSupportSendToneandReceiveTone() || context == null || prefs == null) {
            return;
        }
        String uri = RingtoneUtil.getRingtoneUriByDisplayNameEx(context,
                DEFAULT_EMAIL_RINGTONE_RECEIVE);
        // When no ringtone matches the configured display name, the folder's existing ringtone
        // preference is kept.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        prefs.setNotificationRingtoneUri(context, uri, false);
    }
}
