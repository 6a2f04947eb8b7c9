/*
 * Builds and saves the per-account sync settings screen. Which preferences it shows, and how they
 * behave, depends on the receive protocol (imap, pop3, eas, snc), on Controller checks for legacy
 * and pop accounts, and on carrier flags. loadSettings fills the preferences, found by key, from
 * the account and removes the ones that do not apply; the listeners only refresh summaries and
 * call onPreferenceChanged. saveSettings later writes the preference values back to the account
 * and to ContentResolver's automatic-sync flag. The sync window list is limited by
 * getMaxEmailAgePolicy when loading, again on every resume, and when saving; sub-screens open as
 * preference panels with this fragment as the result target.
 */
package com.android.email.activity.setup;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.email.mail.Store;
import com.android.email.service.LiveDemoUnitReceiver;
import com.android.email.syncnconnect.utils.SncExchangeProfileUtils;
import com.android.email.util.EmailFeature;
import com.android.email.util.EmailPolicyUtility;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.SyncScheduleData;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

public class AccountSettingsSyncFragment extends AccountSettingsBaseFragment {
    /**
     * Set to null whenever the preference is removed from the screen, so every later use checks
     * for null first.
     */
    private ListPreference mSyncWindow = null;
    private Preference mSyncSchedule = null;
    /**
     * Schedule data used by the snc path (addSncSyncSchedulePreference and onSyncSchedule); the
     * eas and legacy path stores its copy in syncScheduleData below.
     */
    private SyncScheduleData mSyncScheduleData;
    private ListPreference mMessageFormat = null;
    private Configuration mConfiguration = null;

    SyncScheduleData syncScheduleData;
    @Override
    public void onStart() {
        // Only runs when an account is already set, and it runs before the superclass start.
        if (mAccount != null) LoadAccount(mAccount.mId);
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before loadSettings, because loadSettings looks each
        // one up by key.
        addPreferencesFromResource(R.xml.account_settings_sync_preferences);
        loadSettings();
        mConfiguration = getResources().getConfiguration();
    }

    @Override
    public void onResume() {

        // Run superclass
        super.onResume();

        // Skipped when the window preference was removed, and for snc accounts, whose list comes
        // from the full resource arrays in addSncSyncWindowPreference. Repeating this on every
        // resume keeps the list in line with the policy value read at that moment.
        if (mSyncWindow != null && !Controller.isSnc(mAccount.mId)) {
            // Get mail retain days policy
            final int maxEmailDays = getMaxEmailAgePolicy();

            // Update preference using policy
            final int NumberOfEntries = maxEmailDays > 0 ? maxEmailDays : 7;
            final CharSequence[] entries = getSyncWindowAllowedEntries(NumberOfEntries);
            final CharSequence[] values = getSyncWindowAllowedValues(NumberOfEntries);
            mSyncWindow.setEntries(entries);
            mSyncWindow.setEntryValues(values);

            final int MyOldValue = Integer.parseInt(mSyncWindow.getValue());
            // Clamps a stored value that the shortened list no longer offers. Example: the policy
            // is 3 and the stored value is "6" ("all"); 6 > 3, so the value becomes "3" and the
            // summary shows 1 week. A stored 0 is left unchanged.
            if (NumberOfEntries != 7 && MyOldValue != 0 && MyOldValue > NumberOfEntries) {
                mSyncWindow.setValue(Integer.toString(NumberOfEntries));
                mSyncWindow.setSummary(mSyncWindow.getEntry());
            }
        }
    }

    @Override
    public void onPause() {
        // Run superclass
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mConfiguration = newConfig;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void loadSettings() {
        // With no account nothing is found or wired, so every preference field keeps its previous
        // value.
        if (mAccount != null) {
            boolean isSncAccount = "snc".equals(mAccount.mHostAuthRecv.mProtocol);
            mLoaded = true;
            mSaveOnExit = false;
            final Store.StoreInfo info = Store.StoreInfo.getStoreInfo(
                    mAccount.getStoreUri(mContext), mContext);

            mAccountsyncemaillegacy = (CheckBoxPreference) findPreference("account_sync_email_legacy");
            mSyncEmail = (CheckBoxPreference) findPreference("account_sync_email");
            mSyncWindow = (ListPreference) findPreference("email_window_size");
            mMessageFormat = (ListPreference) findPreference("account_message_format");

            // On live demo units, the legacy sync checkbox follows the demo unit setting
            if (Utility.IS_CARRIER_LIVEDEMOUNIT) {
                mAccountsyncemaillegacy
                        .setEnabled(LiveDemoUnitReceiver.getLiveDemoUnitPref(mContext,
                                mAccount.mEmailAddress));
            }
            // For IMAP and POP3 accounts, show the "sync email" checkbox
            if ("imap".equals(mAccount.mHostAuthRecv.mProtocol)
                    || "pop3".equals(mAccount.mHostAuthRecv.mProtocol)) {
                // IMAP and POP3 sync is recorded against an Android account of type
                // "com.android.email", and EAS sync below against type "com.android.exchange",
                // both with authority "com.android.email.provider"; saveSettings writes back to
                // the same pairs.
                final Account acc = new Account(mAccount.mEmailAddress,
                        "com.android.email");
                mAccountsyncemaillegacy.setChecked(ContentResolver.getSyncAutomatically(acc,
                        "com.android.email.provider"));
                setLastSyncTimeSummary(AccountSettingsFragment.syncType.SYNCTYPE_EMAIL,
                        mAccountsyncemaillegacy.isChecked());
                mAccountsyncemaillegacy
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            public boolean onPreferenceChange(final Preference preference,
                                    final Object newValue) {
                                setLastSyncTimeSummary(AccountSettingsFragment.syncType.SYNCTYPE_EMAIL,
                                        (Boolean) newValue);
                                onPreferenceChanged();
                                // Returning true lets the checkbox keep its new state, which
                                // saveSettings reads through isChecked.
                                return true;
                            }
                        });
            }

            // EAS and SNC accounts don't use the legacy "sync email" checkbox
            if ("eas".equals(mAccount.mHostAuthRecv.mProtocol) || isSncAccount) {

                // Only the screen entry is removed; the field still refers to the preference, and
                // saveSettings reads it only for imap and pop3.
                getPreferenceScreen().removePreference(mAccountsyncemaillegacy);
            }

            if ("eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
                final Account acct = new Account(mAccount.mEmailAddress,
                        "com.android.exchange");
                mSyncEmail.setChecked(ContentResolver.getSyncAutomatically(acct,
                        "com.android.email.provider"));
                mSyncEmail.setOnPreferenceChangeListener(mPreferenceChangeListener);
                setLastSyncTimeSummary(AccountSettingsFragment.syncType.SYNCTYPE_EXCHANGE,
                        mSyncEmail.isChecked());
                // This listener replaces the one set just above, so a change both refreshes the
                // exchange last-sync summary and marks the screen as changed.
                mSyncEmail
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            public boolean onPreferenceChange(final Preference preference,
                                    final Object newValue) {
                                setLastSyncTimeSummary(AccountSettingsFragment.syncType.SYNCTYPE_EXCHANGE,
                                        (Boolean) newValue);
                                onPreferenceChanged();
                                return true;
                            }
                        });
            }

            if(EmailFeature.IsUseRetrievesize()) {
                final Preference ers = findPreference("account_email_size");

                ers.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // Marks the account as modified before the retrieve-size panel opens with
                        // request code 1008.
                        mAccountDirty = true;

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extraAccount", mAccount);
                        bundle.putLong("AccountSettingsFragment.AccountId", mAccount.mId);
                        PreferenceActivity pa = (PreferenceActivity) getActivity();
                        pa.startPreferencePanel(AccountSettingsRetrieveFragment.class.getName(),
                                bundle, R.string.account_settings_mail_email_size_label, null,
                                AccountSettingsSyncFragment.this,
                                1008);
                        return true;
                    }
                });
            }
            // Java binds && tighter than ||, so the block below runs for eas and imap whatever
            // info holds. For any other protocol it runs only when info is non-null and its
            // mVisibleLimitDefault is -1.
            final int maxEmailDays = getMaxEmailAgePolicy();
            // Let the user choose the sync window, limited by the mail age policy
            if (info != null && info.mVisibleLimitDefault == -1
                    || "eas".equals(mAccount.mHostAuthRecv.mProtocol)
                    || "imap".equals(mAccount.mHostAuthRecv.mProtocol)) {
                mSyncWindow.setTitle(R.string.account_setup_options_mail_window_label);
                final int NumberOfEntries = maxEmailDays > 0 ? maxEmailDays : 7;
                mSyncWindow.setEntries(getSyncWindowAllowedEntries(NumberOfEntries));
                mSyncWindow.setEntryValues(getSyncWindowAllowedValues(NumberOfEntries));
                // The current value comes from the account's stored sync lookback, and the summary
                // shows the label that matches it.
                mSyncWindow.setValue(String.valueOf(mAccount.getSyncLookback()));
                mSyncWindow.setSummary(mSyncWindow.getEntry());
                mSyncWindow
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            public boolean onPreferenceChange(final Preference preference,
                                    final Object newValue) {
                                // Update the summary and the stored value
                                final String summary = newValue.toString();
                                final int index = mSyncWindow.findIndexOfValue(summary);
                                mSyncWindow.setSummary(mSyncWindow.getEntries()[index]);
                                mSyncWindow.setValue(summary);
                                onPreferenceChanged();
                                // Returns false because the value and summary were already set by
                                // hand, so the preference does not apply newValue a second time.
                                return false;
                            }
                        });

                mSyncWindow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(final Preference preference) {
                        final int maxEmailDays = getMaxEmailAgePolicy();
                        // Only a policy between 1 and 5 sends the message. Example: with a policy
                        // of 3 the allowed labels are 1 day, 3 days and 1 week, so index 2 sends
                        // the 1-week label to mHandler with what = 100.
                        if (maxEmailDays > 0 && maxEmailDays < 6) {
                            // Send the sync window size value through handler.
                            final Message msg = new Message();
                            msg.obj = getSyncWindowAllowedEntries(maxEmailDays)[maxEmailDays - 1];
                            msg.what = 100;
                            mHandler.sendMessage(msg);
                        }
                        return false;
                    }
                });
            }

            // EAS and legacy accounts open the schedule panel with request code 1003; snc accounts
            // use addSncSyncSchedulePreference and request code 1005.
            if ("eas".equals(mAccount.mHostAuthRecv.mProtocol)
                    || Controller.isLegacy(mAccount.mId)) {
                final Preference syncschedule = findPreference("account_sync_schedule");

                syncschedule.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    public boolean onPreferenceClick(Preference preference) {

                        mAccountDirty = true;
                        // The schedule is read from the account again on every click, so the panel
                        // gets the current data.
                        syncScheduleData = mAccount.getSyncScheduleData();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extraAccount", mAccount);
                        bundle.putParcelable("com.android.email.SyncScheduleExtra", syncScheduleData);
                        PreferenceActivity pa = (PreferenceActivity) getActivity();
                        pa.startPreferencePanel(
                                AccountSettingsSyncScheduleFragment.class.getName(), bundle,
                                R.string.sync_schedule_title, null,
                                AccountSettingsSyncFragment.this, 1003);
                        return true;
                    }

                });
            }

            // Carrier branches, tried in order: for VZW legacy accounts only the sync-email
            // checkbox goes; for VZW snc accounts it is forced on and locked; otherwise every
            // non-EAS account loses sync-email and message format, and loses the window unless it
            // is imap.
            if (Utility.IS_CARRIER_VZW && Controller.isLegacy(mAccount.mId)) {

                if (mSyncEmail != null) {
                    getPreferenceScreen().removePreference(mSyncEmail);
                    mSyncEmail = null;
                }
            } else if (Utility.IS_CARRIER_VZW && isSncAccount) {

                // The checkbox stays checked and cannot be changed, so saveSettings never sees it
                // off for these accounts.
                mSyncEmail.setChecked(true);
                mSyncEmail.setEnabled(false);

            } else if (!"eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
                // For all but EAS, remove the standard sync settings UI
                if (mSyncEmail != null) {
                    getPreferenceScreen().removePreference(mSyncEmail);
                    mSyncEmail = null;
                }

                if (mMessageFormat != null) {
                    getPreferenceScreen().removePreference(mMessageFormat);
                    mMessageFormat = null;
                }

                if (!"imap".equals(mAccount.mHostAuthRecv.mProtocol)
                        && mSyncWindow != null) {
                    getPreferenceScreen().removePreference(mSyncWindow);
                    mSyncWindow = null;
                }
            }

            // For VZW snc and legacy accounts the message format and sync window are set up again
            // from the full resource arrays. That replaces the policy-limited window list set
            // above; pop accounts lose the message format instead.
            if (Utility.IS_CARRIER_VZW && (isSncAccount || Controller.isLegacy(mAccount.mId))) {
                if (!Controller.isPop(mAccount.mId)) {
                    addSncMessageFormatPreference();
                } else {
                    if (mMessageFormat != null) {
                        getPreferenceScreen().removePreference(mMessageFormat);
                        mMessageFormat = null;
                    }
                }
                // When recent-message settings are enabled for the account, the window preference
                // is removed entirely instead of being rebuilt.
                if (EmailUtility.isRecentMessageSettingsEnabled(mAccount)) {
                    getPreferenceScreen().removePreference(mSyncWindow);
                    mSyncWindow = null;
                } else {
                    addSncSyncWindowPreference();
                }
            } else {
                // Outside the VZW snc and legacy case the message format is never shown, eas
                // included.
                if (mMessageFormat != null) {
                    getPreferenceScreen().removePreference(mMessageFormat);
                    mMessageFormat = null;
                }
            }

            // snc accounts get their own schedule click handler, separate from the eas and legacy
            // one.
            if (isSncAccount) {
                addSncSyncSchedulePreference();
            }
        }
    }

    @Override
    public void saveSettings() {
        int MyOldSyncLookbackValue = 0;
        if (mAccount != null) {
            // The stored account is read again before the new values are written over it.
            mAccount.refresh(mContext);

            // When policy forbids changing settings, the method returns and every edit on this
            // screen is dropped.
            if (!EmailPolicyUtility.isEmailSettingsChangeAllowed(getActivity(), mAccount.mId)) {
                return;
            }
            if (mSyncWindow != null) {
                if (Controller.isSnc(mAccount.mId)) {
                    // The old lookback is only captured for snc accounts; for legacy accounts it
                    // stays 0, which matters for the check near the end.
                    MyOldSyncLookbackValue = mAccount.getSyncLookback();
                }

                // Get mail retain days policy
                final int CurrValue = Integer.parseInt(mSyncWindow.getValue());
                final int maxEmailDays = getMaxEmailAgePolicy();
                if (maxEmailDays != 0) {
                    // Clamps to the policy. Example: value 6 ("all") with a policy of 3 saves 3;
                    // value 2 with a policy of 3 saves 2. A value of 0 is saved as it is.
                    if (CurrValue != 0 && CurrValue > maxEmailDays) {
                        mAccount.setSyncLookback(maxEmailDays);
                    } else {
                        mAccount.setSyncLookback(CurrValue);
                    }
                } else {
                    mAccount.setSyncLookback(CurrValue);
                }
                // Requests a refresh of the account's type-0 mailbox's message list after the
                // window changes; nothing is refreshed if that mailbox is missing.
                com.android.emailcommon.provider.Mailbox inboxFolder = com.android.emailcommon.provider.Mailbox.restoreMailboxOfType(mContext,
                        mAccount.mId,
                        0);

                if (inboxFolder != null) {
                    RefreshManager.getInstance(mContext).refreshMessageList(mAccount.mId,
                            inboxFolder.mId,
                            true);
                }
            }

            if (mAccount.mHostAuthRecv != null
                    && "eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
                final Account acct = new Account(mAccount.mEmailAddress,
                        "com.android.exchange");

                // mSyncEmail may have been removed and set to null by loadSettings, in which case
                // the automatic-sync flag is left alone.
                if (mSyncEmail != null) {
                    ContentResolver.setSyncAutomatically(acct,
                            "com.android.email.provider", mSyncEmail.isChecked());
                }
            } else if (mAccount.mHostAuthRecv != null
                    && ("imap".equals(mAccount.mHostAuthRecv.mProtocol) || "pop3"
                            .equals(mAccount.mHostAuthRecv.mProtocol))) {
                final Account acct = new Account(mAccount.mEmailAddress,
                        "com.android.email");

                ContentResolver.setSyncAutomatically(acct,
                        "com.android.email.provider", mAccountsyncemaillegacy.isChecked());
            }

            if (mMessageFormat != null) {
                // The account stores the index of the chosen value in the list, not the value
                // string itself.
                final int index = mMessageFormat.findIndexOfValue(mMessageFormat.getValue());
                mAccount.setMessageFormat(index);
            }
            AccountSettingsUtils.commitSettings(getActivity(), mAccount, true);

            AccountSettingsUtils.updateMailboxesSyncInterval(mContext, mAccount);
            // The account has been modified
            Email.setServicesEnabledAsync(mContext);
            // Resets the lookback check for snc or legacy accounts when the window differs from
            // the captured old value. Because the old value stays 0 for legacy accounts, any
            // nonzero window there triggers the reset.
            if (mSyncWindow != null && (Controller.isSnc(mAccount.mId) || Controller.isLegacy(mAccount.mId))
                    && MyOldSyncLookbackValue != Integer.parseInt(mSyncWindow.getValue())) {
                EmailLog.d("AccountSettingsSyncFragment", "SyncLookback old value : " + mAccount.getSyncLookback()
                        + " SyncLookback new value :" + Integer.parseInt(mSyncWindow.getValue()));
                EmailLog.d("AccountSettingsSyncFragment", "SyncLookback is changed for account - " + mAccount.mId);

                mController.resetCheckSyncLookbackForAccount(mAccount);
            }
            // When a unified account already exists and this account is Exchange, the snc profile
            // is updated from it after saving.
            if (com.android.emailcommon.provider.Account.restoreUnifiedAccount(mContext) != null
                    && Controller.isExchange(mAccount.mId)) {
                EmailLog.d("AccountSettingsSyncFragment", "Unified account is already created");

                SncExchangeProfileUtils exchangeProfile = new SncExchangeProfileUtils(mContext);
                exchangeProfile.updateSncProfile();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing more happens here; the superclass handles the result.
        if (mAccount == null)
            return;
    }

    @Override
    public void onReceiveDo(Context context, Intent intent) {

        // On a sync-connection status broadcast, the last-sync summary is refreshed using
        // SYNCTYPE_MAX with the enabled flag true.
        if (intent.getAction().equals("com.android.sync.SYNC_CONN_STATUS_CHANGED")) {
            setLastSyncTimeSummary(AccountSettingsFragment.syncType.SYNCTYPE_MAX, true);
        }
    }

    @Override
    public void onOutOfOfficeComplete(Bundle bundle) {
    }

    /**
     * Fills the window list from the full resource arrays with no policy limit, shows the
     * account's stored lookback, and uses the same listener pattern as loadSettings: set the
     * summary and value by hand, then return false.
     */
    private void addSncSyncWindowPreference() {

        Log.d("AccountSettingsSyncFragment", " addSncSyncWindowPreference");
        mSyncWindow = (ListPreference) findPreference("email_window_size");

        final CharSequence[] entries = mContext.getResources().getTextArray(
                R.array.account_settings_mail_window_entries);
        final CharSequence[] values = mContext.getResources().getTextArray(
                R.array.account_settings_mail_window_values);
        mSyncWindow.setTitle(R.string.account_setup_options_mail_window_label);
        mSyncWindow.setEntries(entries);
        mSyncWindow.setEntryValues(values);

        Log.d("AccountSettingsSyncFragment",
                "window window window ...account settings" + String.valueOf(mAccount.getSyncLookback()));
        mSyncWindow.setValue(String.valueOf(mAccount.getSyncLookback()));

        mSyncWindow.setSummary(mSyncWindow.getEntry());
        mSyncWindow.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                // Update the summary and the stored value
                final String summary = newValue.toString();
                final int index = mSyncWindow.findIndexOfValue(summary);

                Log.d("AccountSettingsSyncFragment", "window window window ..." + "index" + index);
                mSyncWindow.setSummary(mSyncWindow.getEntries()[index]);

                Log.d("AccountSettingsSyncFragment", "window window window ..." + "summary" + summary);
                mSyncWindow.setValue(summary);
                onPreferenceChanged();
                return false;
            }
        });

    }

    /**
     * Returns the labels for the window list; index 0 is "all" and indexes 1..5 run from 1 day to
     * 1 month.
     */
    private String[] getSyncWindowAllowedEntries(final int NumberOfEntries) {
        String[] entries = new String[]{
                getString(R.string.account_setup_options_mail_window_all),
                getString(R.string.account_setup_options_mail_window_1day),
                getString(R.string.account_setup_options_mail_window_3days),
                getString(R.string.account_setup_options_mail_window_1week),
                getString(R.string.account_setup_options_mail_window_2weeks),
                getString(R.string.account_setup_options_mail_window_1month)
        };

        final ArrayList<String> IdmRegions = new ArrayList<String>();
        // For a count of 1..5, the first count labels after "all" are kept. Example: 2 gives [1
        // day, 3 days]. Any other count, such as 6, returns all six labels including "all".
        if (NumberOfEntries > 0 && NumberOfEntries < 6) {
            for (int Idx = 1; Idx < NumberOfEntries + 1; Idx++) {
                IdmRegions.add(entries[Idx]);
            }
            final String[] Ent = new String[NumberOfEntries];
            entries = IdmRegions.toArray(Ent);
        }
        return entries;
    }

    /**
     * Must trim exactly as getSyncWindowAllowedEntries does, so labels and values stay matched
     * index by index; "6" is the value that goes with "all".
     */
    private String[] getSyncWindowAllowedValues(final int NumberOfEntries) {
        String[] entries = new String[]{
                "6", "1", "2", "3", "4", "5"
        };

        final ArrayList<String> IdmRegions = new ArrayList<String>();
        // Example: 2 gives ["1", "2"], matching the labels 1 day and 3 days; 6 returns all six
        // values.
        if (NumberOfEntries > 0 && NumberOfEntries < 6) {
            for (int Idx = 1; Idx < NumberOfEntries + 1; Idx++) {
                IdmRegions.add(entries[Idx]);
            }
            final String[] Ent = new String[NumberOfEntries];
            entries = IdmRegions.toArray(Ent);
        }
        return entries;
    }

    private void addSncSyncSchedulePreference() {

        Log.d("AccountSettingsSyncFragment", " addSncSyncSchedulePreference");

        // Caches the schedule data when the preference is set up; onSyncSchedule reads it again on
        // each click.
        mSyncSchedule = findPreference("account_sync_schedule");
        mSyncScheduleData = mAccount.getSyncScheduleData();
        mSyncSchedule.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                onSyncSchedule();
                onPreferenceChanged();
                // Opens the schedule panel and marks the screen changed; returning true means the
                // click is handled here.
                return true;
            }
        });
    }

    private void onSyncSchedule() {
        // Shows the support notice first, then opens the schedule panel with request code 1005 and
        // freshly read schedule data.
        Toast.makeText(mContext,
                R.string.sync_connect_settings_support, Toast.LENGTH_LONG).show();
        mSyncScheduleData = mAccount.getSyncScheduleData();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extraAccount", mAccount);
        bundle.putParcelable("com.android.email.SyncScheduleExtra", mSyncScheduleData);
        PreferenceActivity pa = (PreferenceActivity) getActivity();
        pa.startPreferencePanel(AccountSettingsSyncScheduleFragment.class.getName(), bundle,
                R.string.sync_schedule_title, null, AccountSettingsSyncFragment.this,
                1005);
    }

    private void addSncMessageFormatPreference() {
        Log.d("AccountSettingsSyncFragment", " addSncMessageFormatPreference");

        mMessageFormat = (ListPreference) findPreference("account_message_format");
        mMessageFormat.setEntries(mContext.getResources().getTextArray(
                R.array.account_settings_message_format_entries));
        mMessageFormat.setEntryValues(mContext.getResources().getTextArray(
                R.array.account_settings_message_format_values));
        // The stored format number is used directly as the list value, while saveSettings writes
        // back the list index of the chosen value.
        mMessageFormat.setValue(String.valueOf(mAccount.getMessageFormat()));

        mMessageFormat.setSummary(mMessageFormat.getEntry());
        mMessageFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                // Update the summary and the stored value
                final String summary = newValue.toString();
                final int index = mMessageFormat.findIndexOfValue(summary);

                Log.d("AccountSettingsSyncFragment", "window window window ..." + "index" + index);
                mMessageFormat.setSummary(mMessageFormat.getEntries()[index]);

                Log.d("AccountSettingsSyncFragment", "window window window ..." + "summary"
                        + summary);
                mMessageFormat.setValue(summary);
                onPreferenceChanged();
                // Returns false because the value and summary were already set by hand above.
                return false;
            }
        });

    }

    /**
     * Get mail retain days from both enterprise and exchange account.
     * Return the minimum value of the two.
     */
    private int getMaxEmailAgePolicy() {

        // Set retain value from exchange account.
        int exchangePolicy = 6;
        // Counts only policy values from 1 to 5; 0, 6 and anything else leave the default of 6.
        if (policySet != null
                && policySet.mMaxEmailAgeFilter > 0
                && policySet.mMaxEmailAgeFilter < 6) {
            exchangePolicy = policySet.mMaxEmailAgeFilter;
        }

        // Set retain value from enterprise account.
        int enterprisePolicy = 6;
        String[] selectionArgs = new String[]{
                String.valueOf(mAccount.mId)
        };
        // The enterprise value is read for this account id, with 0 used when none is found; the
        // same 1..5 rule applies below.
        int value = Utility.getIntFromSecContentProvider(mContext,
                Utility.getExchangePolicy(),
                selectionArgs, "getMaxEmailAgeFilter", 0);
        if (value > 0 && value < 6) {
            enterprisePolicy = value;
        }

        // Return minimum retain days.
        return Math.min(exchangePolicy, enterprisePolicy);
    }

    /**
     * Shared listener that only marks the screen changed and accepts the new value.
     */
    private Preference.OnPreferenceChangeListener mPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            onPreferenceChanged();
            return true;
        }
    };
}
