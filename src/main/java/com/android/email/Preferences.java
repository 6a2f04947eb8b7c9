package com.android.email;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The program's own bookkeeping values (not user settings, which MailPrefs keeps), in the
 * "Preferences" shared preferences.
 */
public final class Preferences {

    private static final String PREFERENCES_FILE = "Preferences";
    private static final String CONFIG_PROVIDER_UPDATED = "config_provider_updated";
    private static final String DEVICE_ID = "device_id";
    private static final String DEBUG_LOGGING = "enableDebugLogging";
    private static final String FILE_LOGGING = "enableFileLogging";
    private static final String VERBOSE_LOGGING = "enableVerboseLogging";
    private static final String EXTRA_LOGGING = "enableExtraLogging";
    private static final String ENABLE_LOCAL_PROVIDERS = "enableLocalProviders";
    private static final String ENABLE_PANIC_ERROR_NOTIFIER = "enablePanicErrorNotifier";
    private static final String IS_ALREADY_USED = "isAlreadyUsed";
    private static final String PROTOCOL_LOGGING = "enableProtocolLogging";
    private static final String STRICT_MODE = "enableStrictMode";
    private static final String INHIBIT_GRAPHICS_ACCELERATION = "inhibitGraphicsAcceleration";
    private static final String APP_PARENTAL_CONTROL_STATE = "appParentalControlState";
    private static final String AMAZON_DEVICE_REGISTRATION_STATE = "amazonDeviceRegistrationState";
    private static final String CONVERSATION_VIEW = "conversationView";
    private static final String APP_LAST_USAGE = "emailAppLastUsageTimeStamp";
    private static final String MAILBOX_OPENS = "mailboxOpens";
    private static final String FONT_SCALE = "fontScale";
    private static final String EMAIL_STABILITY_TEST_MODE = "emailStabilityTestMode";
    private static final String WHISPERSYNC_CALENDAR_SYNC_STATE = "whispersyncCalendarSyncState";
    private static final String APN_PROXY = "apnProxy";
    private static final String NEW_USER = "newUser";
    private static final String PIM_REGISTERED = "pimRegistered";
    private static final String TEXT_ZOOM = "textZoom";
    // The Amazon general and message settings (GeneralPreferencesFragment, MessagePreferencesFragment), under the
    // keys of their screens.
    private static final String BACKGROUND_ATTACHMENTS = "account_background_attachments";
    private static final String AUTO_SHOW_PICTURES = "auto_show_pictures";
    private static final String INCLUDE_ORIGINAL_MESSAGE = "include_original_message";
    private static final String ENABLE_NOTIFICATION_SOUND = "enable_notification_sound";
    private static final String AUTO_ADVANCE = "auto_advance";
    private static final String RICH_TEXT_FORMATTING = "text_formatting_control";
    private static final String CONVERSATION_INCLUDE_SENT_DRAFTS = "conversation_include_sent_drafts";
    // The Samsung contextual contents switch (AccountSettingsContextualContentFragment).
    private static final String CONTEXTUAL_CONTENTS = "contextual_contents";

    private static Preferences instance;

    private final SharedPreferences sharedPreferences;

    private Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getPreferences(Context context) {
        if (instance == null) {
            // Only the preferences are kept, so any context will do: ConfigProvider's start job
            // comes with the base context, before the application context is set.
            instance = new Preferences(context);
        }
        return instance;
    }

    /** The account last shown, or -1 when none was. */
    public long getLastUsedAccountId() {
        return sharedPreferences.getLong("lastUsedAccountId", -1L);
    }

    public void setLastUsedAccountId(long accountId) {
        sharedPreferences.edit().putLong("lastUsedAccountId", accountId).apply();
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /** Whether the server presets have been copied from the assets. */
    public boolean isConfigProviderUpdated() {
        return sharedPreferences.getBoolean(CONFIG_PROVIDER_UPDATED, false);
    }

    public void setConfigProviderUpdated(boolean updated) {
        sharedPreferences.edit().putBoolean(CONFIG_PROVIDER_UPDATED, updated).apply();
    }

    /** Whether the user accepted the first-start notice (FirstEnterWarnning). */
    public boolean getIsAlreadyUsed() {
        return sharedPreferences.getBoolean(IS_ALREADY_USED, false);
    }

    public void setIsAlreadyUsed(boolean used) {
        sharedPreferences.edit().putBoolean(IS_ALREADY_USED, used).apply();
    }

    /** A random id of this installation, made on first use. */
    public synchronized String getDeviceId() {
        String id = sharedPreferences.getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sharedPreferences.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }

    /** The logging switches of DebugUtils, all off until set. */
    public boolean getDebugLogging() {
        return sharedPreferences.getBoolean(DEBUG_LOGGING, false);
    }

    public boolean getFileLogging() {
        return sharedPreferences.getBoolean(FILE_LOGGING, false);
    }

    public boolean getVerboseLogging() {
        return sharedPreferences.getBoolean(VERBOSE_LOGGING, false);
    }

    public boolean getExtraLogging() {
        return sharedPreferences.getBoolean(EXTRA_LOGGING, false);
    }

    /** Whether the provider lookup keeps to the bundled providers file, off until set. */
    public boolean getEnableLocalProviders() {
        return sharedPreferences.getBoolean(ENABLE_LOCAL_PROVIDERS, false);
    }

    /** The Samsung and Amazon builds' names of the logging switches. */
    public boolean getEnableDebugLogging() {
        return getDebugLogging();
    }

    public boolean getEnableFileLogging() {
        return getFileLogging();
    }

    public boolean getEnableProtocolLogging() {
        return sharedPreferences.getBoolean(PROTOCOL_LOGGING, false);
    }

    /** Whether a sync failure posts the debug notification that collects the logs, off until set. */
    public boolean getEnablePanicErrorNotifier() {
        return sharedPreferences.getBoolean(ENABLE_PANIC_ERROR_NOTIFIER, false);
    }

    public boolean getEnableStrictMode() {
        return sharedPreferences.getBoolean(STRICT_MODE, false);
    }

    public boolean getInhibitGraphicsAcceleration() {
        return sharedPreferences.getBoolean(INHIBIT_GRAPHICS_ACCELERATION, false);
    }

    /** The Amazon device's parental control state, as its enum's ordinal (0: not known yet). */
    public int getAppParentalControlState() {
        return sharedPreferences.getInt(APP_PARENTAL_CONTROL_STATE, 0);
    }

    public void setAppParentalControlState(int state) {
        sharedPreferences.edit().putInt(APP_PARENTAL_CONTROL_STATE, state).apply();
    }

    /** Written at once, for a caller that may end the process right after. */
    public void setAppParentalControlStateSynchronously(int state) {
        sharedPreferences.edit().putInt(APP_PARENTAL_CONTROL_STATE, state).commit();
    }

    /** The Amazon device's registration state, as its enum's ordinal (0: not known yet). */
    public int getAmazonDeviceRegistrationState() {
        return sharedPreferences.getInt(AMAZON_DEVICE_REGISTRATION_STATE, 0);
    }

    public void setAmazonDeviceRegistrationState(int state) {
        sharedPreferences.edit().putInt(AMAZON_DEVICE_REGISTRATION_STATE, state).apply();
    }

    /** Whether the Amazon build's lists show conversations (else single messages). */
    public boolean isConversationView() {
        return sharedPreferences.getBoolean(CONVERSATION_VIEW, false);
    }

    /** When the app was last used, for the usage counters (0: never). */
    public long getEmailAppLastUsageTimeStamp() {
        return sharedPreferences.getLong(APP_LAST_USAGE, 0);
    }

    public void setEmailAppLastUsageTimeStamp(long timeStamp) {
        sharedPreferences.edit().putLong(APP_LAST_USAGE, timeStamp).apply();
    }

    /** When the sync services were last shut down (-1: no shutdown recorded, as after a crash). */
    public long getEmailShutdownTimeStamp() {
        return sharedPreferences.getLong("emailShutdownTimeStamp", -1);
    }

    public void setEmailShutdownTimeStamp(long timeStamp) {
        sharedPreferences.edit().putLong("emailShutdownTimeStamp", timeStamp).apply();
    }

    /** How often a mailbox was opened since the usage counters were last sent. */
    public int getMailboxOpens() {
        return sharedPreferences.getInt(MAILBOX_OPENS, 0);
    }

    public void setMailboxOpens(int opens) {
        sharedPreferences.edit().putInt(MAILBOX_OPENS, opens).apply();
    }

    /** The font scale the app last ran with (the platform's default, 1, at first). */
    public float getFontScale() {
        return sharedPreferences.getFloat(FONT_SCALE, 1f);
    }

    public void setFontScale(float scale) {
        sharedPreferences.edit().putFloat(FONT_SCALE, scale).apply();
    }

    /** The Pantech stability test mode (1: on, 0: off), which its secret code toggles. */
    public int getEmailStabilityTestMode() {
        return sharedPreferences.getInt(EMAIL_STABILITY_TEST_MODE, 0);
    }

    public void setEmailStabilityTestMode(int mode) {
        sharedPreferences.edit().putInt(EMAIL_STABILITY_TEST_MODE, mode).apply();
    }

    /** The Amazon calendar's Whispersync state (0: nothing to do, 1: a sync pending, 2: syncing). */
    public int getWhispersyncCalendarSyncState() {
        return sharedPreferences.getInt(WHISPERSYNC_CALENDAR_SYNC_STATE, 0);
    }

    public void setWhispersyncCalendarSyncState(int state) {
        sharedPreferences.edit().putInt(WHISPERSYNC_CALENDAR_SYNC_STATE, state).apply();
    }

    /** Whether Exchange goes through the carrier APN's proxy, off unless set. */
    public boolean getApnProxy() {
        return sharedPreferences.getBoolean(APN_PROXY, false);
    }

    /** Whether the user came to the app with no account (the Amazon setup prompt sets it). */
    public boolean isNewUser() {
        return sharedPreferences.getBoolean(NEW_USER, false);
    }

    public void setNewUser(boolean newUser) {
        sharedPreferences.edit().putBoolean(NEW_USER, newUser).apply();
    }

    /** Whether the last registration of the settings entry with the device's settings succeeded. */
    public void setPimRegisteredPreference(boolean registered) {
        sharedPreferences.edit().putBoolean(PIM_REGISTERED, registered).apply();
    }

    /** The message text size: its index in the text size list (the resource's default at first). */
    public int getTextZoom(Context context) {
        return sharedPreferences.getInt(TEXT_ZOOM,
                context.getResources().getInteger(R.integer.default_text_zoom_sizes_index));
    }

    public int getTextZoom() {
        return getTextZoom(EmailApplication.getInstance());
    }

    /** Whether attachments are fetched in the background (on at first). */
    public boolean getBackgroundAttachments() {
        return sharedPreferences.getBoolean(BACKGROUND_ATTACHMENTS, true);
    }

    public void setBackgroundAttachments(boolean enabled) {
        sharedPreferences.edit().putBoolean(BACKGROUND_ATTACHMENTS, enabled).apply();
    }

    /** Whether a message's pictures are shown without asking. */
    public boolean getAutoShowPictures() {
        return sharedPreferences.getBoolean(AUTO_SHOW_PICTURES, false);
    }

    public void setAutoShowPictures(boolean enabled) {
        sharedPreferences.edit().putBoolean(AUTO_SHOW_PICTURES, enabled).apply();
    }

    /** Whether a reply quotes the original message (on at first). */
    public boolean getIncludeOriginalMessage() {
        return sharedPreferences.getBoolean(INCLUDE_ORIGINAL_MESSAGE, true);
    }

    public void setIncludeOriginalMessage(boolean enabled) {
        sharedPreferences.edit().putBoolean(INCLUDE_ORIGINAL_MESSAGE, enabled).apply();
    }

    /** Whether new mail sounds (on at first). */
    public boolean getEnableNotificationSound() {
        return sharedPreferences.getBoolean(ENABLE_NOTIFICATION_SOUND, true);
    }

    public void setEnableNotificationSound(boolean enabled) {
        sharedPreferences.edit().putBoolean(ENABLE_NOTIFICATION_SOUND, enabled).apply();
    }

    /** Where a screen goes after its message is deleted or moved: the index of the auto-advance list's entry. */
    public int getAutoAdvanceDirection() {
        return sharedPreferences.getInt(AUTO_ADVANCE, 0);
    }

    public void setAutoAdvanceDirection(int direction) {
        sharedPreferences.edit().putInt(AUTO_ADVANCE, direction).apply();
    }

    /** Whether compose offers rich text formatting (on at first). */
    public boolean getRichTextFormatting() {
        return sharedPreferences.getBoolean(RICH_TEXT_FORMATTING, true);
    }

    public void setRichTextFormatting(boolean enabled) {
        sharedPreferences.edit().putBoolean(RICH_TEXT_FORMATTING, enabled).apply();
    }

    /** The message text size, as the index {@link #getTextZoom(Context)} reads. */
    public void setTextZoom(int index) {
        sharedPreferences.edit().putInt(TEXT_ZOOM, index).apply();
    }

    /** The Amazon build's lists show conversations or single messages ({@link #isConversationView()}). */
    public void setConversationViewPreference(boolean conversationView) {
        sharedPreferences.edit().putBoolean(CONVERSATION_VIEW, conversationView).apply();
    }

    /** Whether a conversation also holds the sent messages and drafts of its thread. */
    public boolean shouldConversationIncludeSentDrafts() {
        return sharedPreferences.getBoolean(CONVERSATION_INCLUDE_SENT_DRAFTS, false);
    }

    public void setConversationIncludeSentDrafts(boolean include) {
        sharedPreferences.edit().putBoolean(CONVERSATION_INCLUDE_SENT_DRAFTS, include).apply();
    }

    /** Whether the Samsung build's contextual contents are shown (off at first). */
    public boolean getContextualContentsState() {
        return sharedPreferences.getBoolean(CONTEXTUAL_CONTENTS, false);
    }

    public void setContextualContentsState(boolean enabled) {
        sharedPreferences.edit().putBoolean(CONTEXTUAL_CONTENTS, enabled).apply();
    }

    /** Whether the setup screens hide the password typed (on until the user shows it). */
    public boolean shouldHidePassword() {
        return sharedPreferences.getBoolean("hidePassword", true);
    }

    public void setHidePasswordPreference(boolean hide) {
        sharedPreferences.edit().putBoolean("hidePassword", hide).apply();
    }

    public void setEnableProtocolLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean(PROTOCOL_LOGGING, enabled).apply();
    }

    /** Whether the accounts of a restored backup are still to be set up again. */
    public boolean getRestoreAccounts() {
        return sharedPreferences.getBoolean("restoreAccounts", false);
    }

    public void setRestoreAccounts(boolean restore) {
        sharedPreferences.edit().putBoolean("restoreAccounts", restore).apply();
    }

    /** Writes the changes made so far to storage before it returns. */
    public void commit() {
        sharedPreferences.edit().commit();
    }

    /**
     * The device's background sync is off, so the account syncs only by hand, and the user has not been told so for
     * this account yet (setManualSyncRequiredShown).
     */
    public boolean isManualSyncRequired(android.content.Context context,
            com.android.emailcommon.provider.Account account) {
        return !android.content.ContentResolver.getMasterSyncAutomatically()
                && !sharedPreferences.getBoolean("manual_sync_shown_" + account.mEmailAddress, false);
    }

    public void setManualSyncRequiredShown(com.android.emailcommon.provider.Account account) {
        sharedPreferences.edit().putBoolean("manual_sync_shown_" + account.mEmailAddress, true).apply();
    }

    /** The ids of the Exchange accounts whose recovery password is on, each followed by "|". */
    public String getRecoveryPasswordAccounts() {
        return sharedPreferences.getString("recoveryPasswordAccounts", "");
    }

    public void setRecoveryPasswordAccounts(String accounts) {
        sharedPreferences.edit().putString("recoveryPasswordAccounts", accounts).apply();
    }

    /** The device's recovery password that those accounts' servers keep ("" none). */
    public String getRecoveryPassword() {
        return sharedPreferences.getString("recoveryPassword", "");
    }

    public void setRecoveryPassword(String password) {
        sharedPreferences.edit().putString("recoveryPassword", password).apply();
    }

    /** The welcome tutorial shows again (it shows to a new user), as after the device left its owner. */
    public void resetWelcomeTutorial() {
        setNewUser(true);
    }

    /** The tooltip header of the mail list shows again. */
    public void resetEmailTooltipTutorialHeader() {
        sharedPreferences.edit().remove("emailTooltipTutorialHeader").apply();
    }

    public void setEnableVIPTutorial(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableVIPTutorial", enabled).apply();
    }

    /** Whether the VIP senders' folder is the list that opens first (off until set). */
    public boolean getVIPDefaultfolder() {
        return sharedPreferences.getBoolean("vipDefaultFolder", false);
    }

    public void setVIPDefaultfolder(boolean value) {
        sharedPreferences.edit().putBoolean("vipDefaultFolder", value).apply();
    }

    /** Whether mail from VIP senders is notified with the VIP ringtone and vibration below (off until set). */
    public boolean getVIPNotification() {
        return sharedPreferences.getBoolean("vipNotification", false);
    }

    public void setVIPNotification(boolean value) {
        sharedPreferences.edit().putBoolean("vipNotification", value).apply();
    }

    /** The VIP senders' ringtone uri; the device's default notification sound until set, empty for silent. */
    public String getVIPRingtone() {
        return sharedPreferences.getString("vipRingtone",
                android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString());
    }

    public void setVIPRingtone(String ringtoneUri) {
        sharedPreferences.edit().putString("vipRingtone", ringtoneUri).apply();
    }

    public boolean getVIPVibrate() {
        return sharedPreferences.getBoolean("vipVibrate", false);
    }

    public void setVIPVibrate(boolean value) {
        sharedPreferences.edit().putBoolean("vipVibrate", value).apply();
    }

    /** Whether a sent message waits, for the period below, so that its sending can be cancelled (off until set). */
    public boolean getCancelSendingMessage() {
        return sharedPreferences.getBoolean("cancelSendingMessage", false);
    }

    public void setCancelSendingMessage(boolean value) {
        sharedPreferences.edit().putBoolean("cancelSendingMessage", value).apply();
    }

    /** How long a sent message waits, in ms (0 until set). */
    public long getCancelSendingMessagePeriod() {
        return sharedPreferences.getLong("cancelSendingMessagePeriod", 0L);
    }

    public void setCancelSendingMessagePeriod(long periodMs) {
        sharedPreferences.edit().putLong("cancelSendingMessagePeriod", periodMs).apply();
    }

    /** The Amazon account the device is registered to (null: none). */
    public void setAmazonAccount(String amazonAccount) {
        sharedPreferences.edit().putString("amazonAccount", amazonAccount).apply();
    }

    /** The Samsung builds' debug switches of the IMAP sync and of local times in the service log, off until set. */
    public boolean getDisableIMAPSmartSync() {
        return sharedPreferences.getBoolean("disableIMAPSmartSync", false);
    }

    public boolean getEnableLocalTimeLogging() {
        return sharedPreferences.getBoolean("enableLocalTimeLogging", false);
    }

    /** Whether a delete asks first: the program's setting (MailPrefs' confirm_delete). */
    public boolean getDeleteEmailConfirm() {
        return com.android.email.preferences.MailPrefs.get().isConfirmDelete();
    }

    public void setDeleteEmailConfirm(boolean confirm) {
        com.android.email.preferences.MailPrefs.get().setConfirmDelete(confirm);
    }

    /** The Sync&Connect server's message tags and smart forward, which this program doesn't switch on. */
    public static final boolean ENABLE_SNC_GET_TAGS = false;
    public static final boolean ENABLE_SNC_SMART_FORWARD = false;

    /** The colour of the Amazon calendar, kept with the app's settings (a backup restores it). */
    public int getAmazonCalendarColor() {
        return sharedPreferences.getInt("amazonCalendarColor", 0);
    }

    public void setAmazonCalendarColor(int color) {
        sharedPreferences.edit().putInt("amazonCalendarColor", color).apply();
    }

    /*
     * The certificates a device administrator (MDM) pushed for accounts, kept until SecurityCertificates imports
     * them: the accounts' ids (comma separated), and per account its S/MIME certificate for both uses, for
     * encryption and for signing (file, encrypted password, the administrator's request id) and its client
     * certificate (CBA: file, encrypted password).
     */
    private static final String MDM_SMIME_CERTS_ACCOUNTS = "mdmSmimeCertsAcc";
    private static final String MDM_SMIME_CERT = "mdmSmimeCert";
    private static final String MDM_SMIME_ENCRYPT_CERT = "mdmSmimeEncryptCert";
    private static final String MDM_SMIME_SIGN_CERT = "mdmSmimeSignCert";
    private static final String MDM_CBA_CERT = "mdmCbaCert";

    /** A pushed S/MIME certificate: its file, its encrypted password and the administrator's request id. */
    public static class MDMSMIMECertPref {
        public final String filePath;
        public final String password;
        public final long resultID;

        MDMSMIMECertPref(String filePath, String password, long resultID) {
            this.filePath = filePath;
            this.password = password;
            this.resultID = resultID;
        }
    }

    /** A pushed client certificate: its file (in the application's files) and its encrypted password. */
    public static class MDMCBACertPref {
        public final String fileName;
        public final String password;

        MDMCBACertPref(String fileName, String password) {
            this.fileName = fileName;
            this.password = password;
        }
    }

    /** The ids of the accounts with pushed certificates, comma separated ("" when none). */
    public String getMDMSmimeCertsAcc() {
        return sharedPreferences.getString(MDM_SMIME_CERTS_ACCOUNTS, "");
    }

    public void setMDMSmimeCertsAcc(long accId) {
        java.util.List<String> ids = mdmAccountIds();
        if (!ids.contains(Long.toString(accId))) {
            ids.add(Long.toString(accId));
            sharedPreferences.edit().putString(MDM_SMIME_CERTS_ACCOUNTS, android.text.TextUtils.join(",", ids)).apply();
        }
    }

    public void removeAccountID(long accId) {
        java.util.List<String> ids = mdmAccountIds();
        if (ids.remove(Long.toString(accId))) {
            sharedPreferences.edit().putString(MDM_SMIME_CERTS_ACCOUNTS, android.text.TextUtils.join(",", ids)).apply();
        }
    }

    private java.util.List<String> mdmAccountIds() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (String id : getMDMSmimeCertsAcc().split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    private MDMSMIMECertPref getMdmSmimeCert(String kind, long accId) {
        String path = sharedPreferences.getString(kind + ".path." + accId, null);
        return path == null ? null : new MDMSMIMECertPref(path,
                sharedPreferences.getString(kind + ".password." + accId, null),
                sharedPreferences.getLong(kind + ".resultId." + accId, -1L));
    }

    private void setMdmSmimeCert(String kind, long accId, String certPath, String password, long resultId) {
        sharedPreferences.edit().putString(kind + ".path." + accId, certPath)
                .putString(kind + ".password." + accId, password)
                .putLong(kind + ".resultId." + accId, resultId).apply();
    }

    private void clearMdmCert(String kind, String accId) {
        sharedPreferences.edit().remove(kind + ".path." + accId).remove(kind + ".password." + accId)
                .remove(kind + ".resultId." + accId).apply();
    }

    public MDMSMIMECertPref getMDMSMIMECertPref(long accId) {
        return getMdmSmimeCert(MDM_SMIME_CERT, accId);
    }

    public MDMSMIMECertPref getMDMSMIMEEncryptCertPref(long accId) {
        return getMdmSmimeCert(MDM_SMIME_ENCRYPT_CERT, accId);
    }

    public MDMSMIMECertPref getMDMSMIMESignCertPref(long accId) {
        return getMdmSmimeCert(MDM_SMIME_SIGN_CERT, accId);
    }

    public void setMDMSmimeCertificate(long accId, String certPath, String password, long resultId) {
        setMdmSmimeCert(MDM_SMIME_CERT, accId, certPath, password, resultId);
    }

    public void setMDMSmimeEncryptCertificate(long accId, String certPath, String password, long resultId) {
        setMdmSmimeCert(MDM_SMIME_ENCRYPT_CERT, accId, certPath, password, resultId);
    }

    public void setMDMSmimeSignCertificate(long accId, String certPath, String password, long resultId) {
        setMdmSmimeCert(MDM_SMIME_SIGN_CERT, accId, certPath, password, resultId);
    }

    public void clearMDMSMIMECertPref(long accId) {
        clearMdmCert(MDM_SMIME_CERT, Long.toString(accId));
    }

    public void clearMDMSMIMEEncryptCertPref(long accId) {
        clearMdmCert(MDM_SMIME_ENCRYPT_CERT, Long.toString(accId));
    }

    public void clearMDMSMIMESignCertPref(long accId) {
        clearMdmCert(MDM_SMIME_SIGN_CERT, Long.toString(accId));
    }

    /** The account's pushed client certificate (file and password under the same keys), or null. */
    public MDMCBACertPref getMDMCBACertPref(String accId) {
        String fileName = sharedPreferences.getString(MDM_CBA_CERT + ".path." + accId, null);
        return fileName == null ? null
                : new MDMCBACertPref(fileName, sharedPreferences.getString(MDM_CBA_CERT + ".password." + accId, null));
    }

    public void clearMDMCertPref(String accId) {
        clearMdmCert(MDM_CBA_CERT, accId);
    }

    /** The program's shared preferences (those of getPreferences). */
    public static SharedPreferences getSharedPreferences(Context context) {
        return getPreferences(context).getSharedPreferences();
    }

    /** Whether a message's details (recipients and dates) are shown expanded, as the user last left them. */
    public boolean getExpandedMessageDetails() {
        return sharedPreferences.getBoolean("expanded_message_details", false);
    }

    public void setExpandedMessageDetails(boolean expanded) {
        sharedPreferences.edit().putBoolean("expanded_message_details", expanded).apply();
    }

    /** The sender's messages show their pictures from now on. */
    public void setSenderAsTrusted(String email) {
        java.util.Set<String> trusted = new java.util.HashSet<>(
                sharedPreferences.getStringSet("trusted_senders", java.util.Collections.emptySet()));
        trusted.add(email.toLowerCase(java.util.Locale.ROOT));
        sharedPreferences.edit().putStringSet("trusted_senders", trusted).apply();
    }

    /** Whether the sender was trusted to show the pictures of its messages. */
    public boolean shouldShowImagesFor(String email) {
        return email != null && sharedPreferences.getStringSet("trusted_senders", java.util.Collections.emptySet())
                .contains(email.toLowerCase(java.util.Locale.ROOT));
    }

    /** Whether the user lets IMAP drafts sync with the server (the Samsung setting; off until set). */
    public boolean getEnableIMAPDraftsSync() {
        return sharedPreferences.getBoolean("enableIMAPDraftsSync", false);
    }

    /*
     * The Samsung builds' debug switches, as their debug preference service sets them; those the
     * program reads (debug and file logging, strict mode, graphics acceleration, the panic error
     * notifier, IMAP drafts sync) under the keys it reads them by.
     */
    public void setEnableDebugLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean(DEBUG_LOGGING, enabled).apply();
    }

    public void setEnableExchangeFileLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean(FILE_LOGGING, enabled).apply();
    }

    public void setInhibitGraphicsAcceleration(boolean enabled) {
        sharedPreferences.edit().putBoolean(INHIBIT_GRAPHICS_ACCELERATION, enabled).apply();
    }

    public void setEnableStrictMode(boolean enabled) {
        sharedPreferences.edit().putBoolean(STRICT_MODE, enabled).apply();
    }

    public void setEnablePanicErrorNotifier(boolean enabled) {
        sharedPreferences.edit().putBoolean(ENABLE_PANIC_ERROR_NOTIFIER, enabled).apply();
    }

    public void setEnableIMAPDraftsSync(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableIMAPDraftsSync", enabled).apply();
    }

    public void setEnableExchangeLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableExchangeLogging", enabled).apply();
    }

    public void setForceOneMinuteRefresh(boolean enabled) {
        sharedPreferences.edit().putBoolean("forceOneMinuteRefresh", enabled).apply();
    }

    public void setEnableMailHeaderLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableMailHeaderLogging", enabled).apply();
    }

    public void setEnableWebSizeLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableWebSizeLogging", enabled).apply();
    }

    public void setEnableDownloadSpeedLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableDownloadSpeedLogging", enabled).apply();
    }

    public void setEnableViewEntrySpeedLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableViewEntrySpeedLogging", enabled).apply();
    }

    public void setEnableEMLFileEntrySpeedLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableEMLFileEntrySpeedLogging", enabled).apply();
    }

    public void setEnableSaveHtmlLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableSaveHtmlLogging", enabled).apply();
    }

    public void setEnableWebviewInterfaceLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableWebviewInterfaceLogging", enabled).apply();
    }

    public void setEnableWebviewInterfaceDetailLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableWebviewInterfaceDetailLogging", enabled).apply();
    }

    public void setEnableLoadmoreTimeLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableLoadmoreTimeLogging", enabled).apply();
    }

    public void setEnableEASLoadmoreTimeLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableEASLoadmoreTimeLogging", enabled).apply();
    }

    public void setEnableSaveViewLogLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableSaveViewLogLogging", enabled).apply();
    }

    public void setEnableLocalTimeLogging(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableLocalTimeLogging", enabled).apply();
    }

    public void setSmsForwardingStatus(boolean enabled) {
        sharedPreferences.edit().putBoolean("smsForwardingStatus", enabled).apply();
    }

    public void setDisableIMAPSmartSync(boolean enabled) {
        sharedPreferences.edit().putBoolean("disableIMAPSmartSync", enabled).apply();
    }

    public void setEnableRefreshBodyMenu(boolean enabled) {
        sharedPreferences.edit().putBoolean("enableRefreshBodyMenu", enabled).apply();
    }

    public void setIgnoreDataConnection(boolean enabled) {
        sharedPreferences.edit().putBoolean("ignoreDataConnection", enabled).apply();
    }

    /** The Samsung list's default text size: the index of the default text zoom size. */
    public static final int TEXT_ZOOM_PHONE_DEFAULT = 2;

    /** The account the Samsung message list showed last (-1: none yet). */
    public long getAccountId() {
        return sharedPreferences.getLong("samsungListAccountId", -1L);
    }

    public void setAccountId(long accountId) {
        sharedPreferences.edit().putLong("samsungListAccountId", accountId).apply();
    }

    /** The mailbox the Samsung message list showed last. */
    public void setMailboxId(long mailboxId) {
        sharedPreferences.edit().putLong("samsungListMailboxId", mailboxId).apply();
    }

    /** The Samsung message list's sort order (0: by date, at first). */
    public int getSortType() {
        return sharedPreferences.getInt("samsungListSortType", 0);
    }

    public void setSortType(int sortType) {
        sharedPreferences.edit().putInt("samsungListSortType", sortType).apply();
    }

    /** Where the Samsung split view's divider stands (0: not moved yet). */
    public int getRightSplitPoint() {
        return sharedPreferences.getInt("samsungRightSplitPoint", 0);
    }

    public void setRightSplitPoint(int point) {
        sharedPreferences.edit().putInt("samsungRightSplitPoint", point).apply();
    }

    /** Whether the Samsung list shows the message beside it (nothing of this program sets it: off). */
    public boolean getSplitMode(Context context) {
        return sharedPreferences.getBoolean("samsungSplitMode", false);
    }

    /** The Samsung list's row settings, set on the display page (AccountSettingsDisplayFragment). */
    public int getTopLineInfoMode() {
        return sharedPreferences.getInt("top_line_info_mode", 0);
    }

    public void setTopLineInfoMode(int mode) {
        sharedPreferences.edit().putInt("top_line_info_mode", mode).apply();
    }

    public int getPreViewLine() {
        return sharedPreferences.getInt("preview_line", 1);
    }

    public void setPreViewLine(int lines) {
        sharedPreferences.edit().putInt("preview_line", lines).apply();
    }

    public int getPreViewLineEasyMode() {
        return sharedPreferences.getInt("preview_line_easy_mode", 1);
    }

    public void setPreViewLineEasyMode(int lines) {
        sharedPreferences.edit().putInt("preview_line_easy_mode", lines).apply();
    }

    public boolean getHideCheckboxes() {
        return sharedPreferences.getBoolean("hide_checkboxes", false);
    }

    public void setHideCheckboxes(boolean hide) {
        sharedPreferences.edit().putBoolean("hide_checkboxes", hide).apply();
    }

    /** Whether messages are fitted to the screen's width (off until set). */
    public boolean getAutoFit() {
        return sharedPreferences.getBoolean("auto_fit", false);
    }

    public void setAutoFit(boolean autoFit) {
        sharedPreferences.edit().putBoolean("auto_fit", autoFit).apply();
    }

    /** Whether an attachment's download over mobile data asks first (the Wi-Fi notice). */
    public boolean getShowWifiDialogForAttachments() {
        return sharedPreferences.getBoolean("show_wifi_dialog_for_attachments", true);
    }

    public void setShowWifiDialogForAttachments(boolean show) {
        sharedPreferences.edit().putBoolean("show_wifi_dialog_for_attachments", show).apply();
    }

    /** The mail list's background colour (the Samsung theme setting; white unless one was kept). */
    public int getBGColor() {
        return sharedPreferences.getInt("bg_color", android.graphics.Color.WHITE);
    }

    /** The VIP sender whose mail the list shows (its address); null for all VIP senders. */
    public String getSelectedPriority() {
        return sharedPreferences.getString("selected_priority", null);
    }

    public void setSelectedPriority(String address) {
        sharedPreferences.edit().putString("selected_priority", address).apply();
    }

    /** Whether the friends' mailbox is entered for the first time (its add-friend dialog then opens by itself). */
    public boolean getFirstEntryFriendMailbox() {
        return sharedPreferences.getBoolean("first_entry_friend_mailbox", true);
    }

    public void setFirstEntryFriendMailbox(boolean first) {
        sharedPreferences.edit().putBoolean("first_entry_friend_mailbox", first).apply();
    }

    /** The messages of an account whose sending failed, as its failure notice lists them: message id to title. */
    public static class SendFailNoti {
        public final java.util.HashMap<Long, String> sendFailMap = new java.util.HashMap<Long, String>();
    }

    /** The account's failed sends, null when it has none. */
    public SendFailNoti getFailNotiPref(long accountId) {
        String stored = sharedPreferences.getString("send_fail_noti_" + accountId, null);
        if (stored == null) {
            return null;
        }
        SendFailNoti noti = new SendFailNoti();
        try {
            org.json.JSONObject json = new org.json.JSONObject(stored);
            for (java.util.Iterator<String> ids = json.keys(); ids.hasNext(); ) {
                String id = ids.next();
                noti.sendFailMap.put(Long.parseLong(id), json.getString(id));
            }
        } catch (org.json.JSONException | NumberFormatException e) {
            return null;
        }
        return noti.sendFailMap.isEmpty() ? null : noti;
    }

    /** Adds the message (its title) to the account's failed sends. */
    public void setFailNotiPref(long accountId, long messageId, String title) {
        SendFailNoti noti = getFailNotiPref(accountId);
        if (noti == null) {
            noti = new SendFailNoti();
        }
        noti.sendFailMap.put(messageId, title == null ? "" : title);
        putFailNoti(accountId, noti);
    }

    /** Takes the message out of the account's failed sends. */
    public void removeFailNotiPref(long accountId, long messageId) {
        SendFailNoti noti = getFailNotiPref(accountId);
        if (noti != null) {
            noti.sendFailMap.remove(messageId);
            putFailNoti(accountId, noti);
        }
    }

    /** Forgets the account's failed sends. */
    public void removeNotificationAccountPref(long accountId) {
        sharedPreferences.edit().remove("send_fail_noti_" + accountId).apply();
    }

    private void putFailNoti(long accountId, SendFailNoti noti) {
        if (noti.sendFailMap.isEmpty()) {
            removeNotificationAccountPref(accountId);
            return;
        }
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            for (java.util.Map.Entry<Long, String> entry : noti.sendFailMap.entrySet()) {
                json.put(Long.toString(entry.getKey()), entry.getValue());
            }
        } catch (org.json.JSONException e) {
            return;
        }
        sharedPreferences.edit().putString("send_fail_noti_" + accountId, json.toString()).apply();
    }

    /** Keeps what the account's new-mail notice shows: its newest message, the unseen and the listed counts. */
    public void setNotificationPref(long accountId, long latestMessageId, int unseenCount, int count) {
        sharedPreferences.edit().putLong("noti_latest_" + accountId, latestMessageId)
                .putInt("noti_unseen_" + accountId, unseenCount).putInt("noti_count_" + accountId, count).apply();
    }

    /** Forgets the account's new-mail notice. */
    public void removeNotificationPref(long accountId) {
        sharedPreferences.edit().remove("noti_latest_" + accountId).remove("noti_unseen_" + accountId)
                .remove("noti_count_" + accountId).apply();
    }
}
