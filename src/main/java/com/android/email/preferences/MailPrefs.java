package com.android.email.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import com.android.email.EmailApplication;
import com.velberia.mail.preferences.PreferenceMigratorHolder;

/**
 * The program-wide settings, kept in the "UnifiedEmail" shared preferences.
 */
public final class MailPrefs {

    public static final String PREFS_NAME = "UnifiedEmail";

    private static final String PREFS_VERSION = "prefs-version";
    private static final int CURRENT_VERSION = 1;

    private static final String AGGREGATION_MODE = "aggregation_mode";
    private static final String SEND_CONFIRM = "setting_send_confirm";
    private static final String SHOW_AVATAR = "setting_show_avatar";
    private static final String CONFIRM_DELETE = "confirm_delete";
    private static final String POLICY_AGREED = "policy_agreed";
    private static final String RESTRICTED = "privacy_policy_restricted";
    private static final String EMAIL_PRIVACY_PROTECTION = "email_privacy_protection";
    private static final String GUIDE_SHOWN = "guide_shown";
    private static final String GUIDE_ANIMATING = "guide_animating";
    private static final String SKIP_CALENDAR_PROMPT = "skip_calendar_settings_prompt";
    private static final String SKIP_CONTACT_PROMPT = "skip_contact_settings_prompt";
    private static final String SKIP_RECORD_AUDIO_PROMPT = "skip_record_audio_settings_prompt";
    private static final String READ_CONTACTS_GRANTED = "read_contacts_granted";
    private static final String ATTACHMENT_VIEW_TYPE = "attachment_view_type";
    private static final String SHOW_DIVIDERS = "show_dividers";
    private static final String MESSAGE_COUNT = "message_count_enabled";
    private static final String CONVERSATION_MODE = "conversation_mode";
    private static final String OPEN_MODE = "attachment_open_mode";
    private static final String SYNC_TIPS_ACCOUNTS = "sync_tips_accounts";
    private static final String SYNC_TIPS_SHOW_TIMES = "sync_tips_show_times_";
    private static final String CACHED_ACTIVE_NOTIFICATION_SET = "cache-active-notification-set";
    private static final String ACCOUNT_RESTORED = "account_restored";
    private static final String DUAL_MODE = "dual_mode";
    private static final String PACKAGE_NAME_FOR_QQ = "package_name_for_qq";
    private static final String QQ_AUTH_CODE = "qq_auth_code";
    private static final String QQ_SECONDARY_AUTH_CODE = "qq_secondary_auth_code";
    private static final String AUTH_CODE_163 = "auth_code_163";
    private static final String AUTH_CODE_126 = "auth_code_126";

    private static volatile MailPrefs instance;

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private MailPrefs(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static MailPrefs getInstance() {
        if (instance == null) {
            synchronized (MailPrefs.class) {
                if (instance == null) {
                    instance = new MailPrefs(EmailApplication.getApplication());
                }
            }
        }
        return instance;
    }

    public static MailPrefs get() {
        return getInstance();
    }

    public static MailPrefs get(Context context) {
        return getInstance();
    }

    /** Runs the migration of an older version's settings once, on the program's start. */
    public void initialize() {
        int version = preferences.getInt(PREFS_VERSION, 0);
        if (version < CURRENT_VERSION) {
            PreferenceMigratorHolder.createPreferenceMigrator()
                    .performMigration(EmailApplication.getApplication(), version, CURRENT_VERSION);
            putInt(PREFS_VERSION, CURRENT_VERSION);
        }
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    private void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    // Conversation list

    /** Whether conversations are grouped by subject ("topic merge"). */
    public boolean isTopicMergeEnabled() {
        return preferences.getBoolean(AGGREGATION_MODE, true);
    }

    public void setTopicMergeEnabled(boolean enabled) {
        putBoolean(AGGREGATION_MODE, enabled);
    }

    public boolean isShowAvatarEnabled() {
        return preferences.getBoolean(SHOW_AVATAR, false);
    }

    public void setShowAvatarEnabled(boolean enabled) {
        putBoolean(SHOW_AVATAR, enabled);
    }

    public boolean getShowDividers() {
        return preferences.getBoolean(SHOW_DIVIDERS, true);
    }

    public boolean isMessageCountEnabled() {
        return preferences.getBoolean(MESSAGE_COUNT, true);
    }

    public int getConversationMode() {
        return preferences.getInt(CONVERSATION_MODE, 0);
    }

    // Sending and deleting

    public boolean isSendConfirmEnabled() {
        return preferences.getBoolean(SEND_CONFIRM, false);
    }

    public void setSendConfirmEnabled(boolean enabled) {
        putBoolean(SEND_CONFIRM, enabled);
    }

    public boolean isConfirmDelete() {
        return preferences.getBoolean(CONFIRM_DELETE, false);
    }

    public void setConfirmDelete(boolean confirm) {
        putBoolean(CONFIRM_DELETE, confirm);
    }

    // Privacy

    public boolean isPolicyAgreed() {
        return preferences.getBoolean(POLICY_AGREED, false);
    }

    public void setPolicyAgreed(boolean agreed) {
        putBoolean(POLICY_AGREED, agreed);
    }

    /** Whether the user chose the restricted (basic functions only) use of the privacy policy. */
    public boolean isRestricted() {
        return preferences.getBoolean(RESTRICTED, true);
    }

    public void setRestricted(boolean restricted) {
        putBoolean(RESTRICTED, restricted);
    }

    public boolean emailPrivacyProtection() {
        return preferences.getBoolean(EMAIL_PRIVACY_PROTECTION, false);
    }

    public void setEmailPrivacyProtection(boolean on) {
        putBoolean(EMAIL_PRIVACY_PROTECTION, on);
    }

    // Swipe guide

    public void setGuideShown(boolean shown) {
        putBoolean(GUIDE_SHOWN, shown);
    }

    public void setGuideAnimating(boolean animating) {
        putBoolean(GUIDE_ANIMATING, animating);
    }

    /** The guide plays by itself until it has been shown once. */
    public boolean shouldAutoPlaySwipeGuide() {
        return !preferences.getBoolean(GUIDE_SHOWN, false);
    }

    /** The guide stays in the list while it has not been shown or is still animating. */
    public boolean isSwipeGuideEnabled() {
        return !preferences.getBoolean(GUIDE_SHOWN, false)
                || preferences.getBoolean(GUIDE_ANIMATING, false);
    }

    // Permission prompts

    public boolean isSkipCalendarSettingsPrompt() {
        return preferences.getBoolean(SKIP_CALENDAR_PROMPT, false);
    }

    public void setSkipCalendarSettingsPrompt(boolean skip) {
        putBoolean(SKIP_CALENDAR_PROMPT, skip);
    }

    public boolean isSkipContactSettingsPrompt() {
        return preferences.getBoolean(SKIP_CONTACT_PROMPT, false);
    }

    public void setSkipContactSettingsPrompt(boolean skip) {
        putBoolean(SKIP_CONTACT_PROMPT, skip);
    }

    public boolean isSkipRecordAudioSettingsPrompt() {
        return preferences.getBoolean(SKIP_RECORD_AUDIO_PROMPT, false);
    }

    public void setSkipRecordAudioSettingsPrompt(boolean skip) {
        putBoolean(SKIP_RECORD_AUDIO_PROMPT, skip);
    }

    public void setReadContactsGranted(boolean granted) {
        putBoolean(READ_CONTACTS_GRANTED, granted);
    }

    // Attachments

    public int getAttachmentViewType() {
        return preferences.getInt(ATTACHMENT_VIEW_TYPE, 1);
    }

    public void setAttachmentViewType(int type) {
        putInt(ATTACHMENT_VIEW_TYPE, type);
    }

    public int getOpenMode() {
        return preferences.getInt(OPEN_MODE, 0);
    }

    public void setOpenMode(int mode) {
        putInt(OPEN_MODE, mode);
    }

    // Sync tips

    /** The addresses, separated by commas, for which the sync tip is no longer shown. */
    public String getSyncTipsAccounts() {
        return preferences.getString(SYNC_TIPS_ACCOUNTS, "");
    }

    public void setSyncTipsAccounts(String accounts) {
        editor.putString(SYNC_TIPS_ACCOUNTS, accounts).apply();
    }

    public int getSyncTipsShowTimes(String emailAddress) {
        return preferences.getInt(SYNC_TIPS_SHOW_TIMES + emailAddress, 0);
    }

    public void setSyncTipsShowTimes(int times, String emailAddress) {
        putInt(SYNC_TIPS_SHOW_TIMES + emailAddress, times);
    }

    // Notifications

    /** The keys of the notifications cached as active, or null when none were cached. */
    public Set<String> getCachedSet() {
        return preferences.getStringSet(CACHED_ACTIVE_NOTIFICATION_SET, null);
    }

    // Login

    public boolean isQqAuthCodeEnabled() {
        return preferences.getBoolean(QQ_AUTH_CODE, true);
    }

    public boolean isQqSecondaryAuthCodeEnabled() {
        return preferences.getBoolean(QQ_SECONDARY_AUTH_CODE, true);
    }

    public boolean isAuthCode163Enabled() {
        return preferences.getBoolean(AUTH_CODE_163, true);
    }

    public boolean isAuthCode126Enabled() {
        return preferences.getBoolean(AUTH_CODE_126, true);
    }

    public void setAccountRestored(boolean restored) {
        putBoolean(ACCOUNT_RESTORED, restored);
    }

    // Process

    /** Whether the program runs as the second instance of a dual-app setup. */
    public boolean isDualMode() {
        return preferences.getBoolean(DUAL_MODE, false);
    }

    /** The package name that the QQ login web page is shown under. */
    public String getPackageNameForQQ() {
        return preferences.getString(PACKAGE_NAME_FOR_QQ, "com.tencent.mobileqq");
    }

    /** Set when the Huawei list display type (sender or subject first) changed, until the list has reloaded. */
    public boolean isListDisplayTypeChanged() {
        return preferences.getBoolean("list_display_type_changed", false);
    }

    public void setListDisplayTypeChanged(boolean changed) {
        putBoolean("list_display_type_changed", changed);
    }

    /** Set when the carrier configured accounts that the user is to check at the program's next start. */
    public void setNeedValidateAccountOnLaunch(boolean need) {
        putBoolean("need_validate_account_on_launch", need);
    }

    public boolean needValidateAccountOnLaunch() {
        return preferences.getBoolean("need_validate_account_on_launch", false);
    }

    /** How often the Huawei list's read/unread sort tip was dismissed (it stops showing after three). */
    public int getNumOfDismissesForReadUnReadSortTip() {
        return preferences.getInt("num_of_dismisses_read_unread_sort_tip", 0);
    }

    public void incNumOfDismissesForReadUnReadSortTip() {
        putInt("num_of_dismisses_read_unread_sort_tip", getNumOfDismissesForReadUnReadSortTip() + 1);
    }
}
