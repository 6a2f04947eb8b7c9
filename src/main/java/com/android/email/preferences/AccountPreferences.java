package com.android.email.preferences;

import android.content.Context;

import com.android.email.providers.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one account, in the file "Account-" plus the account's key (its address).
 */
public final class AccountPreferences extends VersionedPrefs {

    private static final String PREFIX = "Account-";
    private static final String SYNC_CONTACTS = "sync-contacts";
    private static final String SYNC_CALENDAR = "sync-calendar";
    private static final String SEND_TO_SELF = "send-to-self";
    private static final String LOAD_MODE = "load-mode";
    private static final String BCC_MYSELF = "bcc-myself";
    private static final String LAST_SYNC_TIME = "last-sync-time-";
    private static final String FULL_LOAD_INLINE_IMAGE = "full-load-inline-image";
    private static final String O365_ACCOUNT_USER_ID = "o365-account-user-id";
    private static final String ATTACHMENT_SECURITY = "attachment-security";
    private static final String DEFAULT_INBOX_NOTIFICATIONS_ENABLED = "default-inbox-notifications-enabled";
    private static final String BROKER_ACCOUNT_TYPE = "broker-account-type";
    private static final String SIGNATURE_INLINE_IMAGE_KEY = "signature-inline-image-key";

    private static final Map<String, AccountPreferences> INSTANCES = new HashMap<>();

    private AccountPreferences(Context context, String accountKey) {
        super(context, PREFIX + accountKey);
    }

    public static synchronized AccountPreferences get(Context context, String accountKey) {
        AccountPreferences preferences = INSTANCES.get(accountKey);
        if (preferences == null) {
            preferences = new AccountPreferences(context.getApplicationContext(), accountKey);
            INSTANCES.put(accountKey, preferences);
        }
        return preferences;
    }

    public static AccountPreferences forAddress(Context context, String emailAddress) {
        return get(context, emailAddress);
    }

    public static AccountPreferences forAccount(Context context, Account account) {
        return get(context, account.getEmailAddress());
    }

    /**
     * The settings file's name under the older, address-keyed naming ("Account-" plus the address),
     * which the WPS migration (PrefsUtils.scanSpFile) reads from. This class keeps its files under
     * that same name.
     */
    public static String buildSharedOldPrefsName(String accountName) {
        return PREFIX + accountName;
    }

    public static synchronized void removeInstance(String accountKey) {
        INSTANCES.remove(accountKey);
    }

    public boolean isSyncContacts() {
        return getSharedPreferences().getBoolean(SYNC_CONTACTS, false);
    }

    public void setSyncContacts(boolean sync) {
        getEditor().putBoolean(SYNC_CONTACTS, sync).apply();
    }

    public boolean isSyncCalendar() {
        return getSharedPreferences().getBoolean(SYNC_CALENDAR, false);
    }

    public void setSyncCalendar(boolean sync) {
        getEditor().putBoolean(SYNC_CALENDAR, sync).apply();
    }

    public boolean isSendToSelf() {
        return getSharedPreferences().getBoolean(SEND_TO_SELF, false);
    }

    /** The WPS build's account picture: its group times 100 plus its variant; -1 until one is picked. */
    public int getHeadIconNumber() {
        return getSharedPreferences().getInt("head-icon-number", -1);
    }

    public void setHeadIconNumber(int number) {
        getEditor().putInt("head-icon-number", number).apply();
    }

    /** Whether the account's SMTP server checks its own login apart from the incoming server's (the WPS setting; off until set). */
    public boolean isSMTPIndependentVerification() {
        return getSharedPreferences().getBoolean("smtp-independent-verification", false);
    }

    public void setSMTPIndependentVerification(boolean independent) {
        getEditor().putBoolean("smtp-independent-verification", independent).apply();
    }

    public void setSendToSelf(boolean sendToSelf) {
        getEditor().putBoolean(SEND_TO_SELF, sendToSelf).apply();
    }

    /** 1 loads whole messages, 0 loads them in part. */
    public int getLoadMode() {
        return getSharedPreferences().getInt(LOAD_MODE, 0);
    }

    public void setLoadMode(int loadMode) {
        getEditor().putInt(LOAD_MODE, loadMode).apply();
    }

    /** 1 loads a message's inline images in full on a mobile network too, 0 does not. */
    public int getFullLoadInlineImage() {
        return getSharedPreferences().getInt(FULL_LOAD_INLINE_IMAGE, 0);
    }

    public void setFullLoadInlineImage(int fullLoad) {
        getEditor().putInt(FULL_LOAD_INLINE_IMAGE, fullLoad).apply();
    }

    /** Whether an installable attachment is downloaded or opened only after a warning. */
    public boolean getAttachmentSecurity() {
        return getSharedPreferences().getBoolean(ATTACHMENT_SECURITY, false);
    }

    public void setAttachmentSecurity(boolean security) {
        getEditor().putBoolean(ATTACHMENT_SECURITY, security).apply();
    }

    public void setBccMyself(boolean bcc) {
        getEditor().putBoolean(BCC_MYSELF, bcc).apply();
    }

    /** The user id of the Office 365 sign-in that the account's tokens are cached under, or null. */
    public String getO365AccountUserId() {
        return getSharedPreferences().getString(O365_ACCOUNT_USER_ID, null);
    }

    public void setO365AccountUserId(String userId) {
        getEditor().putString(O365_ACCOUNT_USER_ID, userId).apply();
    }

    /** When the data type (email, calendar, contact) last synced, or -1 before its first sync. */
    public long getLastSyncTime(String dataType) {
        return getSharedPreferences().getLong(LAST_SYNC_TIME + dataType, -1L);
    }

    public void setLastSyncTime(String dataType, long time) {
        getEditor().putLong(LAST_SYNC_TIME + dataType, time).apply();
    }

    /** When the account's mail last synced in full, 0 before its first. */
    public long getLastSyncTime() {
        return Math.max(getLastSyncTime("email"), 0L);
    }

    public void setLastSyncTime(long time) {
        setLastSyncTime("email", time);
    }

    private static final String BOTH_PROMPT_TIME = "both-prompt-time";
    private static final String CALENDAR_PROMPT_TIME = "calendar-prompt-time";
    private static final String CONTACTS_PROMPT_TIME = "contacts-prompt-time";

    /** When the prompt to turn on calendar and contacts sync was last shown, or -1 (never, or reset). */
    public long getBothPromptTime() {
        return getSharedPreferences().getLong(BOTH_PROMPT_TIME, -1L);
    }

    public void setBothPromptTime(long time) {
        getEditor().putLong(BOTH_PROMPT_TIME, time).apply();
    }

    /** When the prompt to turn on calendar sync was last shown, or -1 (never, or reset). */
    public long getCalendarPromptTime() {
        return getSharedPreferences().getLong(CALENDAR_PROMPT_TIME, -1L);
    }

    public void setCalendarPromptTime(long time) {
        getEditor().putLong(CALENDAR_PROMPT_TIME, time).apply();
    }

    /** When the prompt to turn on contacts sync was last shown, or -1 (never, or reset). */
    public long getContactsPromptTime() {
        return getSharedPreferences().getLong(CONTACTS_PROMPT_TIME, -1L);
    }

    public void setContactsPromptTime(long time) {
        getEditor().putLong(CONTACTS_PROMPT_TIME, time).apply();
    }

    /** Whether new mail in the account's inbox is notified; an account signed in by OAuth or set by the device management gets true. */
    public void setDefaultInboxNotificationsEnabled(boolean enabled) {
        getEditor().putBoolean(DEFAULT_INBOX_NOTIFICATIONS_ENABLED, enabled).apply();
    }

    /** Forgets every setting of the account (its account was deleted). */
    public void clearAllPreferences() {
        getEditor().clear().apply();
    }

    /** The MIUI tablet's mail alerts of the account: new mail is notified at all (on until set). */
    public boolean isNewEmailNotify() {
        return getSharedPreferences().getBoolean("new-email-notify", true);
    }

    public void setNewEmailNotify(boolean notify) {
        getEditor().putBoolean("new-email-notify", notify).apply();
    }

    /** New mail in the inbox is notified: the switch setDefaultInboxNotificationsEnabled sets (on until set). */
    public boolean isNotifyInbox() {
        return getSharedPreferences().getBoolean(DEFAULT_INBOX_NOTIFICATIONS_ENABLED, true);
    }

    public void setNotifyInbox(boolean notify) {
        setDefaultInboxNotificationsEnabled(notify);
    }

    /** New mail in the account's other folders is notified (off until set), each folder by its name. */
    public boolean isNotifyFolder() {
        return getSharedPreferences().getBoolean("notify-folder", false);
    }

    public void setNotifyFolder(boolean notify) {
        getEditor().putBoolean("notify-folder", notify).apply();
    }

    public boolean getNotifyFolderName(String folderName) {
        return getSharedPreferences().getBoolean("notify-folder-" + folderName, false);
    }

    public void setNotifyFolderName(String folderName, boolean notify) {
        getEditor().putBoolean("notify-folder-" + folderName, notify).apply();
    }

    /** The type of the device's work account (the sign-in broker) the Office 365 sign-in found, or none. */
    public void setBrokerAccountType(android.accounts.Account broker) {
        getEditor().putString(BROKER_ACCOUNT_TYPE, broker == null ? null : broker.type).apply();
    }

    /** The names of the inline images of the account's signature, each after an "@". */
    public String getSignatureInlineImageKey() {
        return getSharedPreferences().getString(SIGNATURE_INLINE_IMAGE_KEY, "");
    }

    public void setSignatureInlineImageKey(String key) {
        getEditor().putString(SIGNATURE_INLINE_IMAGE_KEY, key).apply();
    }

    /** Huawei's roaming setting: the account syncs only by hand while roaming. */
    public void setManualSyncWhileRoaming(boolean manual) {
        getEditor().putBoolean("manual-sync-while-roaming", manual).apply();
    }

    /** The account sorts suspected spam apart (the tablet's mail-processing switch); off until set. */
    public boolean supportSpamClassify() {
        return getSharedPreferences().getBoolean("spam-classify", false);
    }

    public void setSupportSpamClassify(boolean support) {
        getEditor().putBoolean("spam-classify", support).apply();
    }

    /** How the account's message bodies are loaded (the WPS setup: 1 for POP3, 2 for the others), stored. */
    public void setBodyLoadType(int type) {
        getEditor().putInt("body-load-type", type).apply();
    }

    /** The stored body load type as set (1: headers only, 4: bodies downloaded), or the given default when none is. */
    public int getRealBodyLoadType(int defaultType) {
        return getSharedPreferences().getInt("body-load-type", defaultType);
    }

    /** The WPS setup's bank-bill switch of the account (its bills are collected), stored. */
    public void setBillSwitch(boolean on) {
        getEditor().putBoolean("bill-switch", on).apply();
    }

    /** Whether the account's bank-bill switch is on (its bills are collected); off until set. */
    /** The account's spam check in the reading screen, off until set. */
    public boolean isSpamDetectEnabled() {
        return getSharedPreferences().getBoolean("spam-detect-enabled", false);
    }

    public boolean isBillSwitchOn() {
        return getSharedPreferences().getBoolean("bill-switch", false);
    }

    /** How often the tablet's toast bar has shown the account's notification-setting tip (the count it stores). */
    public int getHasTopBarTipCount() {
        return getSharedPreferences().getInt("top-bar-tip-count", 0);
    }

    public void setHasTopBarTipCount(int count) {
        getEditor().putInt("top-bar-tip-count", count).apply();
    }

    /** Whether the account's tip is still to be shown in the toast bar. */
    public void setAccountTipShow(boolean show) {
        getEditor().putBoolean("account-tip-show", show).apply();
    }

    /** When the toast bar's notice of the closed calendar and contacts sync was closed (epoch milliseconds). */
    public void setAccountContactAndCalendarSwitchCloseTime(long time) {
        getEditor().putLong("contact-calendar-switch-close-time", time).apply();
    }

    /** When the toast bar's notice of the closed calendar sync was closed (epoch milliseconds). */
    public void setAccountCalendarSwitchCloseTime(long time) {
        getEditor().putLong("calendar-switch-close-time", time).apply();
    }

    /** When the toast bar's notice of the closed contacts sync was closed (epoch milliseconds). */
    public void setAccountContactSwitchCloseTime(long time) {
        getEditor().putLong("contact-switch-close-time", time).apply();
    }

    /** The WPS setup's bill-recognition switch of the account, stored. */
    public void setRecognizeSwitch(boolean on) {
        getEditor().putBoolean("recognize-switch", on).apply();
    }

    /** Whether the out-of-office warning is still shown before the settings are read (until "no longer"). */
    public boolean shouldNotifyOofWarning() {
        return getSharedPreferences().getBoolean("oof-warning-notify", true);
    }

    /** The out-of-office warning is no longer shown for the account. */
    public void setNoLongerNotify() {
        getEditor().putBoolean("oof-warning-notify", false).apply();
    }

    /** The toast bar may tell of the account's automatic sync being off: set when automatic sync is turned on. */
    public boolean getShouldDisplayAutoSyncToastBar() {
        return getSharedPreferences().getBoolean("should-display-auto-sync-toast-bar", false);
    }

    public void setShouldDisplayAutoSyncToastBar(boolean display) {
        getEditor().putBoolean("should-display-auto-sync-toast-bar", display).apply();
    }

    /** The account's stored QQ authorization sign-in (its encoded password first, then a newline), null without one. */
    public String getQQAndAuthLogin() {
        return getSharedPreferences().getString("qq-and-auth-login", null);
    }

    /** The alias of the S/MIME certificate the account signs with, stored. */
    public void saveSignCertAlias(String alias) {
        getEditor().putString("sign-cert-alias", alias).apply();
    }

    /** The stored alias of the account's signing certificate, or null. */
    public String getSignCertAlias() {
        return getSharedPreferences().getString("sign-cert-alias", null);
    }

    /** The alias of the S/MIME certificate the account encrypts with, stored. */
    public void saveEncryptCertAlias(String alias) {
        getEditor().putString("encrypt-cert-alias", alias).apply();
    }

    /** The stored alias of the account's encryption certificate, or null. */
    public String getEncryptCertAlias() {
        return getSharedPreferences().getString("encrypt-cert-alias", null);
    }

    /** Whether the account signs its mail with S/MIME (stored; off by default). */
    public boolean smimeSignOpen() {
        return getSharedPreferences().getBoolean("smime-sign-open", false);
    }

    public void openSmimeSign(boolean open) {
        getEditor().putBoolean("smime-sign-open", open).apply();
    }

    /** Whether the account encrypts its mail with S/MIME (stored; off by default). */
    public boolean smimeEncryptOpen() {
        return getSharedPreferences().getBoolean("smime-encrypt-open", false);
    }

    public void openSmimeEncrypt(boolean open) {
        getEditor().putBoolean("smime-encrypt-open", open).apply();
    }

    /** Whether the account uses S/MIME at all (its sign and encrypt switches apply only then; stored, off by default). */
    public boolean smimeOpen() {
        return getSharedPreferences().getBoolean("smime-open", false);
    }

    public void openSmime(boolean open) {
        getEditor().putBoolean("smime-open", open).apply();
    }

    /**
     * The folder types the combined account shows, one bit each (drafts, outbox, sent, trash, starred, unread, VIP;
     * all of them until the folder list's settings keep another choice).
     */
    public int getFolderVisibility() {
        return getSharedPreferences().getInt("folder-visibility", 4 | 8 | 16 | 32 | 128 | 2048 | 8192);
    }

    /** Keeps the combined account's visible folder types (their type flags ORed together). */
    public void setFolderVisibility(int visibleTypes) {
        getSharedPreferences().edit().putInt("folder-visibility", visibleTypes).apply();
    }

    private static final String AUTHENTICATION_FAILED = "authentication-failed";

    /** Whether the account's last sign-in was refused (a later successful check clears it). */
    public void setAuthenticationFailedStatus(boolean failed) {
        getEditor().putBoolean(AUTHENTICATION_FAILED, failed).apply();
    }

    /** Whether the account's IMAP server is still taken to support push (IDLE): until it is found not to. */
    public boolean getIsSupportImapPush() {
        return getSharedPreferences().getBoolean("support-imap-push", true);
    }

    public void setIsSupportImapPush(boolean support) {
        getEditor().putBoolean("support-imap-push", support).apply();
    }

    /** The app-op mode of writing contacts the Exchange sync saw last (allowed until seen otherwise). */
    public int getContactPermissionOpcode() {
        return getSharedPreferences().getInt("contact-permission-opcode", android.app.AppOpsManager.MODE_ALLOWED);
    }

    public void setContactPermissionOpcode(int opCode) {
        getEditor().putInt("contact-permission-opcode", opCode).apply();
    }

    /** Whether the account's synced contacts are to be wiped once writing them is allowed; not until set. */
    public boolean shouldWipeContacts() {
        return getSharedPreferences().getBoolean("wipe-contacts", false);
    }

    public void setWipeContacts(boolean wipe) {
        getEditor().putBoolean("wipe-contacts", wipe).apply();
    }

    /** The app-op mode of writing the calendar the Exchange sync saw last (allowed until seen otherwise). */
    public int getCalendarPermissionOpcode() {
        return getSharedPreferences().getInt("calendar-permission-opcode", android.app.AppOpsManager.MODE_ALLOWED);
    }

    public void setCalendarPermissionOpcode(int opCode) {
        getEditor().putInt("calendar-permission-opcode", opCode).apply();
    }

    /** Whether the account's sign-in is marked refused (setAuthenticationFailedStatus). */
    public boolean getAuthenticationFailedStatus() {
        return getSharedPreferences().getBoolean(AUTHENTICATION_FAILED, false);
    }

    /** Whether a sync of the account failed its sign-in once (a successful sync clears it). */
    public boolean getFirstAuthenticationFailed() {
        return getSharedPreferences().getBoolean("first-authentication-failed", false);
    }

    public void setFirstAuthenticationFailed(boolean failed) {
        getEditor().putBoolean("first-authentication-failed", failed).apply();
    }

    /** Whether a sync failed its sign-in again after a first failure (a successful sync clears it). */
    public boolean getSecondAuthenticationFailed() {
        return getSharedPreferences().getBoolean("second-authentication-failed", false);
    }

    public void setSecondAuthenticationFailed(boolean failed) {
        getEditor().putBoolean("second-authentication-failed", failed).apply();
    }
}
