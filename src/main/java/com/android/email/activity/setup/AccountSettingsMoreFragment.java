/*
 * Builds the "more" account-settings screen, with its preferences for description, sender name,
 * Cc/Bcc default, data usage, Exchange sync and servers, and writes the user's choices back to the
 * account. onCreate inflates the preference XML and calls loadSettings, which binds each
 * preference to the loaded mAccount and removes those that do not apply to its protocol ("eas",
 * "imap", "pop3" or "snc"). Change listeners update summaries and report edits through
 * onPreferenceChanged, or call saveSettings directly. saveSettings folds checkbox and list state
 * into the account flags and fields, and pushes the display name to the calendar and task
 * providers. Runtime-permission requests record a pending request type in mTypeOfPermission, and
 * onRequestPermissionsResult replays the blocked checkbox change once the matching group is
 * granted.
 */
package com.android.email.activity.setup;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.DataConnectionUtil;
import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.EmailPermission;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.syncnconnect.utils.SncEndpoint;
import com.android.email.syncnconnect.utils.SncExchangeProfileUtils;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncUserEndpoint;
import com.android.email.util.EmailFeature;
import com.android.email.util.EmailPolicyUtility;
import com.android.email.widget.WidgetManager;
import com.android.emailcommon.crypto.AESEncryptionUtil;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.TasksContract;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

public class AccountSettingsMoreFragment extends AccountSettingsBaseFragment {
    private CheckBoxPreference mConversationMode;
    private CheckBoxPreference mAutoDownload;
    private CheckBoxPreference mDownloadOnScroll;
    private CheckBoxPreference mShowImage;
    private CheckBoxPreference mDownloadOnlyViaWifi;
    private ListPreference mAccountCcBcc;
    private ListPreference mRecentMessages;
    private ListPreference mCalendarSyncWindow;
    private ListPreference mConflictResolution;
    private EditTextPreference mAccountDescription;
    private EditText mAccountDescriptionEditText;
    private EditTextPreference mAccountName;
    private EditText mAccountNameEditText;
    private EditTextPreference mAccountPassword;
    private EmptyTrashDialog mEmptyTrash;
    /**
     * Root preference screen, assigned in loadSettings. The Exchange sync category is detached
     * from it for non-EAS accounts. Being static, it holds whichever instance loaded last.
     */
    public static PreferenceScreen Category;
    /**
     * The single toast the length filter reuses: each new over-length warning cancels the previous
     * one so messages do not queue up.
     */
    private Toast mToast;
    /**
     * Pending permission request type: 0 contacts, 1 calendar, 2 tasks, 3 SMS, and -1 when none is
     * pending. A listener sets it before it calls requestPermission, and
     * onRequestPermissionsResult reads it and then resets it to -1.
     */
    private int mTypeOfPermission = -1;
    private ListPreference mEmailRetrieveSize = null;
    private SncEndpoint mSncEndPoint = null;
    private SncUserEndpoint mSncUserEndpoint = null;
    /**
     * Last known SNC password, loaded from the receive HostAuth. Password edits are compared
     * against it so that an unchanged password does not trigger a modify call.
     */
    private String mPassword = null;
    public static String signature = null;
    public static int SIGNATURE_MAX = 39;
    public static int SIGNATURE_BOUNDARY = 35;
    public static String SIGNATURE_BOUNDARY_ELLISES = " \u2026";
    /**
     * Character cap enforced by getEditTextFilter on the description and sender-name dialogs. The
     * same number is passed to the toast text.
     */
    private static int EDIT_TEXT_POPUP_MAX_LENGTH = 320;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before loadSettings runs, because the EAS branch hands this dialog fragment
        // to the empty-trash preference as its positive-result dialog.
        mEmptyTrashProgressDialog = AccountSettingsBaseFragment.EmptyServerTrashProgressDialogFragment
                .newInstance();
        addPreferencesFromResource(R.xml.account_settings_more_preferences_white);
        // loadSettings does nothing when mAccount is null, so the inflated preferences then keep
        // their XML defaults and have no listeners.
        loadSettings();

        currentFragment = "AccountSettingsMoreFragment";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only EAS accounts set mCalendarSyncWindow. The allowed entries are rebuilt on every
        // resume so that a calendar-age policy tightened while the screen was away takes effect.
        if (mCalendarSyncWindow != null) {
            int restrictedWindowCalendar = getMaxCalendarAgePolicy();
            mCalendarSyncWindow
                    .setEntries(getCalendarSyncWindowAllowedEntries(restrictedWindowCalendar));
            mCalendarSyncWindow
                    .setEntryValues(getCalendarSyncWindowAllowedValues(restrictedWindowCalendar));
            // The stored value "0" means the widest window, the last entry. Mapping it to 8 makes
            // it compare as larger than any restriction from 4 to 7. Example: restriction 5 and
            // stored "0" give 8 > 5, so the value becomes "5" and the summary becomes the second
            // entry.
            int currentValue = Integer.parseInt(mCalendarSyncWindow.getValue());
            if (currentValue == 0) {
                currentValue = 8;
            }
            // A restriction of 0 means no limit, so the stored value is left unchanged.
            if (restrictedWindowCalendar != 0 && currentValue > restrictedWindowCalendar) {
                mCalendarSyncWindow.setValue(Integer.toString(restrictedWindowCalendar));
                mCalendarSyncWindow.setSummary(mCalendarSyncWindow.getEntry());
            }
        }
    }

    public void onBackPressed() {
        // Clears the msg1 state held by the base fragment when the user backs out.
        msg1 = 0;
    }

    /**
     * Binds every preference to mAccount and prunes those that do not apply. The method expects
     * the preference XML to be inflated already, and most lookups assume their key exists. It sets
     * mLoaded and clears mSaveOnExit before any listener is attached.
     */
    public void loadSettings() {

        if (mAccount != null) {

            boolean isSncAccount = false;
            if ("snc".equals(mAccount.mHostAuthRecv.mProtocol)) {
                isSncAccount = true;
            }
            // SNC endpoint data is loaded only for SNC accounts. onModifyUserAccount returns early
            // when mSncEndPoint stays null.
            if (isSncAccount) {
                mSncEndPoint = DatabaseUtils.getSncEndpoint(mContext, this.mAccount.mId);
                mSncUserEndpoint = DatabaseUtils.getSncUserEndpoint(mContext, this.mAccount.mId);
            }
            mLoaded = true;
            mSaveOnExit = false;

            mAccountDescription = (EditTextPreference) findPreference("account_description");
            if (mAccountDescription != null) {
                String AccountNameSub = mAccount.getDisplayName();
                // Long display names are cut to their first 319 characters for the summary and the
                // edit field. A 400-character name therefore shows as 319 characters.
                if (AccountNameSub != null && AccountNameSub.length() > 320) {
                    AccountNameSub = AccountNameSub.substring(0, 319);
                }
                mAccountDescription.setSummary(AccountNameSub);
                mAccountDescription.setText(AccountNameSub);
                // When the preference is selectable, the watcher and length filter are attached up
                // front, and the OK button state is computed from the current text.
                if (mAccountDescription.isSelectable()) {
                    mAccountDescriptionEditText = mAccountDescription.getEditText();
                    mAccountDescriptionEditText.addTextChangedListener(mAccountDescriptionTextWatcher);
                    mAccountDescriptionEditText.setFilters(getEditTextFilter());
                    setChangeStatusPositiveButton(mAccountDescriptionEditText.getText().toString(),
                            mAccountDescription);
                }
                mAccountDescription.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The new text is normalised: surrounding whitespace is trimmed and
                        // newlines become spaces. Work is done only when the result differs from
                        // the stored text. It is then saved at once through saveSettings, not
                        // deferred, and the callback refreshes the account list.
                        String oldValue = mAccountDescription.getText();
                        String summary = newValue.toString();
                        summary = summary.trim();
                        summary = summary.replaceAll("\n", " ");
                        if (!summary.equals(oldValue)) {
                            mAccountDescription.setSummary(summary);
                            mAccountDescription.setText(summary);
                            if (Controller.isSnc(mAccount.mId)) {
                                onModifyUserAccount(null, null, summary);
                            }
                            saveSettings();
                            mCallback.updateAccounts();
                        }
                        // Returning false stops the framework from persisting the raw,
                        // unnormalised value. The summary and text set above are the only state
                        // kept.
                        return false;
                    }
                });
                mAccountDescription.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Re-fetches the dialog's EditText on each click and re-evaluates the OK
                        // button for the text present when the dialog opens.
                        mAccountDescriptionEditText = mAccountDescription.getEditText();
                        mAccountDescriptionEditText.addTextChangedListener(mAccountDescriptionTextWatcher);
                        mAccountDescriptionEditText.setFilters(getEditTextFilter());
                        setChangeStatusPositiveButton(mAccountDescriptionEditText.getText().toString(),
                                mAccountDescription);
                        return true;
                    }
                });
            }

            mAccountName = (EditTextPreference) findPreference("account_name");
            // Unlike the description, the sender name has no null guard here, so the
            // "account_name" preference is expected to exist in the XML.
            mAccountName.setSummary(mAccount.getSenderName());
            mAccountName.setText(mAccount.getSenderName());
            if (mAccountName.isSelectable()) {
                mAccountNameEditText = mAccountName.getEditText();
                mAccountNameEditText.addTextChangedListener(mAccountNameTextWatcher);
                mAccountNameEditText.setFilters(getEditTextFilter());
                setChangeStatusPositiveButton(mAccountNameEditText.getText().toString(),
                        mAccountName);
            }
            mAccountName.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String oldValue = mAccountName.getText();
                    // Empty or unchanged names are rejected. For example, "  Ann\nLee " becomes
                    // "Ann Lee". The new name is then reported through onPreferenceChanged, not
                    // saved immediately. SNC accounts also push it to the server as the account
                    // name.
                    final String summary = newValue.toString().trim()
                            .replaceAll("\n", " ");
                    if (TextUtils.isEmpty(summary) || summary.equals(oldValue)) {
                        return false;
                    }
                    mAccountName.setSummary(summary);
                    mAccountName.setText(summary);
                    onPreferenceChanged();
                    if (Controller.isSnc(mAccount.mId)) {
                        onModifyUserAccount(null, summary, null);
                    }
                    return false;
                }
            });
            mAccountName.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    mAccountNameEditText = mAccountName.getEditText();
                    mAccountNameEditText.addTextChangedListener(mAccountNameTextWatcher);
                    mAccountNameEditText.setFilters(getEditTextFilter());
                    setChangeStatusPositiveButton(mAccountNameEditText.getText().toString(),
                            mAccountName);
                    return true;
                }
            });

            // EAS accounts have no editable sender name, so the preference is removed after its
            // listeners were set.
            if ("eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
                getPreferenceScreen().removePreference(mAccountName);
            }

            mAccountCcBcc = (ListPreference) findPreference("account_settings_cc_bcc");
            // 0x200: default Cc flag, 0x400: default Bcc flag
            final boolean flagCc = (mAccount.getFlags() & 0x200) != 0;
            final boolean flagBcc = (mAccount.getFlags() & 0x400) != 0;
            // When both flag bits are set, Cc wins. For example, flags holding 0x600 select "cc".
            mAccountCcBcc.setValue(flagCc ? "cc" : flagBcc ? "bcc" : "none");
            mAccountCcBcc.setSummary(flagCc ? R.string.account_settings_cc_summary
                    : (flagBcc ? R.string.account_settings_bcc_summary
                            : R.string.account_settings_cc_bcc_default_summary));
            mAccountCcBcc.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Maps the chosen list value to its summary string. Any value other than
                    // "none" or "cc" is treated as "bcc". The value is set by hand before
                    // returning false, and saveSettings later turns it into flag bits.
                    String summary = newValue.toString();
                    if ("none".equals(summary)) {
                        mAccountCcBcc.setSummary(R.string.account_settings_cc_bcc_default_summary);
                    } else if ("cc".equals(summary)) {
                        mAccountCcBcc.setSummary(R.string.account_settings_cc_summary);
                    } else {
                        mAccountCcBcc.setSummary(R.string.account_settings_bcc_summary);
                    }
                    mAccountCcBcc.setValue(summary);
                    onPreferenceChanged();
                    return false;
                }
            });

            mShowImage = (CheckBoxPreference) findPreference("show_image");
            mShowImage.setChecked(mAccount.getShowImage());
            mShowImage.setOnPreferenceChangeListener(mPreferenceChangeListener);
            PreferenceCategory dataUsage = (PreferenceCategory) findPreference("account_data_usage_settings");
            mRecentMessages = (ListPreference) findPreference("recent_messages");
            // The preference is still configured below after removal, so the field stays usable by
            // saveSettings for accounts that hide it.
            if ("eas".equals(mAccount.mHostAuthRecv.mProtocol)
                    || !EmailUtility.isRecentMessageSettingsEnabled(mAccount)) {
                dataUsage.removePreference(mRecentMessages);
            }
            // The account stores the list index, not the list value. saveSettings writes back
            // findIndexOfValue of the current value to keep that pairing.
            mRecentMessages.setValueIndex(mAccount.getRecentMessages());
            mRecentMessages.setSummary(mRecentMessages.getEntry());
            mRecentMessages
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            String summary = (String) newValue;
                            int index = mRecentMessages.findIndexOfValue(summary);
                            // The last entry's value is shown as-is. Every other value is parsed
                            // as an integer and shown in decimal, so these entries must hold
                            // numeric strings.
                            if (index == mRecentMessages.getEntries().length - 1) {
                                mRecentMessages.setSummary(summary);
                            } else {
                                mRecentMessages.setSummary(String.format("%d",
                                        Integer.parseInt(summary)));
                            }
                            mRecentMessages.setValueIndex(index);
                            onPreferenceChanged();
                            // Changing how many recent messages to fetch also refreshes the legacy
                            // mailboxes' sync keys for this account.
                            AccountSettingsUtils.updateLegacyMailboxesSyncKey(mContext, mAccount);

                            return false;
                        }
                    });

            Store.StoreInfo.getStoreInfo(mAccount.getStoreUri(mContext), mContext);
            mAutoDownload = (CheckBoxPreference) findPreference("account_auto_download");
            // POP3 accounts lose the auto-download option. The checkbox is still read by
            // saveSettings, where it keeps its XML default state.
            if ("pop3".equals(mAccount.mHostAuthRecv.mProtocol)) {
                dataUsage.removePreference(mAutoDownload);
            } else {
                mAutoDownload.setChecked(mAccount.getAutoDownload());
                mAutoDownload.setOnPreferenceChangeListener(mPreferenceChangeListener);
            }

            mDownloadOnlyViaWifi = (CheckBoxPreference) findPreference("download_only_via_wifi");
            if (mDownloadOnlyViaWifi != null) {
                if (!EmailFeature.isDownloadOnlyViaWifiEnabled()) {
                    dataUsage.removePreference(mDownloadOnlyViaWifi);
                } else {
                    // 0x40000: download only via Wi-Fi flag
                    final boolean downloadOnlyViaWifi = (mAccount.mFlags & 0x40000) != 0;
                    mDownloadOnlyViaWifi.setChecked(downloadOnlyViaWifi);
                    mDownloadOnlyViaWifi.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                        // CheckBoxPreference toggles its state before this listener runs, so
                        // isChecked is the new state. The listener acts only when that state
                        // differs from the flag bit. Turning the option on also arms the Wi-Fi
                        // dialog for attachments in the shared preferences.
                        public boolean onPreferenceClick(Preference preference) {
                            CheckBoxPreference pref = ((CheckBoxPreference) preference);

                            if (pref.isChecked() != ((mAccount.mFlags & 0x40000) != 0)) {
                                if (pref.isChecked()) {
                                    Preferences sharedPref = Preferences.getPreferences(mContext);
                                    if (sharedPref != null) {
                                        sharedPref.setShowWifiDialogForAttachments(true);
                                    }
                                }
                                changeDownloadWifiOnlySettings(pref.isChecked());
                            }
                            return true;
                        }
                    });
                }
            }
            Category = (PreferenceScreen) findPreference("account_more_setting_main");
            PreferenceCategory exchangeSyncCategory = (PreferenceCategory) findPreference("account_exchange_sync_settings");
            // Non-EAS accounts lose the Exchange-only entries: empty trash, calendar window,
            // S/MIME security options and conflict resolution.
            if (!"eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
                exchangeSyncCategory.removePreference(findPreference("account_empty_trash"));
                exchangeSyncCategory.removePreference(findPreference(
                        "calendar_window_size"));
                exchangeSyncCategory.removePreference(findPreference("security_options"));
                exchangeSyncCategory
                    .removePreference(findPreference("account_conflict"));
            }
            if (!"eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
                if (exchangeSyncCategory != null) {
                    exchangeSyncCategory.removePreference(findPreference("account_folder_sync_schedule"));
                }
            } else {
                if (findPreference("account_folder_sync_schedule") != null) {
                    // Opens the folder sync schedule panel with the account passed as the
                    // "extraAccount" parcelable, using request code 0.
                    findPreference("account_folder_sync_schedule")
                            .setOnPreferenceClickListener(
                                    new OnPreferenceClickListener() {
                                        public boolean onPreferenceClick(
                                                Preference preference) {
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable(
                                                    "extraAccount",
                                                    mAccount);
                                            ((PreferenceActivity) getActivity())
                                                    .startPreferencePanel(
                                                            AccountFolderSyncSettings.class
                                                                    .getName(),
                                                            bundle,
                                                            R.string.account_folder_sync_settings,
                                                            null,
                                                            AccountSettingsMoreFragment.this,
                                                            0);
                                            return true;
                                        }
                                    });
                }
            }

            int restrictedWindow = 6;
            if (policySet != null && policySet.mMaxEmailAgeFilter != 0)
                restrictedWindow = policySet.mMaxEmailAgeFilter;

            if ("eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
                // Wires the empty-trash dialog to this account, the controller and the progress
                // dialog created in onCreate.
                mEmptyTrash = (EmptyTrashDialog) findPreference("account_empty_trash");
                mEmptyTrash.setAccountId(mAccount.mId);
                mEmptyTrash.setController(mController);
                mEmptyTrash.setPositiveResultDialog(mEmptyTrashProgressDialog);
                // The protocol version is parsed as a number. Servers below 12.0 do not get the
                // empty server trash option.
                if (Double.parseDouble(mAccount.mProtocolVersion) < 12.0) {
                    exchangeSyncCategory.removePreference(mEmptyTrash);
                }

                // Builds the calendar window list under the current policy and selects the
                // account's stored lookback. The summary shows the matching entry.
                int restrictedWindowCalendar = getMaxCalendarAgePolicy();
                mCalendarSyncWindow = (ListPreference) findPreference("calendar_window_size");
                mCalendarSyncWindow.setTitle(R.string.account_setup_options_calendar_window_label);
                mCalendarSyncWindow
                        .setDialogTitle(R.string.account_setup_options_calendar_window_label);
                mCalendarSyncWindow
                        .setEntries(getCalendarSyncWindowAllowedEntries(restrictedWindowCalendar));
                mCalendarSyncWindow
                        .setEntryValues(getCalendarSyncWindowAllowedValues(restrictedWindowCalendar));
                mCalendarSyncWindow.setValue(String.valueOf(mAccount.getCalendarSyncLookback()));
                mCalendarSyncWindow.setSummary(mCalendarSyncWindow.getEntry());
                mCalendarSyncWindow.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // The message is posted only when the policy is between 4 and 7. It
                        // carries the last allowed entry: for calendarAge 6 there are three
                        // entries, and index 6 - 4 = 2 is the third one.
                        int calendarAge = getMaxCalendarAgePolicy();
                        if (calendarAge <= 3 || calendarAge >= 8) {
                            return false;
                        }
                        Message msg = new Message();
                        msg.obj = getCalendarSyncWindowAllowedEntries(calendarAge)[calendarAge - 4];
                        // Message code 102 is handled by mHandler in the base fragment. Returning
                        // false leaves click handling to the framework.
                        msg.what = 102;
                        mHandler.sendMessage(msg);

                        return false;
                    }
                });
                mCalendarSyncWindow
                        .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                            @Override
                            public boolean onPreferenceChange(Preference preference,
                                    Object newValue) {
                                String summary = newValue.toString();
                                // Assumes the chosen value is in the current entry values. The
                                // summary is looked up by index, and the value is set by hand
                                // because false is returned.
                                int index = mCalendarSyncWindow.findIndexOfValue(summary);
                                mCalendarSyncWindow.setSummary(mCalendarSyncWindow.getEntries()[index]);
                                mCalendarSyncWindow.setValue(summary);
                                onPreferenceChanged();
                                return false;
                            }
                        });

                // Re-adds the window preference to the Exchange category after it was configured.
                exchangeSyncCategory.addPreference(mCalendarSyncWindow);

                findPreference("security_options").setOnPreferenceClickListener(
                        new OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // Marks the account dirty and opens the S/MIME options panel for
                                // this account id. Its result comes back to onActivityResult with
                                // request code 1001.
                                mAccountDirty = true;
                                Bundle bundle = new Bundle();
                                bundle.putLong("account_id", mAccount.mId);
                                ((PreferenceActivity)getActivity()).startPreferencePanel(AccountSettingsSecurityOptionsFragment.class.
                                        getName(),bundle,R.string.account_settings_smime,null,AccountSettingsMoreFragment.this,
                                        1001);

                                    return true;
                            }

                        });

                if ("eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
                    // Loads the stored conflict-resolution value and shows its entry. The click
                    // listener returns false, so the framework opens the choice dialog.
                    mConflictResolution = (ListPreference) findPreference("account_conflict");
                    mConflictResolution.setValue(String.valueOf(mAccount.getConflictresolution()));
                    mConflictResolution.setSummary(mConflictResolution.getEntry());
                    mConflictResolution
                            .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                                @Override
                                public boolean onPreferenceClick(Preference preference) {

                                    return false;
                                }
                            });
                    mConflictResolution
                            .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                                @Override
                                public boolean onPreferenceChange(Preference preference,
                                        Object newValue) {
                                    String summary = newValue.toString();
                                    // As with the calendar window, the summary comes from the
                                    // entry at the chosen value's index. saveSettings later parses
                                    // the value as an integer.
                                    int index = mConflictResolution.findIndexOfValue(summary);
                                    mConflictResolution.setSummary(mConflictResolution
                                            .getEntries()[index]);
                                    mConflictResolution.setValue(summary);
                                    onPreferenceChanged();
                                    return false;
                                }
                            });
                }
            }
            Preference pgpSecurityoptions = findPreference("security_options_pgp");
            // PGP options are offered only when the feature is on and the account is not EAS. The
            // PGP panel reuses request code 1001 and passes "iseas" false.
            if (EmailFeature.isPGPEnabled()) {
                if ("eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
                    if (pgpSecurityoptions != null)
                        getPreferenceScreen().removePreference(pgpSecurityoptions);
                } else {
                    if (pgpSecurityoptions != null) {
                        pgpSecurityoptions.setOnPreferenceClickListener(
                            new OnPreferenceClickListener() {

                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    mAccountDirty = true;
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("account_id", mAccount.mId);
                                    bundle.putBoolean("iseas", false);
                                    ((PreferenceActivity)getActivity()).startPreferencePanel(AccountSettingsPGPSecurityOptionsFragment.class.
                                            getName(),bundle,R.string.account_settings_smime,null,AccountSettingsMoreFragment.this,
                                            1001);

                                    return true;
                                }
                            });
                    }
                }
            } else if (pgpSecurityoptions != null) {
                getPreferenceScreen().removePreference(pgpSecurityoptions);
            }

            PreferenceCategory serverCategory = (PreferenceCategory) findPreference("account_servers");
            Preference prefIncomming = findPreference("incoming");
            Preference prefOutgoing = findPreference("outgoing");
            Preference prefExchangeServer = findPreference("exchange_server_settings");
            boolean showIngoing = true;
            // Incoming and outgoing entries are shown only when the sender has a settings
            // activity. If the sender lookup throws MessagingException, showIngoing stays true.
            try {
                Sender sender = Sender.getInstance(mContext, mAccount.getSenderUri(mContext));
                if (sender != null) {
                    showIngoing = sender.getSettingActivityClass() != null;
                }
            } catch (MessagingException me) {
            }

            // Only SNC accounts keep the password field, which is filled from the stored HostAuth.
            if (isSncAccount) {
                addSncPasswordPreference();
            } else {
                serverCategory.removePreference(findPreference("account_password"));
            }

            // EAS accounts edit one combined Exchange server entry, so the separate incoming and
            // outgoing entries are removed. If neither branch matches, as for SNC accounts, the
            // three server entries get no click listener here.
            if ("eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
                prefExchangeServer.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        mAccountDirty = true;
                        mCallback.onExchangeServerSettings(mAccount);
                        return true;
                    }
                });
                serverCategory.removePreference(prefIncomming);
                serverCategory.removePreference(prefOutgoing);
            } else if (showIngoing && !isSncAccount) {
                prefIncomming.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        mAccountDirty = true;
                        mCallback.onIncomingSettings(mAccount);
                        return true;
                    }
                });

                prefOutgoing.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        mAccountDirty = true;
                        mCallback.onOutgoingSettings(mAccount);
                        return true;
                    }
                });
                serverCategory.removePreference(prefExchangeServer);
            }

            // These lookups run for every protocol. Non-EAS accounts remove the preferences below,
            // but saveSettings and onModifyUserAccount still read mSyncContacts.
            mSyncContacts = (CheckBoxPreference) findPreference("account_sync_contacts");
            mSyncCalendar = (CheckBoxPreference) findPreference("account_sync_calendar");
            mConversationMode = (CheckBoxPreference) findPreference("account_conversation_mode");
            mSyncSMS = (CheckBoxPreference) findPreference("account_sms_sync");
            mSyncTasks = (CheckBoxPreference) findPreference("account_sync_tasks");

            if ("eas".equals(mAccount.mHostAuthRecv.mProtocol)) {

                // Contacts, calendar and tasks sync state lives in the system sync settings for an
                // account of type "com.android.exchange" named by the email address. It is not
                // stored in the account row.
                Account acct = new Account(mAccount.mEmailAddress, "com.android.exchange");

                mSyncContacts.setChecked(ContentResolver.getSyncAutomatically(acct,
                        ContactsContract.AUTHORITY));
                setLastSyncTimeSummary(AccountSettingsFragment.syncType.SYNCTYPE_CONTACT, mSyncContacts
                        .isChecked());

                // Permission group 1: contacts; request type 0: contact sync setting
                mSyncContacts.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    // Enabling contact sync without the contacts permission records request type
                    // 0, asks for the permission and returns false so the checkbox stays
                    // unchanged. onRequestPermissionsResult flips it once the permission is
                    // granted. Disabling always proceeds.
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean proceed = true;
                        if ((Boolean) newValue
                                && !EmailPermission.hasSelfPermission(1, getActivity(), true)) {

                            mTypeOfPermission = 0;

                            EmailPermission.requestPermission(1,
                                    AccountSettingsMoreFragment.this, true,
                                    getString(R.string.permission_function_sync_contacts));
                            proceed = false;
                        } else {
                            AccountSettingsMoreFragment.this.setLastSyncTimeSummary(
                                    AccountSettingsFragment.syncType.SYNCTYPE_CONTACT, (Boolean) newValue);
                            AccountSettingsMoreFragment.this.onPreferenceChanged();
                        }
                        return proceed;
                    }
                });
                mSyncCalendar.setChecked(ContentResolver.getSyncAutomatically(acct,
                        CalendarContract.AUTHORITY));
                setLastSyncTimeSummary(AccountSettingsFragment.syncType.SYNCTYPE_CALENDAR, mSyncCalendar
                        .isChecked());
                // Permission group 0: calendar; request type 1: calendar sync setting
                mSyncCalendar.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    // The calendar case follows the same pattern with request type 1. If the
                    // permission is granted, onRequestPermissionsResult toggles the
                    // still-unchanged checkbox.
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean proceed = true;
                        if ((Boolean) newValue
                                && !EmailPermission.hasSelfPermission(0, getActivity(), true)) {

                            mTypeOfPermission = 1;

                            EmailPermission.requestPermission(0,
                                    AccountSettingsMoreFragment.this, true,
                                    getString(R.string.permission_function_sync_calendar));
                            proceed = false;
                        } else {
                            AccountSettingsMoreFragment.this.setLastSyncTimeSummary(
                                    AccountSettingsFragment.syncType.SYNCTYPE_CALENDAR, (Boolean) newValue);
                            AccountSettingsMoreFragment.this.onPreferenceChanged();
                        }
                        return proceed;
                    }
                });

                mSyncTasks.setChecked(ContentResolver.getSyncAutomatically(acct,
                        "tasks"));
                setLastSyncTimeSummary(AccountSettingsFragment.syncType.SYNCTYPE_TASK, mSyncTasks
                        .isChecked());
                // Tasks share the calendar permission group; request type 2: task sync setting
                mSyncTasks.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    // Tasks use the same permission group as calendar, group 0, so request type 2
                    // is what tells them apart when the result arrives.
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean proceed = true;

                        if ((Boolean) newValue
                                && !EmailPermission.hasSelfPermission(0, getActivity(), true)) {

                            mTypeOfPermission = 2;

                            EmailPermission.requestPermission(0,
                                    AccountSettingsMoreFragment.this, true,
                                    getString(R.string.permission_function_sync_task));
                            proceed = false;
                        } else {
                            AccountSettingsMoreFragment.this.setLastSyncTimeSummary(
                                    AccountSettingsFragment.syncType.SYNCTYPE_TASK, (Boolean) newValue);
                            AccountSettingsMoreFragment.this.onPreferenceChanged();
                        }
                        return proceed;

                    }
                });

                // SMS sync is dropped for protocol versions below 14.0, for non-phone devices, for
                // devices without SMS support and for Hotmail accounts.
                if (Double.parseDouble(mAccount.mProtocolVersion) < 14.0
                        ||
                        Utility.isNonPhone(mContext) ||
                        Utility.notSupportSMS(mContext) ||
                        Utility.isHotmailAccount(mAccount))
                    exchangeSyncCategory.removePreference(mSyncSMS);

                // Conversation mode needs protocol version 14.0 or later and is hidden for
                // addresses containing "@hotmail." or "@outlook.". The SMS checkbox gets its state
                // and click listener only in the else branch.
                if (Double.parseDouble(mAccount.mProtocolVersion) < 14.0
                        || (mAccount.mEmailAddress != null &&
                        (mAccount.mEmailAddress.contains("@hotmail.") || mAccount.mEmailAddress
                        .contains("@outlook.")))) {
                    exchangeSyncCategory.removePreference(mConversationMode);
                } else {
                    mConversationMode.setChecked(1 == mAccount
                            .getConversationMode());
                    mConversationMode.setOnPreferenceChangeListener(mPreferenceChangeListener);
                    mConversationMode.setEnabled(true);
                    // 0x800: SMS sync flag
                    boolean smsSync = (mAccount.mFlags & 0x800) != 0;
                    // The checkbox is synced to the account's SMS flag before the last-sync
                    // summary is drawn.
                    if (mSyncSMS != null) {
                        if (mSyncSMS.isChecked() != smsSync) {
                            mSyncSMS.setChecked(smsSync);
                        }
                        setLastSyncTimeSummary(AccountSettingsFragment.syncType.SYNCTYPE_SMS,
                                mSyncSMS.isChecked());
                        // Permission group 2: SMS; request type 3: SMS sync setting
                        mSyncSMS.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                            // Uses a click listener, not a change listener, so the checkbox has
                            // already toggled. If the permission is missing, the new state stays
                            // on screen with request type 3 pending. Otherwise the change goes
                            // through onSyncSMSPreferenceChange.
                            public boolean onPreferenceClick(Preference preference) {
                                CheckBoxPreference pref = ((CheckBoxPreference) preference);
                                final boolean isChecked = pref.isChecked();
                                boolean proceed = true;

                                if (isChecked
                                        && !EmailPermission.hasSelfPermission(
                                                    2, getActivity(), true)) {

                                    mTypeOfPermission = 3;

                                    EmailPermission.requestPermission(2,
                                            AccountSettingsMoreFragment.this, true,
                                            getString(R.string.permission_function_sync_sms));
                                    proceed = false;
                                } else {
                                    proceed = onSyncSMSPreferenceChange(isChecked);
                                }
                                return proceed;
                            }
                        });
                    }
                }
            } else {
                // Non-EAS accounts drop all Exchange sync checkboxes. The whole category is then
                // detached from the root screen.
                exchangeSyncCategory.removePreference(mSyncContacts);
                exchangeSyncCategory.removePreference(mSyncCalendar);
                exchangeSyncCategory.removePreference(mSyncTasks);
                exchangeSyncCategory.removePreference(mConversationMode);
                exchangeSyncCategory.removePreference(mSyncSMS);
            }
            if (!"eas".equals(mAccount.mHostAuthRecv.mProtocol))
                Category.removePreference(exchangeSyncCategory);
        }
    }

    /**
     * Without a data connection the checkbox is reverted to its previous state. With a connection,
     * changeSmsSettings runs only when the new state differs from the SMS flag bit. The method
     * always returns true.
     */
    private boolean onSyncSMSPreferenceChange(final boolean isChecked) {
        boolean IsConnected = false, flag = false;
        IsConnected = DataConnectionUtil.getInstance(mContext).IsDataConnection(getActivity());
        if (!IsConnected) {
            mSyncSMS.setChecked(!isChecked);
        } else {
            flag = ((mAccount.mFlags & 0x800) != 0) ? true : false;
            if (isChecked != flag) {
                EmailLog.d("Email", "Here in Preference Change");
                changeSmsSettings(isChecked);
            }
        }
        return true;
    }

    @Override
    public void onOutOfOfficeComplete(Bundle bundle) {
    }

    /**
     * Writes the screen's state back to the account, but only when the policy utility allows
     * settings changes for this account. The method expects loadSettings to have run, because it
     * reads mAutoDownload, mAccountName, mAccountCcBcc, mRecentMessages and mShowImage without
     * null checks.
     */
    public void saveSettings() {
        if (mAccount == null
                || !EmailPolicyUtility.isEmailSettingsChangeAllowed(getActivity(), mAccount.mId)) {
            return;
        }
        // 0x100: auto download flag
        int newFlags = mAccount.getFlags()
                & ~(0x100);
        // The auto-download bit is cleared first and then set from the checkbox, so both states
        // are written.
        newFlags |= (mAutoDownload.isChecked()) ? 0x100 : 0;
        if (mAccountDescription != null) {
            mAccount.setDisplayName(mAccountDescription.getText().trim());
        }
        mAccount.setSenderName(mAccountName.getText().trim());

        // The Cc and Bcc bits are kept mutually exclusive. For example, "bcc" sets 0x400 and
        // clears 0x200, and "none" clears both.
        if ("cc".equals(mAccountCcBcc.getValue())) {
            newFlags |= 0x200;
            newFlags &= ~0x400;
        } else if ("bcc".equals(mAccountCcBcc.getValue())) {
            newFlags |= 0x400;
            newFlags &= ~0x200;
        } else {
            newFlags &= ~0x400;
            newFlags &= ~0x200;
        }

        mAccount.setFlags(newFlags);
        mAccount.setAutoDownload(mAutoDownload.isChecked());
        // Stores the index of the current value, which pairs with setValueIndex in loadSettings.
        mAccount.setRecentMessages(mRecentMessages.findIndexOfValue(mRecentMessages.getValue()));

        mAccount.setShowImage(mShowImage.isChecked());

        mAccount.setFlags(newFlags);
        // Conversation mode is written only for EAS accounts at protocol version 14.0 or later,
        // the same accounts that keep the checkbox.
        if (mAccount.mHostAuthRecv != null
                && "eas".equals(mAccount.mHostAuthRecv.mProtocol)
                && Double.parseDouble(mAccount.mProtocolVersion) >= 14.0) {
            mAccount.setConversationMode(mConversationMode.isChecked() ? 1
                    : 0);
        }

        if (mAccount.mHostAuthRecv != null
                && "eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
            Account acct = new Account(mAccount.mEmailAddress, "com.android.exchange");
            // Pushes the three checkbox states into the system sync settings, the same source
            // loadSettings reads from.
            ContentResolver.setSyncAutomatically(acct, ContactsContract.AUTHORITY,
                    mSyncContacts.isChecked());
            ContentResolver.setSyncAutomatically(acct, CalendarContract.AUTHORITY,
                    mSyncCalendar.isChecked());
            ContentResolver.setSyncAutomatically(acct, "tasks",
                    mSyncTasks.isChecked());
            if (mDownloadOnScroll != null) {
                mAccount.setDownloadOnScroll(mDownloadOnScroll.isChecked());
            }
        } else if (mAccount.mHostAuthRecv != null &&
                ("imap".equals(mAccount.mHostAuthRecv.mProtocol)
                || "pop3".equals(mAccount.mHostAuthRecv.mProtocol)
                || "snc".equals(mAccount.mHostAuthRecv.mProtocol)))
        {
            new Account(mAccount.mEmailAddress, "com.android.email");
        }
        if (mCalendarSyncWindow != null) {
            // "0" is the widest window. When a policy limit exists, a wider or unlimited choice is
            // clamped to it. For example, limit 5 and choice 0 store 5, while limit 6 and choice 4
            // store 4.
            int window = Integer.parseInt(mCalendarSyncWindow.getValue());
            int restrictedWindow = getMaxCalendarAgePolicy();
            if (restrictedWindow > 0) {
                if (window == 0 || restrictedWindow < window) {
                    mAccount.setCalendarSyncLookback(restrictedWindow);
                } else {
                    mAccount.setCalendarSyncLookback(window);
                }
            } else {
                mAccount.setCalendarSyncLookback(window);
            }
        }
        // Runs only when permission group 0 (calendar) is held. It renames the account's calendar
        // and task list to the new display name.
        if (mAccountDescription != null
                && com.android.emailcommon.utility.RuntimePermission.hasSelfPermission(0, getActivity())) {
            mAccount.setDisplayName(mAccountDescription.getText());
            final String CALENDAR_SELECTION = "account_name=? AND " + "account_type=?";
            final String[] CALENDAR_ARG = new String[] {
                    mAccount.mEmailAddress, "com.android.exchange" };
            Cursor calendarCursor = null;
            Cursor taskCursor = null;
            try {
                // Matches calendars by account name and the "com.android.exchange" account type.
                // Only the first row returned is renamed.
                calendarCursor = mContext.getContentResolver().query(Calendars.CONTENT_URI,
                        new String[] {
                                BaseColumns._ID
                        }, CALENDAR_SELECTION, CALENDAR_ARG, null);
                if (calendarCursor != null && calendarCursor.moveToFirst()) {
                    String id = calendarCursor.getString(0);
                    Uri uri = Uri.withAppendedPath(Calendars.CONTENT_URI, id);
                    ContentValues cvCal = new ContentValues();
                    cvCal.put(Calendars.CALENDAR_DISPLAY_NAME, mAccount.mDisplayName);
                    mContext.getContentResolver().update(uri, cvCal, null, null);
                }

                final String TASK_SELECTION = "_sync_account"
                        + "=? AND " + "_sync_account_type" + "=?";
                final String[] TASK_ARG = new String[] {
                        mAccount.mEmailAddress,
                        "com.android.exchange"
                };

                // Task lists are matched by their _sync_account columns. Again only the first row
                // returned gets the new display name.
                taskCursor = mContext.getContentResolver().query(TasksContract.TaskLists.CONTENT_URI,
                        new String[] {
                                BaseColumns._ID
                        }, TASK_SELECTION, TASK_ARG, null);
                if (taskCursor != null && taskCursor.moveToFirst()) {
                    String id = taskCursor.getString(0);
                    Uri task_uri = Uri.withAppendedPath(TasksContract.TaskLists.CONTENT_URI, id);
                    ContentValues cvTask = new ContentValues();
                    cvTask.put("displayName", mAccount.mDisplayName);
                    mContext.getContentResolver().update(task_uri, cvTask, null, null);
                }
            } finally {
                // Both cursors are closed in finally, so a query or update that throws does not
                // leave them open.
                if (calendarCursor != null && !calendarCursor.isClosed()) {
                    calendarCursor.close();
                }
                if (taskCursor != null && !taskCursor.isClosed()) {
                    taskCursor.close();
                }
            }
        }

        if (mConflictResolution != null) {
            int setConflict = Integer.parseInt(mConflictResolution.getValue());
            mAccount.setConflictresolution(setConflict);
        }
        // Persists the changed fields, commits the settings and refreshes mailbox sync intervals.
        // The order matters: the intervals are computed from the account just updated.
        ContentValues cv = AccountSettingsUtils.getAccountContentValues(mContext, mAccount);
        mAccount.update(mContext, cv);
        AccountSettingsUtils.commitSettings(getActivity(), mAccount,true);
        AccountSettingsUtils.updateMailboxesSyncInterval(mContext, mAccount);

        Email.setServicesEnabledAsync(mContext);
        // When a unified account already exists and this is an Exchange account, the SNC profile
        // is refreshed from the new settings.
        if ((com.android.emailcommon.provider.Account.restoreUnifiedAccount(mContext) != null)
                && (Controller.isExchange(mAccount.mId))) {
            EmailLog.d("AccountSettingsMoreFragment", "Unified account is already created");
            SncExchangeProfileUtils exchangeProfile = new SncExchangeProfileUtils(mContext);
            exchangeProfile.updateSncProfile();
        }

        WidgetManager.getInstance().updateAllWidgets();
    }

    /**
     * Returns the first restrictedWindow - 3 entries when the limit is between 4 and 7, and
     * otherwise all five, including the widest. For example, 5 gives two entries and 7 gives four.
     * The order must match getCalendarSyncWindowAllowedValues.
     */
    private String[] getCalendarSyncWindowAllowedEntries(int restrictedWindow) {
        String[] entries = {
                getString(R.string.account_setup_options_calendar_window_2week),
                getString(R.string.account_setup_options_calendar_window_1month),
                getString(R.string.account_setup_options_calendar_window_3month),
                getString(R.string.account_setup_options_calendar_window_6month),
                getString(R.string.account_setup_options_calendar_window_all) };
        ArrayList<String> list = new ArrayList<String>();

        if (restrictedWindow > 3 && restrictedWindow < 8) {
            int i = restrictedWindow - 3;
            for (int j = 0; j < i; j++) {
                list.add(entries[j]);
            }
            String[] ent = new String[i];
            entries = list.toArray(ent);
        }
        return entries;
    }

    private String[] getCalendarSyncWindowAllowedValues(int restrictedWindow) {
        // Values pair with the entries by position, with "0" for the widest window. Trimming by
        // the same count keeps the two arrays aligned.
        String[] entries = {
                "4", "5", "6", "7", "0"
        };
        ArrayList<String> list = new ArrayList<String>();

        if (restrictedWindow > 3 && restrictedWindow < 8) {
            int i = restrictedWindow - 3;
            for (int j = 0; j < i; j++) {
                list.add(entries[j]);
            }
            String[] ent = new String[i];
            entries = list.toArray(ent);
        }
        return entries;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mAccount != null) {
            switch (requestCode) {
                // security options (S/MIME or PGP) panel
                case 1001:
                    // Reloads the account first, so changes the panel saved are not overwritten by
                    // the stale copy. S/MIME values from the result are applied only on RESULT_OK
                    // with data.
                    mAccount.refresh(mContext);
                    // Each S/MIME field is overwritten from the extras. A missing extra becomes
                    // false, -1 or the result of getStringExtra.
                    if(resultCode == Activity.RESULT_OK && data != null ) {
                        mAccount.setSmimeOwnCertificate(data.getStringExtra(
                                "SmimeOwnEncryptCertAlias"));
                        mAccount.setSmimeOwnSignCertificate(data.getStringExtra(
                                "SmimeOwnSignCertAlias"));
                        mAccount.setSmimeEncryptAll(data.getBooleanExtra(
                                "SmimeEncryptAll", false));
                        mAccount.setSmimeSignAll(data.getBooleanExtra(
                                "SmimeSignAll", false));
                        mAccount.setSmimeSignAlgorithm(data.getIntExtra(
                                "SmimeSignAlgorithm", -1));
                        mAccount.setSmimeEncryptionAlgorithm(data.getIntExtra(
                                "SmimeEncryptionAlgorithm", -1));
                    }
                    AccountSettingsUtils.commitSettings(getActivity(), mAccount, true);
                break;
                // permission request result forwarded as an activity result
                case 100005:
                    // Unpacks a permission result that arrived as an activity result and replays
                    // it through onRequestPermissionsResult. The intent data is read without a
                    // null check here.
                    int requestType = data.getIntExtra("requestCode", -1);
                    String[] strings = data.getStringArrayExtra("strings");
                    int[] grantResults = data.getIntArrayExtra("grantResults");
                    onRequestPermissionsResult(requestType, strings, grantResults);
                    break;
                default:
                break;
            }
        }
    }

    public void onReceiveDo(Context context, Intent intent) {
        // When the sync connection status changes, every last-sync summary is refreshed through
        // the SYNCTYPE_MAX type.
        if (intent.getAction().equals("com.android.sync.SYNC_CONN_STATUS_CHANGED")) {
            setLastSyncTimeSummary(AccountSettingsFragment.syncType.SYNCTYPE_MAX, true);
        }
    }

    /**
     * Combines the EAS policy's calendar-age limit with the value read from the exchange policy
     * provider for this account id, where 0 means no limit. When both are nonzero the smaller
     * wins: 6 and 5 give 5, 0 and 7 give 7, and 0 and 0 give 0.
     */
    private int getMaxCalendarAgePolicy() {
        int easPolicy = 0;
        if (policySet != null)
            easPolicy = policySet.mMaxCalendarAgeFilter;

        String[] selectionArgs = {
                String.valueOf(mAccount.mId)
        };
        int edmPolicy = Utility.getIntFromSecContentProvider(mContext, Utility.getExchangePolicy(), selectionArgs, "getMaxCalendarAgeFilter", 0);
        if ((edmPolicy == 0) && (easPolicy == 0)) {
            easPolicy = 0;
        } else if (edmPolicy != 0) {
            if (easPolicy == 0) {
                easPolicy = edmPolicy;
            } else {
                easPolicy = Math.min(easPolicy, edmPolicy);
            }
        }
        return easPolicy;
    }

    private void addSncPasswordPreference() {
            Log.d("AccountSettingsMoreFragment", "addSncPasswordPreference");
            // If HostAuth cannot be loaded, mPassword stays at its previous value, null on first
            // load. That value is then written to the field.
            mAccountPassword = (EditTextPreference) findPreference("account_password");
            com.android.emailcommon.provider.HostAuth hostAuth = com.android.emailcommon.provider.HostAuth.restoreHostAuthWithId(mContext,
                    mAccount.mHostAuthKeyRecv);
            if (hostAuth != null) {
                mPassword = hostAuth.mPassword;
                Log.d("AccountSettingsMoreFragment",
                        "resetaccountPasswordPreference [password - PRIVACY_LOGS_OMITTED]");
            } else {
                Log.d("AccountSettingsMoreFragment", "FATAL : HostAuth is Null");
            }
            mAccountPassword.setText(mPassword);
            SharedPreferences prefs = mAccountPassword.getPreferenceManager()
                    .getSharedPreferences();
            // An AES-encrypted copy of the password is kept under the "account_password" key in
            // the preference manager's shared preferences.
            prefs.edit().putString("account_password", AESEncryptionUtil.AESEncryption(mPassword))
                    .commit();
            mAccountPassword.getEditText().addTextChangedListener(mAccountPasswordTextWatcher);
            mAccountPassword
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // Empty passwords are rejected. Otherwise the field and the encrypted
                            // copy are updated, and the server is told only when the text differs
                            // from mPassword, which is then replaced. False is returned because
                            // the value is stored by hand.
                            String summary = newValue.toString();
                            if (TextUtils.isEmpty(summary)) {
                                return false;
                            }
                            mAccountPassword.setText(summary);
                            mAccountPassword.getPreferenceManager().getSharedPreferences().edit()
                                    .putString("account_password",
                                            AESEncryptionUtil.AESEncryption(summary))
                                    .commit();
                            if (mPassword.equals(summary)) {
                                EmailLog.d("AccountSettingsMoreFragment",
                                        "Password has not been changed, avoid calling the modifyEndpoint API");
                            } else {
                                mPassword = summary;
                                onModifyUserAccount(mPassword, null, null);
                                onPreferenceChanged();
                            }
                            return false;
                        }
                    });
            Log.d("AccountSettingsMoreFragment", "setting account password preference done");
    }

    /**
     * Sends an SNC account modification through the controller. The method needs mSyncContacts
     * from loadSettings and returns early without mSncEndPoint. A null name or display name falls
     * back to the account's current values, and a null password leaves the password unchanged.
     */
    public void onModifyUserAccount(String password, String accountName, String displayName) {
        Log.d("AccountSettingsMoreFragment",
                "onModifyUserAccount - mAccountId " + mAccount.mId + " password "
                        + (password == null ? "null" : "PRIVACY_LOGS_OMITTED"));
        Log.d("AccountSettingsMoreFragment", "isContactSync :: " + mSyncContacts.isChecked());

        if (mSncEndPoint == null) {
            Log.e("AccountSettingsMoreFragment", "FATAL - mSncEndPoint is null from Snc Module");
            return;
        }

        boolean isSncAccount = "snc".equals(mAccount.mHostAuthRecv.mProtocol);
        ArrayList<SncService> srcList = (ArrayList<SncService>) mSncEndPoint
                .getSncServiceList();

        // Services are removed from a clone while the endpoint's own list is iterated, so the loop
        // never modifies the list it walks.
        @SuppressWarnings("unchecked")
        ArrayList<SncService> dstList = (ArrayList<SncService>) srcList.clone();
        for (SncService service : mSncEndPoint.getSncServiceList()) {
            // Mail is dropped for non-SNC accounts, and Contacts is dropped when contact sync is
            // unchecked. Names are matched ignoring case.
            if (service.getServiceName().equalsIgnoreCase("Mail") && !isSncAccount) {
                dstList.remove(service);
            } else if (service.getServiceName().equalsIgnoreCase("Contacts")
                    && !mSyncContacts.isChecked()) {
                dstList.remove(service);
            }
        }

        Bundle info = new Bundle();
        info.putString("com.android.email.sncAccountName",
                accountName == null ? mAccount.getSenderName() : accountName);
        info.putString("com.android.email.sncDisplayName",
                displayName == null ? mAccount.getDisplayName() : displayName);
        // The modify-password flag tells the receiver whether the password entry is present in the
        // bundle.
        if (password != null) {
            info.putString("com.android.email.sncAccountPassword", password);
            info.putBoolean("com.android.email.sncModifyPassword", true);
        } else {
            info.putBoolean("com.android.email.sncModifyPassword", false);
        }
        mController.modifyUserAccount(mAccount.mId, info, dstList);
    }

    private TextWatcher mAccountPasswordTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
            // Shows a centred toast as soon as the password field becomes empty. The empty value
            // itself is rejected later by the change listener.
            if (s.length() <= 0) {
                Toast message = Toast.makeText(mContext, mContext.getString(R.string.account_password_option), Toast.LENGTH_LONG);
                message.setGravity(Gravity.CENTER, 0, 0);
                message.show();
            }
        }
    };

    private TextWatcher mAccountNameTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the dialog's OK button disabled while the sender name is blank after trimming.
            setChangeStatusPositiveButton(s, mAccountName);
        }
    };

    private TextWatcher mAccountDescriptionTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Applies the same OK-button rule to the description dialog.
            setChangeStatusPositiveButton(s, mAccountDescription);
        }
    };

    private OnPreferenceChangeListener mPreferenceChangeListener = new OnPreferenceChangeListener() {

        // Shared by the show image, auto-download and conversation mode checkboxes. Returning true
        // lets the framework keep the toggled state, which saveSettings then reads.
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            onPreferenceChanged();
            return true;
        }
    };

    private InputFilter[] getEditTextFilter() {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                // An empty source, as when text is deleted, passes through unchanged.
                if (start == 0 && end == 0) {
                    return null;
                }
                // keep is the room left after the replaced range is freed. With 318 characters, no
                // selection and a 5-character paste, keep is 2: the first 2 characters are
                // accepted and a toast is shown. At 320 characters keep is 0 and the input is
                // dropped.
                int keep = EDIT_TEXT_POPUP_MAX_LENGTH - (dest.length() - (dend - dstart));
                if (keep <= 0) {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(mContext, getString(R.string.saveas_max_character,
                            EDIT_TEXT_POPUP_MAX_LENGTH), Toast.LENGTH_SHORT);
                    if (mToast != null) {
                        mToast.show();
                    }
                    return "";
                } else if (keep < (end - start)) {
                    try {
                        if (mToast != null) {
                            mToast.cancel();
                        }
                        mToast = Toast
                                .makeText(
                                        mContext,
                                        getString(R.string.saveas_max_character,
                                                EDIT_TEXT_POPUP_MAX_LENGTH),
                                        Toast.LENGTH_SHORT);
                        if (mToast != null) {
                            mToast.show();
                        }
                        // If slicing the source fails, the catch falls through and nothing is
                        // inserted.
                        return source.subSequence(start, start + keep);
                    } catch (IndexOutOfBoundsException msg) {
                    }
                    return "";
                }
                return null;
            }
        };
        return FilterArray;
    }

    private void setChangeStatusPositiveButton(CharSequence s, EditTextPreference etp) {

        // The dialog is null while it is not showing, so calls from loadSettings before the first
        // open have no effect.
        AlertDialog dlg = (AlertDialog) etp.getDialog();
        if (dlg != null) {
            String summary = s.toString();
            summary = summary.trim();
            summary = summary.replaceAll("\n", " ");
            // Uses the same normalisation as the change listeners: trimming and newline
            // replacement. Text of only spaces or newlines therefore counts as empty.
            if (TextUtils.isEmpty(summary)) {
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            } else {
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] strings,int[] grantResults){
        // Permission is treated as granted unless some entry is PERMISSION_DENIED, so an empty
        // result array counts as granted.
        boolean granted = true;

        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }
        Log.d("AccountSettingsMoreFragment",
                "onRequestPermissionsResult - requestCode, granted"
                        + requestCode + granted);
        boolean isChecked;

        switch (requestCode) {
            // SMS permission group
            case 2:
            // The SMS checkbox already shows the new state from its click, so the change is only
            // applied. If the permission is denied, the checkbox is forced off.
            if (granted) {
                if (mTypeOfPermission == 3) {
                    isChecked = mSyncSMS.isChecked();
                    mSyncSMS.setChecked(isChecked);
                    changeSmsSettings(isChecked);
                    EmailLog.d("Email", "Here in Sms Preference Change, isChecked : " + isChecked);
                }
                mTypeOfPermission = -1;
            } else {
                Log.d("AccountSettingsMoreFragment",
                        "onRequestPermissionsResult - permissions were denied");
                mSyncSMS.setChecked(false);
                mTypeOfPermission = -1;
            }
            break;
            // contacts permission group
            case 1:
            // The contacts checkbox was held unchanged by returning false, so it is flipped here
            // and reported as a change. Denial leaves it as it was.
            if (granted) {
                if (mTypeOfPermission == 0) {
                    isChecked = mSyncContacts.isChecked();
                    AccountSettingsMoreFragment.this.setLastSyncTimeSummary(
                            AccountSettingsFragment.syncType.SYNCTYPE_CONTACT, !isChecked);
                    mSyncContacts.setChecked(!isChecked);
                    onPreferenceChanged();
                }
                mTypeOfPermission = -1;
            } else {
                Log.d("AccountSettingsMoreFragment",
                        "onRequestPermissionsResult - permissions were denied");
                mTypeOfPermission = -1;
            }
            break;
            // calendar permission group (calendar and tasks)
            case 0:
            // Calendar and tasks share this group, so mTypeOfPermission picks which checkbox to
            // flip. Any other pending type is ignored.
            if (granted) {
                if (mTypeOfPermission == 1) {
                    isChecked = mSyncCalendar.isChecked();
                    AccountSettingsMoreFragment.this.setLastSyncTimeSummary(
                            AccountSettingsFragment.syncType.SYNCTYPE_CALENDAR, !isChecked);
                    mSyncCalendar.setChecked(!isChecked);
                    onPreferenceChanged();
                } else if (mTypeOfPermission == 2) {
                    isChecked = mSyncTasks.isChecked();
                    AccountSettingsMoreFragment.this.setLastSyncTimeSummary(
                            AccountSettingsFragment.syncType.SYNCTYPE_TASK, !isChecked);
                    mSyncTasks.setChecked(!isChecked);
                    onPreferenceChanged();
                }
                mTypeOfPermission = -1;
            } else {
                Log.d("AccountSettingsMoreFragment",
                        "onRequestPermissionsResult - permissions were denied");
                mTypeOfPermission = -1;
            }
            break;
        default:
            // Unknown request codes only clear the pending request type.
            Log.d("AccountSettingsMoreFragment", "onRequestPermissionsResult - switch default");
            mTypeOfPermission = -1;
            break;
        }
    }
}
