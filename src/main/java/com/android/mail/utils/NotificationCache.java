/*
 * Holds the sound, vibration, priority and display settings for one account and folder, and
 * applies them to a NotificationCompat builder and to the built Notification. The constructor,
 * setType and setFolder call initNotificationRingtone, which reads the ringer mode and then either
 * the VIP preferences or the folder's preferences into the public fields.
 * getConfigurationNotification then uses those fields. Type 1 switches the cache to the VIP inbox
 * queried from the content provider. isEnable reports false while no folder is present.
 */
package com.android.mail.utils;

import android.app.Notification;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.preferences.FolderPreferences;
import com.android.mail.preferences.VipPreferences;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.huawei.emailcommon.utility.RingtoneUtil;

public class NotificationCache {
    // indicate notification is pop up
    public boolean showInHeadUp = true;
    // indicate notification show in lockScreen
    public boolean showInLockScreen = true;
    // indicate notification show in statusBar
    public boolean showInStatusBar = true;
    // 1: VIP message; 2: always treated as silent
    private int type;
    public Context context;
    public Account account;
    public Folder folder;
    public boolean isAttention;
    public boolean isResend;
    // indicate the notification use VIP settings or not
    public boolean isVip = false;
    /**
     * Holds a NotificationManagerCompat importance on API 26 and up, or a NotificationCompat
     * priority below that, both chosen from showInHeadUp; the value is passed to setPriority
     * unchanged.
     */
    public int priority;
    public String ringtoneUri;
    public boolean vibrate;
    /**
     * Always true for VIP caches; for folder caches it comes from the folder preferences.
     * isEnable() also requires a non-null folder.
     */
    private boolean isEnable = false;

    public NotificationCache(Context context, Account account, Folder folder, // NOPMD
            int type, boolean isAttention, boolean isResend) { //NOPMD
        this.context = context;
        this.account = account;
        this.folder = folder;
        this.isAttention = isAttention;
        this.isResend = isResend;
        this.type = type;
        this.isVip = (this.type == 1) ? true : false;
        // For type 1 the folder argument is replaced by the VIP inbox, which is null if the query
        // finds no row; VIP notifications are enabled unconditionally here.
        if (this.isVip) {
            isEnable = true;
            this.folder = getVipInbox(context, account);
            initNotificationRingtone();
        }
        // Tests the folder argument, not this.folder, so a VIP cache built with a folder runs the
        // initialization again; the VIP branch is taken both times and yields the same values.
        if (folder != null) {
            initNotificationRingtone();
        }
    }

    public void setFolder(Folder folder) {
        // Settings are computed only the first time a folder is set; replacing an existing folder
        // keeps the values derived from the old one.
        boolean ringtoneInitialize = this.folder == null;
        this.folder = folder;
        if (ringtoneInitialize) {
            initNotificationRingtone();
        }
    }

    /**
     * @param type notification type, 1 for VIP email
     */
    public void setType(int type) {
        this.type = type;
        this.isVip = (this.type == 1) ? true : false;
        // Only type 1 triggers recomputation. Any other type just stores the value and clears
        // isVip, and fields computed earlier stay until the next initialization, where type 2
        // forces silent mode.
        if (this.isVip) {
            isEnable = true;
            this.folder = getVipInbox(context, account);
            initNotificationRingtone();
        }
    }

    /**
     * Initialize vibrate and ringtone according to silent mode and "VIP" mode by now.
     */
    private void initNotificationRingtone() {
        boolean silent = false;
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Type 2 or a silent ringer both count as silent; vibrate-only ringer mode is not treated
        // as silent.
        if (type == 2 || am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            silent = true;
        }

        if (isVip) {
            // VIP handler, split into ring tone, vibrate, screen display and pop-up display.
            VipPreferences vipSetting = new VipPreferences(context);
            // Seeds the VIP ringtone preference on first use, so the follow-system flag and the
            // URI read below are defined.
            if (!vipSetting.isFollowSystemNotificationSet()) {
                boolean isFollow = RingtoneUtil.isFollowSysRingtone(context);
                String ringtoneUri = RingtoneUtil.getInitRingtoneUri(context, isFollow);
                vipSetting.setNotificationRingtoneUri(context, ringtoneUri, isFollow);
            }
            this.showInHeadUp = vipSetting.isNotificationBanners();
            this.showInStatusBar = vipSetting.isNotificationStatusBar();
            this.showInLockScreen = vipSetting.isNotificationLockScreen();
            // In VIP mode silence only disables vibration; the ringtone URI is still set, unlike
            // in the non-VIP branch.
            this.vibrate = !silent && vipSetting.isNotificationVibrateEnabled();
            this.ringtoneUri = RingtoneUtil.getRingtoneUri(context,
                    vipSetting.isFollowSystemNotification(),
                    vipSetting.getNotificationRingtoneUri());
        } else if (folder != null) {
            // Non-VIP handler
            String folderUri = FolderPreferences.getDefaultPersistentId(context, account, folder,
                    true);
            // Passes true for inbox and sub-inbox folders alike.
            FolderPreferences prefs = new FolderPreferences(context, account.getEmailAddress(),
                    folderUri, folder.isInbox() || folder.isSubInbox());
            isEnable = prefs.areNotificationsEnabled();
            if (silent) {
                // If silent mode, close vibrate and ringtone.
                vibrate = false;
                ringtoneUri = null;
            } else {
                this.vibrate = prefs.isNotificationVibrateEnabled();
                this.ringtoneUri = RingtoneUtil.getRingtoneUri(context,
                        prefs.isFollowSystemNotification(),
                        prefs.getNotificationRingtoneUri());
            }
        }
        // The display flags are only changed by the VIP branch, so non-VIP caches keep
        // showInHeadUp true and get the high value here.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            priority = this.showInHeadUp ? NotificationManagerCompat.IMPORTANCE_HIGH :
                NotificationManagerCompat.IMPORTANCE_DEFAULT;
        } else {
            priority = this.showInHeadUp ? NotificationCompat.PRIORITY_HIGH :
                    NotificationCompat.PRIORITY_DEFAULT;
        }
    }

    private Folder getVipInbox(Context context, Account account) {
        Cursor cursor = null;
        Folder vipInbox = null;
        try {
            try {
                // The account id is the numeric last segment of the account URI, so a URI ending
                // in 12 gives 12. A missing or non-numeric segment throws NumberFormatException,
                // which is logged, and the method then returns null.
                long accountId = Long.parseLong(account.uri.getLastPathSegment());
                cursor = context.getContentResolver().query(Folder.getVipInboxUri(accountId),
                        UIProvider.FOLDERS_PROJECTION, null, null, null);
                // Only the first row is used.
                if (cursor != null && cursor.moveToNext()) {
                    vipInbox = new Folder(cursor);
                } else {
                    LogUtils.w("NotificationCache", "vip inbox is null");
                }
            } catch (NumberFormatException e) {
                LogUtils.e("NotificationCache", "bad account uri " + account.uri);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vipInbox;
    }

    public void setNotificationSoundAndVibrate(NotificationCompat.Builder noti,
            boolean isAttention, boolean isCustVibrate) {
        // Without attention the builder is left untouched, with no lights, sound or vibration
        // defaults.
        if (!isAttention) {
            return;
        }
        int defaults = Notification.DEFAULT_LIGHTS;

        // With vibrate on and a custom pattern, neither the default nor an empty pattern is set,
        // so the caller's pattern stays. With vibrate off, a single zero-length pattern suppresses
        // vibration.
        if (this.vibrate && !isCustVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        } else if (!this.vibrate){
            noti.setVibrate(new long[]{0});
        }
        // An empty or null URI clears the sound.
        noti.setSound(TextUtils.isEmpty(ringtoneUri)? null : Uri.parse(ringtoneUri));

        noti.setDefaults(defaults);
    }

    /**
     * Carries the VIP display settings of the notification in its extras bundle.
     *
     * @param noti current email notification
     */
    public void setVipNotificationSettings(Notification noti) {
        LogUtils.d("NotificationCache", "setVipNotificationSettings isUseVipSettings: %b, headUp: %b, "
                        + "statusBar: %b, lockScreen: %b",
                this.isVip, this.showInHeadUp, this.showInStatusBar, this.showInLockScreen);
        // Non-VIP notifications get no extras; for VIP ones the three display flags are copied so
        // they travel with the Notification.
        if (this.isVip) {
            noti.extras.putBoolean("hw_email_vip_notification", true);
            noti.extras.putBoolean("hw_email_vip_headsup", this.showInHeadUp);
            noti.extras.putBoolean("hw_email_vip_statusbar", this.showInStatusBar);
            noti.extras.putBoolean("hw_email_vip_lockscreen",
                    this.showInLockScreen);
        }
    }

    /**
     * Get configuration notification.
     */
    public Notification getConfigurationNotification(NotificationCompat.Builder notefiBuilder,
            boolean isAttention, boolean alertOnce, boolean isCustVibrate) {
        // Sound and vibration have to be set before build(), while the VIP extras can only be
        // added to the built Notification.
        setNotificationSoundAndVibrate(notefiBuilder, isAttention, isCustVibrate);
        notefiBuilder.setPriority(this.priority);
        notefiBuilder.setOnlyAlertOnce(alertOnce);
        Notification notification = notefiBuilder.build();
        setVipNotificationSettings(notification);
        return notification;
    }

    /**
     * @return whether notification is enable
     */
    public boolean isEnable() {
        // A VIP cache whose inbox query failed, or any cache without a folder, is reported as
        // disabled.
        return isEnable && folder != null;
    }

    /**
     * @return type of notification
     */
    public int getType() {
        return type;
    }
}
