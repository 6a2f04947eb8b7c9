package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tablet build's account preferences: which account the home screen shows, kept in the
 * application's preferences file "AccountPrefs".
 */
public class AccountPrefs {
    private static final String PREFS_NAME = "AccountPrefs";
    private static final String KEY_CURRENT_ACCOUNT = "current_account_id";
    private static AccountPrefs sInstance;

    private final SharedPreferences prefs;

    private AccountPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Forgets every account preference (after the accounts were restored from a backup). */
    public void clear() {
        prefs.edit().clear().apply();
    }

    public static synchronized AccountPrefs getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountPrefs(context);
        }
        return sInstance;
    }

    private static final String KEY_PROMPT_SUPPRESSED = "office_prompt_suppressed";
    private static final String KEY_ARCHIVE_OPEN = "archive_open_enabled";

    /** Whether the "open with the office suite" prompt was turned off by its check box. */
    public boolean shouldSkipPrompt() {
        return prefs.getBoolean(KEY_PROMPT_SUPPRESSED, false);
    }

    public void setPromptSuppressed(boolean suppressed) {
        prefs.edit().putBoolean(KEY_PROMPT_SUPPRESSED, suppressed).apply();
    }

    /** Whether archives (zip, rar, 7z) are opened with the office suite too (off until set). */
    public boolean isArchiveOpenEnabled() {
        return prefs.getBoolean(KEY_ARCHIVE_OPEN, false);
    }

    /** Remembers the account the home screen now shows. */
    public void saveCurrentAccount(long accountId) {
        prefs.edit().putLong(KEY_CURRENT_ACCOUNT, accountId).apply();
    }

    private static final String KEY_PRIVACY_ACCEPTED = "user_privacy_accepted";

    /** Records that the user went on from the user-privacy page (its Next). */
    public void setPrivacyAccepted(boolean accepted) {
        prefs.edit().putBoolean(KEY_PRIVACY_ACCEPTED, accepted).apply();
    }

    /** The id of the account the home screen shows, as text ("-1" before one is saved). */
    public String getAccountId() {
        return String.valueOf(prefs.getLong(KEY_CURRENT_ACCOUNT, -1L));
    }

    private static final String KEY_SPAM_DETECT = "spam_detect_enabled";

    /** Whether the reading screen checks messages for spam (off until set). */
    public boolean isSpamDetectEnabled() {
        return prefs.getBoolean(KEY_SPAM_DETECT, false);
    }

    private static final String KEY_AUTO_START_PENDING = "auto_start_prompt_pending";

    /** Whether the list still asks once to let the app start on its own (off until set). */
    public boolean isAutoStartPending() {
        return prefs.getBoolean(KEY_AUTO_START_PENDING, false);
    }

    public void setAutoStartPending(boolean pending) {
        prefs.edit().putBoolean(KEY_AUTO_START_PENDING, pending).apply();
    }

    private static final String KEY_SETUP_PROMPT_ENABLED = "setup_prompt_enabled";
    private static final String KEY_GMAIL_AUTH_PENDING = "gmail_auth_pending";

    /** Whether the account setup asks for its confirmation (an OAuth sign-in, confirmed by its provider, turns it off). */
    public void setPromptEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SETUP_PROMPT_ENABLED, enabled).apply();
    }

    /** Whether a Gmail sign-in was begun and not finished yet. */
    public void setGmailAuthPending(boolean pending) {
        prefs.edit().putBoolean(KEY_GMAIL_AUTH_PENDING, pending).apply();
    }

    private static final String KEY_NOTIFICATION_PERMISSION_REQUESTED = "notification_permission_requested";

    /** Whether the account setup asked for the notification permission already (it asks once). */
    public boolean isNotificationPermissionRequested() {
        return prefs.getBoolean(KEY_NOTIFICATION_PERMISSION_REQUESTED, false);
    }

    public void setNotificationPermissionRequested(boolean requested) {
        prefs.edit().putBoolean(KEY_NOTIFICATION_PERMISSION_REQUESTED, requested).apply();
    }

    /** Forgets the stored configuration (account and folder, widgetinfo.WidgetInfoStore's) of the widgets. */
    public void removeWidgets(int[] appWidgetIds) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int id : appWidgetIds) {
            editor.remove("widget_" + id);
        }
        editor.apply();
    }

    private static final String KEY_SMIME_ENABLED = "smime_enabled";
    private static final String KEY_MAILBOX_NAME = "last_mailbox_name";
    private static final String KEY_LAST_MESSAGE_KEY = "last_message_key";

    /** Whether the reading screen checks signed messages (off until set). */
    public boolean isSmimeEnabled() {
        return prefs.getBoolean(KEY_SMIME_ENABLED, false);
    }

    /** The folder of the message the reading screen opened last. */
    public void setMailboxName(String name) {
        prefs.edit().putString(KEY_MAILBOX_NAME, name).apply();
    }

    /** The message the reading screen opened last. */
    public void setLastMessageKey(String messageKey) {
        prefs.edit().putString(KEY_LAST_MESSAGE_KEY, messageKey).apply();
    }

    private static final String KEY_SECURE_CONVERSATION_ID = "secure_conversation_id";
    private static final String KEY_SECURE_ACCOUNT_ID = "secure_account_id";

    /** The conversation the secure reading page shows ("" once it is closed). */
    public void setSecureConversationId(String conversationId) {
        prefs.edit().putString(KEY_SECURE_CONVERSATION_ID, conversationId).apply();
    }

    /** The account of the conversation the secure reading page shows ("" once it is closed). */
    public void setSecureAccountId(String accountId) {
        prefs.edit().putString(KEY_SECURE_ACCOUNT_ID, accountId).apply();
    }
}
