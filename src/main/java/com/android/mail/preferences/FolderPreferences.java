package com.android.mail.preferences;

import android.content.Context;

import com.android.email.preferences.VersionedPrefs;

/**
 * The notification settings of one folder of an account (vibration and ringtone), in shared
 * preferences named by the account and the folder's persistent id, as the carrier notification
 * hooks read and set them. (inbox: whether the folder is an inbox, as the notification cache
 * passes it; no setting of this build differs by it.)
 */
public class FolderPreferences extends VersionedPrefs {
    private static final String PREFS_NAME_PREFIX = "Folder";
    private static final String NOTIFICATION_VIBRATE = "notification-vibrate";
    private static final String NOTIFICATION_RINGTONE = "notification-ringtone";
    private static final String NOTIFICATION_FOLLOW_SYSTEM = "notification-follow-system";

    public FolderPreferences(Context context, String account, String folderId, boolean inbox) {
        super(context, PREFS_NAME_PREFIX + "-" + account + "-" + folderId);
    }

    /** Whether the vibration of this folder's notifications has been set at all. */
    public boolean isNotificationsVibrateEnabledSet() {
        return getSharedPreferences().contains(NOTIFICATION_VIBRATE);
    }

    public void setNotificationVibrateEnabled(boolean enabled) {
        getEditor().putBoolean(NOTIFICATION_VIBRATE, enabled).apply();
    }

    /** The ringtone of this folder's notifications, and whether it follows the system's. */
    public void setNotificationRingtoneUri(Context context, String ringtoneUri,
            boolean followSystem) {
        getEditor().putString(NOTIFICATION_RINGTONE, ringtoneUri)
                .putBoolean(NOTIFICATION_FOLLOW_SYSTEM, followSystem).apply();
    }
}
