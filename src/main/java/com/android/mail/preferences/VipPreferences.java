package com.android.mail.preferences;

import android.content.Context;

import com.android.email.preferences.VersionedPrefs;

/**
 * The notification settings of the VIPs' mail (the Huawei VIP notification page and the notification cache read
 * them): the ringtone and whether it follows the system's, vibration, and whether the notification shows in the
 * status bar, as a banner and on the lock screen. Unset, the notification shows in all three places and does not
 * vibrate.
 */
public class VipPreferences extends VersionedPrefs {
    private static final String PREFS_NAME = "VipNotification";
    private static final String NOTIFICATION_RINGTONE = "notification-ringtone";
    private static final String NOTIFICATION_FOLLOW_SYSTEM = "notification-follow-system";
    private static final String NOTIFICATION_VIBRATE = "notification-vibrate";
    private static final String NOTIFICATION_STATUS_BAR = "notification-status-bar";
    private static final String NOTIFICATION_BANNERS = "notification-banners";
    private static final String NOTIFICATION_LOCK_SCREEN = "notification-lock-screen";

    public VipPreferences(Context context) {
        super(context, PREFS_NAME);
    }

    /** Whether the ringtone (and whether it follows the system's) has been stored at all. */
    public boolean isFollowSystemNotificationSet() {
        return getSharedPreferences().contains(NOTIFICATION_FOLLOW_SYSTEM);
    }

    public boolean isFollowSystemNotification() {
        return getSharedPreferences().getBoolean(NOTIFICATION_FOLLOW_SYSTEM, false);
    }

    public String getNotificationRingtoneUri() {
        return getSharedPreferences().getString(NOTIFICATION_RINGTONE, "");
    }

    /** The ringtone ("" for none) and whether it follows the system's. */
    public void setNotificationRingtoneUri(Context context, String ringtoneUri, boolean followSystem) {
        getEditor().putString(NOTIFICATION_RINGTONE, ringtoneUri)
                .putBoolean(NOTIFICATION_FOLLOW_SYSTEM, followSystem).apply();
    }

    public boolean isNotificationVibrateEnabled() {
        return getSharedPreferences().getBoolean(NOTIFICATION_VIBRATE, false);
    }

    public void setNotificationVibrateEnabled(boolean enabled) {
        getEditor().putBoolean(NOTIFICATION_VIBRATE, enabled).apply();
    }

    public boolean isNotificationStatusBar() {
        return getSharedPreferences().getBoolean(NOTIFICATION_STATUS_BAR, true);
    }

    public void setNotificationStatusBar(boolean show) {
        getEditor().putBoolean(NOTIFICATION_STATUS_BAR, show).apply();
    }

    public boolean isNotificationBanners() {
        return getSharedPreferences().getBoolean(NOTIFICATION_BANNERS, true);
    }

    public void setNotificationBanners(boolean show) {
        getEditor().putBoolean(NOTIFICATION_BANNERS, show).apply();
    }

    public boolean isNotificationLockScreen() {
        return getSharedPreferences().getBoolean(NOTIFICATION_LOCK_SCREEN, true);
    }

    public void setNotificationLockScreen(boolean show) {
        getEditor().putBoolean(NOTIFICATION_LOCK_SCREEN, show).apply();
    }
}
