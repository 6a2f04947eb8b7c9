/*
 * Adds extra preferences to an account settings screen and stores their values in
 * SharedPreferences keyed by email address. For IMAP accounts, when the em_download_syncsize
 * setting reads "true", initSettingsView adds a download sync size list saved in
 * share_syncsize_file, and deleteAccount removes that entry. When attachment auto-download limits
 * are on, it adds a limit entry that opens AccountSettingsSizeLimitFragment. When send and receive
 * tones are supported, createOutgoingMailPreference adds a sent-mail ringtone switch and remembers
 * the account. updateEmailNotificationStatus, updateVibrationStatus and deleteOutboxPrefInfo need
 * that account, so they do nothing before it runs.
 */
package com.android.email.activity.setup;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import com.android.email.service.HwCustAttachmentServiceUtilsImpl;
import com.android.emailcommon.provider.Account;
import com.android.mail.utils.HwCustNotificationUtilsImpl;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.emailcommon.utility.RingtoneUtil;

public class HwCustAccountSettingsFragmentImpl extends HwCustAccountSettingsFragment {
    public static final String EXTRA_PARCELABLE_ACCOUNT = "account";
    private static final int KILO = 1024;
    public static final String NOTIFICATIONS_ENABLED = "notifications-enabled";
    private static final String NOTIFICATION_RINGTONE = "notification-ringtone";
    private static final String NOTIFICATION_RINGTONE_SENT = "notification-ringtone-sent";
    public static final String NOTIFICATION_VIBRATE = "notification-vibrate";
    private static final int ORDER_AUTO_SYNC_IN_WIFI_PREFERENCE = 20;
    private static final int ORDER_LIMIT_PREFERENCE = 19;
    public static final String OUTBOX_PREF = "OutboxPref";
    public static final String PREFERENCE_ATT_DOWNLOAD_LIMIT = "att_download_limit";
    private static final String PREFERENCE_ATT_DOWNLOAD_LIMIT_DIVIDER_LINE = "att_download_limit_divider_line";
    public static final String SENT_RINGTONE_SWITCH = "sent-ring-tone-switch";
    private static final String SHARE_SYNCSIZE_FILE = "share_syncsize_file";
    /**
     * Size used when an address has no saved entry; it is put into the list as the string "20480",
     * so account_sync_size_values needs that exact value for it to show as selected.
     */
    private static final int SYNC_SIZE_DEFAULT = 20480;
    /**
     * Set only by initSettingsView for an IMAP account; deleteAccount reads its address to find
     * the key to remove.
     */
    private Account mAccount;
    private ListPreference mListPreference;
    public SwitchPreference mOutboxRingtone;
    /**
     * The share_syncsize_file store; it stays null until initSettingsView has run for an IMAP
     * account.
     */
    private SharedPreferences mPrefs;
    /**
     * Set only by createOutgoingMailPreference; the three outbox-store methods skip their work
     * while it is null.
     */
    private com.android.email.providers.Account mUiAccount;

    /**
     * Opens the size limit screen for one account when the limit entry is tapped;
     * onPreferenceClick returns true to mark the click handled even when nothing opens.
     */
    static class SizePreferenceClickListener implements Preference.OnPreferenceClickListener {
        final Account account;
        final AccountSettingsFragment settingsFragment;

        SizePreferenceClickListener(AccountSettingsFragment settingsFragment, Account account) {
            this.settingsFragment = settingsFragment;
            this.account = account;
        }

        public boolean onPreferenceClick(Preference preference) {
            Fragment activity = new AccountSettingsSizeLimitFragment();
            // Without an attached activity, nothing is opened.
            PreferenceActivity preferenceActivity = (PreferenceActivity) this.settingsFragment.getActivity();
            if (preferenceActivity != null) {
                Bundle args = new Bundle();
                args.putParcelable("account", this.account);
                activity.setArguments(args);
                // The new fragment replaces the content only when the host is an
                // AccountSettingsDetailsActivity, and with other hosts the tap has no effect.
                // Adding it to the back stack lets Back return to the settings list.
                if ((this.settingsFragment.getActivity() instanceof AccountSettingsDetailsActivity)) {
                    FragmentTransaction transaction = this.settingsFragment.getFragmentManager().beginTransaction().replace(android.R.id.content, activity);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
            return true;
        }
    }

    public void initSettingsView(Context mContext, Account mAccountHW, PreferenceCategory category) {
        // The setting must equal "true" exactly, and context, account and category must all be
        // present; otherwise no sync size list is added.
        if ("true".equals(HwUtility.settingExGetString(HwUtils.getAppContext(), "em_download_syncsize")) && mContext != null && mAccountHW != null && category != null) {
            boolean isImapAccount = false;
            // An account with no receive host auth is treated as not IMAP and gets no list.
            if (mAccountHW.mHostAuthRecv != null) {
                isImapAccount = HwUtils.isImapAccount(mAccountHW.mHostAuthRecv.mProtocol);
            }
            if (isImapAccount) {
                this.mAccount = mAccountHW;
                this.mPrefs = mContext.getSharedPreferences(SHARE_SYNCSIZE_FILE, Context.MODE_PRIVATE);
                // The key is the email address, so two accounts with the same address share one
                // stored size.
                int mSize = this.mPrefs.getInt(this.mAccount.mEmailAddress, SYNC_SIZE_DEFAULT);
                CharSequence[] entries = mContext.getResources().getTextArray(R.array.account_sync_size_entrys);
                CharSequence[] entryValues = mContext.getResources().getTextArray(R.array.account_sync_size_values);
                this.mListPreference = new ListPreference(mContext);
                this.mListPreference.setTitle(R.string.download_syncsize_title);
                this.mListPreference.setEntries(entries);
                this.mListPreference.setEntryValues(entryValues);
                // If the stored number matches none of account_sync_size_values, getEntry yields
                // null and no summary text is shown.
                this.mListPreference.setValue(String.valueOf(mSize));
                this.mListPreference.setSummary(this.mListPreference.getEntry());
                this.mListPreference.setDialogTitle(R.string.download_syncsize_title);
                this.mListPreference.setOrder(3);
                this.mListPreference.setLayoutResource(R.layout.header_preference);
                this.mListPreference.setWidgetLayoutResource(R.layout.gap);
                // The listener applies the value and summary itself and always returns false, so
                // the preference does not apply the change a second time. The chosen value is
                // parsed and committed synchronously under the account's address.
                this.mListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String lValue = newValue.toString();
                        int index = HwCustAccountSettingsFragmentImpl.this.mListPreference.findIndexOfValue(lValue);
                        HwCustAccountSettingsFragmentImpl.this.mListPreference.setSummary(HwCustAccountSettingsFragmentImpl.this.mListPreference.getEntries()[index]);
                        HwCustAccountSettingsFragmentImpl.this.mListPreference.setValue(lValue);
                        // Without a store or an address, the new choice shows on screen but is not
                        // saved.
                        if (HwCustAccountSettingsFragmentImpl.this.mPrefs == null || HwCustAccountSettingsFragmentImpl.this.mAccount.mEmailAddress == null) {
                            return false;
                        }
                        try {
                            HwCustAccountSettingsFragmentImpl.this.mPrefs.edit().putInt(HwCustAccountSettingsFragmentImpl.this.mAccount.mEmailAddress, Integer.parseInt(lValue)).commit();
                            return false;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                });
                category.addPreference(this.mListPreference);
            }
        }
    }

    public void deleteAccount() {
        // Works only after initSettingsView has set mAccount on this same instance; commit removes
        // the stored size synchronously.
        if ("true".equals(HwUtility.settingExGetString(HwUtils.getAppContext(), "em_download_syncsize")) && this.mAccount != null) {
            if (HwUtils.isImapAccount(this.mAccount.mHostAuthRecv.mProtocol) && this.mPrefs != null) {
                this.mPrefs.edit().remove(this.mAccount.mEmailAddress).commit();
            }
        }
    }

    public void addAutoDownloadSizeLimitPreference(Context context, PreferenceCategory category, Account account, AccountSettingsFragment settingsFragment, boolean isAutoSyncInWifiEnabled) {
        // LIMIT_ATTACHMENT_AUTO_DOWNLOAD gates every attachment-limit method in this class.
        if (HwCustAttachmentServiceUtilsImpl.LIMIT_ATTACHMENT_AUTO_DOWNLOAD && context != null && category != null && account != null && settingsFragment != null) {
            Preference attachmentLimitPreference = new Preference(context);
            attachmentLimitPreference.setKey(PREFERENCE_ATT_DOWNLOAD_LIMIT);
            category.addPreference(attachmentLimitPreference);
            // Order 19 here and order 20 for the Wi-Fi auto-sync switch below keep the limit entry
            // just ahead of that switch within the same group.
            attachmentLimitPreference.setOrder(19);
            attachmentLimitPreference.setTitle(R.string.background_attachments_limit_preference_title);
            attachmentLimitPreference.setLayoutResource(R.layout.header_preference);
            attachmentLimitPreference.setWidgetLayoutResource(R.layout.gap);
            attachmentLimitPreference.setOnPreferenceClickListener(new SizePreferenceClickListener(settingsFragment, account));
            boolean isBackgroundAttachmentsEnabled = true;
            // The entry is enabled only when bit 256 of the account flags is set. For example,
            // flags 0x101 enable it and 0x001 disable it.
            if ((account.getFlags() & 256) == 0) {
                isBackgroundAttachmentsEnabled = false;
            }
            attachmentLimitPreference.setEnabled(isBackgroundAttachmentsEnabled);
            long limit = account.getDownloadLimit();
            attachmentLimitPreference.setSummary(getEntryString(context, limit));
            SwitchPreference autoSyncInWifiPreference = (SwitchPreference) settingsFragment.findPreference("account_auto_sync_in_wifi");
            // The switch is moved only when it exists and the caller says Wi-Fi auto-sync is
            // enabled.
            if (autoSyncInWifiPreference != null && isAutoSyncInWifiEnabled) {
                autoSyncInWifiPreference.setOrder(20);
            }
        }
    }

    public void enableDisableLimitPreference(AccountSettingsFragment settingsFragment, boolean isChecked) {
        if (HwCustAttachmentServiceUtilsImpl.LIMIT_ATTACHMENT_AUTO_DOWNLOAD && settingsFragment != null) {
            // Lets the caller keep the limit entry's enabled state in step with a toggle; a
            // missing entry is ignored.
            Preference attachmentLimitPreference = settingsFragment.findPreference(PREFERENCE_ATT_DOWNLOAD_LIMIT);
            if (attachmentLimitPreference != null) {
                attachmentLimitPreference.setEnabled(isChecked);
            }
        }
    }

    public void setLimitPreferenceSummary(Context context, Account account, AccountSettingsFragment settingsFragment, boolean isInitialized) {
        // The summary is refreshed only after the caller reports the screen initialized, and it
        // reads the account's current limit.
        if (HwCustAttachmentServiceUtilsImpl.LIMIT_ATTACHMENT_AUTO_DOWNLOAD && context != null && account != null && settingsFragment != null && isInitialized) {
            Preference attachmentLimitPreference = settingsFragment.findPreference(PREFERENCE_ATT_DOWNLOAD_LIMIT);
            if (attachmentLimitPreference != null) {
                attachmentLimitPreference.setSummary(getEntryString(context, account.getDownloadLimit()));
            }
        }
    }

    /**
     * Exposes the same switch that gates the attachment-limit methods.
     */
    public boolean isAttLimitEnabled() {
        return HwCustAttachmentServiceUtilsImpl.LIMIT_ATTACHMENT_AUTO_DOWNLOAD;
    }

    /**
     * Keeps only the background attachments divider line, and only while attachment limits are on;
     * null, empty and every other key give false.
     */
    public boolean shouldKeepDividerLine(String key) {
        if (HwCustAttachmentServiceUtilsImpl.LIMIT_ATTACHMENT_AUTO_DOWNLOAD && !TextUtils.isEmpty(key)) {
            return "account_background_attachments_divider_line".equals(key);
        }
        return false;
    }

    /**
     * Turns a byte limit into a number and a unit for the limit summary.
     */
    private String getEntryString(Context context, long limit) {
        // Limits outside 1 MB..50 MB fall back to 50 MB
        if (1048576 > limit || 52428800 < limit) {
            limit = 52428800;
        }
        // Bytes go to K, then to M at 1024 K or more. For example, 5242880 gives 5120 K and then 5
        // M. 1572864 gives 1536 K and then 1 M, because integer division truncates.
        limit /= 1024;
        int typeId = R.string.download_limit_entry_type_k;
        if (1024 <= limit) {
            limit /= 1024;
            typeId = R.string.download_limit_entry_type_m;
        }
        // The summary format receives the limit_size label, the number and the unit string, in
        // that order.
        return context.getString(R.string.background_attachments_limit_preference_summary, context.getString(R.string.limit_size), Long.valueOf(limit), context.getString(typeId));
    }

    public void createOutgoingMailPreference(Context context, PreferenceCategory category, com.android.email.providers.Account account) {
        // Needs send and receive tone support plus a non-null context, account and category; only
        // then is mUiAccount set for the later outbox methods.
        if (HwCustNotificationUtilsImpl.isSupportSendToneandReceiveTone() && context != null && account != null && category != null) {
            this.mUiAccount = account;
            this.mOutboxRingtone = new SwitchPreference(context);
            this.mOutboxRingtone.setKey(NOTIFICATION_RINGTONE_SENT);
            category.addPreference(this.mOutboxRingtone);
            // The switch is enabled or disabled along with the preference keyed
            // notification-ringtone, which must be in the same hierarchy.
            this.mOutboxRingtone.setDependency(NOTIFICATION_RINGTONE);
            this.mOutboxRingtone.setOrder(2);
            final SharedPreferences outboxPreferences = context.getSharedPreferences(OUTBOX_PREF, Context.MODE_PRIVATE);
            this.mOutboxRingtone.setTitle(R.string.outgoing_mail_ringtone);
            // The summary names the default send ringtone; if its URI or title cannot be found, no
            // summary is set.
            String eamilPath = RingtoneUtil.getRingtoneUriByDisplayNameEx(context, HwCustNotificationUtilsImpl.DEFAULT_EMAIL_RINGTONE_SEND);
            if (!TextUtils.isEmpty(eamilPath)) {
                Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(eamilPath));
                if (ringtone != null) {
                    String ringtonename = ringtone.getTitle(context);
                    if (!TextUtils.isEmpty(ringtonename)) {
                        this.mOutboxRingtone.setSummary(ringtonename);
                    }
                }
            }
            if (outboxPreferences != null) {
                // Stored per address as "<email>-sent-ring-tone-switch" and shown as on when
                // nothing is saved yet.
                this.mOutboxRingtone.setChecked(outboxPreferences.getBoolean(account.getEmailAddress() + "-sent-ring-tone-switch", true));
                this.mOutboxRingtone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (outboxPreferences == null) {
                            return false;
                        }
                        // Saved under mUiAccount's address; returning true lets the switch show
                        // the new state, and apply writes in the background.
                        outboxPreferences.edit().putBoolean(HwCustAccountSettingsFragmentImpl.this.mUiAccount.getEmailAddress() + "-sent-ring-tone-switch", ((Boolean) newValue).booleanValue()).apply();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Copies the notification toggle into OutboxPref as "<email>-notifications-enabled" for the
     * remembered account.
     */
    public void updateEmailNotificationStatus(Context context, Boolean newValue) {
        if (HwCustNotificationUtilsImpl.isSupportSendToneandReceiveTone() && context != null && this.mUiAccount != null) {
            SharedPreferences outboxPreferences = context.getSharedPreferences(OUTBOX_PREF, Context.MODE_PRIVATE);
            if (outboxPreferences != null) {
                outboxPreferences.edit().putBoolean(this.mUiAccount.getEmailAddress() + "-notifications-enabled", newValue.booleanValue()).apply();
            }
        }
    }

    /**
     * Copies the vibrate toggle into the same store as "<email>-notification-vibrate".
     */
    public void updateVibrationStatus(Context context, boolean newValue) {
        if (HwCustNotificationUtilsImpl.isSupportSendToneandReceiveTone() && context != null && this.mUiAccount != null) {
            SharedPreferences outboxPreferences = context.getSharedPreferences(OUTBOX_PREF, Context.MODE_PRIVATE);
            if (outboxPreferences != null) {
                outboxPreferences.edit().putBoolean(this.mUiAccount.getEmailAddress() + "-notification-vibrate", newValue).apply();
            }
        }
    }

    /**
     * Removes the three per-address keys written above; each removal is applied in turn through
     * one editor.
     */
    public void deleteOutboxPrefInfo(Context context) {
        if (HwCustNotificationUtilsImpl.isSupportSendToneandReceiveTone() && context != null && this.mUiAccount != null) {
            SharedPreferences outboxPreferences = context.getSharedPreferences(OUTBOX_PREF, Context.MODE_PRIVATE);
            if (outboxPreferences != null) {
                SharedPreferences.Editor editor = outboxPreferences.edit();
                editor.remove(this.mUiAccount.getEmailAddress() + "-sent-ring-tone-switch").apply();
                editor.remove(this.mUiAccount.getEmailAddress() + "-notifications-enabled").apply();
                editor.remove(this.mUiAccount.getEmailAddress() + "-notification-vibrate").apply();
            }
        }
    }

    public void setAttIncomingEmailTitle(Preference inboxRingtone) {
        // Retitles the incoming ringtone entry only when send tones are supported, so the incoming
        // and outgoing ringtone entries carry separate titles.
        if (HwCustNotificationUtilsImpl.isSupportSendToneandReceiveTone() && inboxRingtone != null) {
            inboxRingtone.setTitle(R.string.incoming_mail_ringtone);
        }
    }
}
