package com.android.mail.preferences;

import android.content.Context;

import com.android.email.preferences.VersionedPrefs;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;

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
    private static final String NOTIFICATIONS_ENABLED = "notifications-enabled";

    public FolderPreferences(Context context, String account, String folderId, boolean inbox) {
        super(context, PREFS_NAME_PREFIX + "-" + account + "-" + folderId);
    }

    /**
     * A folder settings file's name under the older naming ("Folder-" account "-" folder), which the
     * WPS migration (PrefsUtils.scanSpFile) reads from; this class keeps its files under that name.
     */
    public static String buildOldSharedPrefsName(String account, String folderId) {
        return PREFS_NAME_PREFIX + "-" + account + "-" + folderId;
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

    /**
     * The id the folder's settings are kept under: its persistent id (the account and useDefault
     * do not change it, as every folder of this program has its own).
     */
    public static String getDefaultPersistentId(Context context, Account account, Folder folder,
            boolean useDefault) {
        return folder.persistentId;
    }

    /** Whether this folder notifies of new mail (on unless turned off). */
    public boolean areNotificationsEnabled() {
        return getSharedPreferences().getBoolean(NOTIFICATIONS_ENABLED, true);
    }

    /** Whether this folder's notifications vibrate (off unless set). */
    public boolean isNotificationVibrateEnabled() {
        return getSharedPreferences().getBoolean(NOTIFICATION_VIBRATE, false);
    }

    /** Whether the ringtone is the system's notification sound (so unless set). */
    public boolean isFollowSystemNotification() {
        return getSharedPreferences().getBoolean(NOTIFICATION_FOLLOW_SYSTEM, true);
    }

    /** The ringtone set for this folder, or null. */
    public String getNotificationRingtoneUri() {
        return getSharedPreferences().getString(NOTIFICATION_RINGTONE, null);
    }
}
