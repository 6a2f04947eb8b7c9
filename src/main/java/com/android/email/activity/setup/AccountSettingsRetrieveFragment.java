/*
 * Builds the per-account data-usage settings screen: retrieve-size lists for POP3 and IMAP
 * accounts and message-size lists for Exchange (eas) accounts, each with an optional roaming twin.
 * loadSettings removes the preferences that do not apply to the account's protocol, the feature
 * switch or the roaming setting, then fills the lists that remain and attaches listeners that
 * update summaries and raise a static save flag. For Exchange accounts the offered sizes are cut
 * down to a limit merged from the account's policy set and a value read from a content provider.
 * onPause writes changes through saveSettings only when that flag is set. saveSettings clamps
 * Exchange sizes to the same limit before committing the account.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.util.EmailFeature;
import com.android.email.util.EmailPolicyUtility;
import com.android.emailcommon.EasRefs;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

/**
 * mAccount, mContext, policySet and mHandler are not declared here, so they come from
 * AccountSettingsBaseFragment.
 */
public class AccountSettingsRetrieveFragment extends AccountSettingsBaseFragment {
    private static final String TAG = AccountSettingsRetrieveFragment.class.getSimpleName();
    /**
     * Static, so one flag is shared by every instance. onPreferenceChanged sets it, onCreate and a
     * completed saveSettings clear it, and onPause reads it.
     */
    private static boolean mSaveOnExit = false;
    /**
     * POP3/IMAP retrieve-size lists. Both are null when the feature is off or the account is eas,
     * and the roaming one is also null when the roaming menu is hidden; saveSettings skips null
     * lists.
     */
    private ListPreference mEmailRetrieveSize = null;
    private ListPreference mRoamingEmailRetrieveSize = null;
    /**
     * Exchange message-size lists, set only for eas accounts; mRoamingEmailSize also stays null
     * when the roaming menu is hidden.
     */
    private ListPreference mEmailSize;
    private ListPreference mRoamingEmailSize;

    /**
     * Parent screen that inapplicable preferences are removed from. It is assigned at the start of
     * loadSettings, which removeListPreference relies on.
     */
    PreferenceScreen dataUsage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity();
        addPreferencesFromResource(R.xml.account_settings_retrieve_size);

        // Loading starts only when a bundle carries a non-negative id; the default of -1 covers a
        // missing key.
        Bundle b = getArguments();
        if (b != null) {
            long accountId = b.getLong("AccountSettingsFragment.AccountId", -1);
            if (accountId >= 0) {
                startLoadingAccount(accountId);
            }
        }
        // Clears the shared flag, so a change left over from another instance does not cause a
        // save when this fragment pauses.
        mSaveOnExit = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an AccountSettings host is told about this fragment; other activities attach
        // without that callback.
        if (activity instanceof AccountSettings) {
            ((AccountSettings) activity).onAttach(this);
        }
    }

    /**
     * No-op: broadcasts delivered to this fragment are ignored.
     */
    @Override
    public void onReceiveDo(Context context, Intent intent) {
    }

    /**
     * No-op: out-of-office results are not used on this screen.
     */
    @Override
    public void onOutOfOfficeComplete(Bundle b) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves only after some list has reported a change, so pausing an untouched screen commits
        // nothing.
        if (mSaveOnExit)
            saveSettings();
    }

    /**
     * Static, so the anonymous change listeners can raise the shared flag; the next onPause or an
     * explicit saveSettings consumes it.
     */
    public static void onPreferenceChanged() {
        mSaveOnExit = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void loadSettings() {
        // Must run first, because removeListPreference and the final cleanup both remove children
        // from this screen.
        dataUsage = (PreferenceScreen) findPreference("account_setting_retrieve");
         // A value of 1 keeps the roaming lists; any other value removes them below.
         int roamingMenuDisplay = EmailUtility.getRoamingPreference(mContext);
         // With the feature off, or for eas accounts, all four retrieve-size lists are removed and
         // both fields are nulled, so saveSettings skips them.
         if (EmailFeature.IsUseRetrievesize()) {
             if (!"eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
                 // POP3 keeps the _pop pair and drops the _imap pair. Any other non-eas protocol
                 // takes the else branch and keeps the _imap pair.
                 if ("pop3".equals(mAccount.mHostAuthRecv.mProtocol)) {
                     removeListPreference("account_email_retrieve_size_imap");
                     removeListPreference("account_roaming_email_retrieve_size_imap");
                     mEmailRetrieveSize = (ListPreference) findPreference("account_email_retrieve_size_pop");
                     if (roamingMenuDisplay != 1) {
                         removeListPreference("account_roaming_email_retrieve_size_pop");
                         mRoamingEmailRetrieveSize = null;
                     } else {
                         mRoamingEmailRetrieveSize = (ListPreference) findPreference("account_roaming_email_retrieve_size_pop");
                     }
                 } else {
                     removeListPreference("account_email_retrieve_size_pop");
                     removeListPreference("account_roaming_email_retrieve_size_pop");
                     mEmailRetrieveSize = (ListPreference) findPreference("account_email_retrieve_size_imap");
                     if (roamingMenuDisplay != 1) {
                         removeListPreference("account_roaming_email_retrieve_size_imap");
                         mRoamingEmailRetrieveSize = null;
                     } else {
                         mRoamingEmailRetrieveSize = (ListPreference) findPreference("account_roaming_email_retrieve_size_imap");
                     }
                 }
                 // Under this carrier flag the list contents come from separate arrays. They are
                 // swapped in before the current value is selected, so setValue is matched against
                 // the new entry values.
                 if (Utility.IS_CARRIER_VZW) {
                     CharSequence[] emailSizeListEntries = mContext.getResources()
                             .getTextArray(R.array.vzw_account_settings_email_size_entries);
                     CharSequence[] emailSizeListEntryValues = mContext.getResources()
                             .getTextArray(R.array.vzw_account_settings_email_size_values);
                     CharSequence[] emailRoamingSizeListEntries = mContext.getResources()
                             .getTextArray(R.array.vzw_account_settings_roaming_email_size_entries);
                     CharSequence[] emailRoamingSizeListEntryValues = mContext.getResources()
                             .getTextArray(R.array.vzw_account_settings_roaming_email_size_values);
                     mEmailRetrieveSize.setEntries(emailSizeListEntries);
                     mEmailRetrieveSize.setEntryValues(emailSizeListEntryValues);
                     // The roaming preference is removed when the roaming menu is hidden
                     if (mRoamingEmailRetrieveSize != null) {
                         mRoamingEmailRetrieveSize.setEntries(emailRoamingSizeListEntries);
                         mRoamingEmailRetrieveSize.setEntryValues(emailRoamingSizeListEntryValues);
                     }
                 }
                 // The stored size is selected by its string form. If it matches no entry value,
                 // ListPreference.getEntry returns null and the summary is left blank.
                 final int curSize = mAccount.getEmailRetrieveSize();
                 mEmailRetrieveSize.setValue(String.valueOf(curSize));
                 mEmailRetrieveSize.setSummary(mEmailRetrieveSize.getEntry());
                 mEmailRetrieveSize
                         .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                             @Override
                             public boolean onPreferenceChange(Preference preference, Object newValue) {
                                 // Returning false below stops the framework from applying
                                 // newValue itself. Instead the listener shows the matching entry
                                 // label, stores the value with setValue, then raises the save
                                 // flag.
                                 String summary = newValue.toString();
                                 int index = mEmailRetrieveSize.findIndexOfValue(summary);
                                 mEmailRetrieveSize.setSummary(mEmailRetrieveSize.getEntries()[index]);
                                 mEmailRetrieveSize.setValue(summary);
                                 onPreferenceChanged();
                                 return false;
                             }
                         });
                 // Checked again instead of testing the field; in this branch
                 // mRoamingEmailRetrieveSize is non-null exactly when roamingMenuDisplay is 1.
                 if (roamingMenuDisplay == 1) {
                     final int curRoamingSize = mAccount.getEmailRoamingRetrieveSize();
                     mRoamingEmailRetrieveSize.setValue(String.valueOf(curRoamingSize));
                     mRoamingEmailRetrieveSize.setSummary(mRoamingEmailRetrieveSize.getEntry());
                     mRoamingEmailRetrieveSize
                             .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                                 @Override
                                 public boolean onPreferenceChange(Preference preference,
                                         Object newValue) {
                                     String summary = newValue.toString();
                                     int index = mRoamingEmailRetrieveSize.findIndexOfValue(summary);
                                     mRoamingEmailRetrieveSize.setSummary(mRoamingEmailRetrieveSize
                                             .getEntries()[index]);
                                     mRoamingEmailRetrieveSize.setValue(summary);
                                     onPreferenceChanged();
                                     return false;
                                 }
                             });
                 }
             } else {
                 removeListPreference("account_email_retrieve_size_pop");
                 removeListPreference("account_email_retrieve_size_imap");
                 removeListPreference("account_roaming_email_retrieve_size_pop");
                 removeListPreference("account_roaming_email_retrieve_size_imap");
                 mEmailRetrieveSize = null;
                 mRoamingEmailRetrieveSize = null;
             }
         } else {
             removeListPreference("account_email_retrieve_size_pop");
             removeListPreference("account_email_retrieve_size_imap");
             removeListPreference("account_roaming_email_retrieve_size_pop");
             removeListPreference("account_roaming_email_retrieve_size_imap");
             mEmailRetrieveSize = null;
             mRoamingEmailRetrieveSize = null;
         }

        // This branch computes restrictedEmailSizeId, the highest list index the limits allow. It
        // stays 9 when no limit applies, and the getters then return their full arrays because 9
        // is outside 0 to 8.
        if ("eas".equals(mAccount.mHostAuthRecv.mProtocol)) {
            int restrictedEmailSize = 0;
            int restrictedEmailSizeId = 9;//allow all
            int plainTextSize = 0;
            int htmlSize = 0;
            boolean isHtmlAllowed = true;
            final String[] selectionArgs = {String.valueOf(mAccount.mId)};

            // Provider limits are multiplied by 1024 to share units with the policy values; 0 is
            // the fallback when the provider supplies none.
            int edmPlainTextSize = Utility.getIntFromSecContentProvider(mContext,
                    Utility.getExchangePolicy(), selectionArgs, "getMaxEmailBodyTruncationSize", 0)
                    * 1024;
            int edmHtmlSize = Utility.getIntFromSecContentProvider(mContext,
                    Utility.getExchangePolicy(), selectionArgs,
                    "getMaxEmailHTMLBodyTruncationSize", 0) * 1024;

            // Without a policy set the restriction stays 0, and the provider values read above are
            // not used.
            if(policySet != null){
                if(policySet != null){
                    plainTextSize = policySet.mMaxEmailBodyTruncationSize;
                    htmlSize = policySet.mMaxEmailHtmlBodyTruncationSize;
                    isHtmlAllowed = policySet.mAllowHTMLEmail;
                }
                // Merge rule: take the smaller value when both are non-zero, take the provider
                // value when the policy's is zero, and otherwise keep the policy's. For example,
                // policy plain 0 with provider 50 gives 51200, and policy html 20000 with provider
                // 10 gives min(20000, 10240) = 10240.
                if (plainTextSize != 0
                        && edmPlainTextSize != 0) {
                    plainTextSize = Math.min(plainTextSize, edmPlainTextSize);
                } else if (plainTextSize == 0) {
                    plainTextSize = edmPlainTextSize;
                }
                if (htmlSize != 0
                        && edmHtmlSize != 0) {
                    htmlSize = Math.min(htmlSize, edmHtmlSize);
                } else if (htmlSize == 0) {
                    htmlSize = edmHtmlSize;
                }
                // The HTML limit wins when HTML mail is allowed and the HTML limit is non-zero;
                // otherwise the plain-text limit applies. With the numbers above and HTML allowed,
                // restrictedEmailSize is 10240.
                if (isHtmlAllowed && htmlSize > 0) {
                    restrictedEmailSize = htmlSize;
                } else {
                    restrictedEmailSize = plainTextSize;
                }
            }
            // A zero result means no limit, so the id keeps its default. Version 2.5 uses the
            // converter for the 2003 size table, matching the 2003 arrays the getters pick for
            // that version.
            if (restrictedEmailSize > 0) {
                if (Double.compare(Double.parseDouble(mAccount.mProtocolVersion),
                        2.5) == 0)
                    restrictedEmailSizeId = convertEmailSizeToIndex03(restrictedEmailSize);
                else
                    restrictedEmailSizeId = convertEmailSizeToIndex(restrictedEmailSize);
            }

            // Entry count left by a previous loadSettings run. It is 0 on the first run, because
            // mEmailSize is still null then.
            int oldLength = 0;
            if(mEmailSize != null){
                oldLength = mEmailSize.getEntries().length;
            }

            mEmailSize = (ListPreference) findPreference("account_email_size_eas");
            mEmailSize.setEntries(getEmailSizeAllowedEntries(restrictedEmailSizeId));
            mEmailSize.setEntryValues(getEmailSizeAllowedValues(restrictedEmailSizeId));

            // Selected after the entries are narrowed, so a stored size above the limit matches no
            // entry and the summary comes out empty.
            mEmailSize.setValue(String.valueOf(mAccount.getEmailSize()));
            mEmailSize.setSummary(mEmailSize.getEntry());

            // If a rerun changes the number of offered sizes (restrictedSizeId + 1 for ids 0 to 8)
            // while the choice dialog is open, the dialog is dismissed so it does not keep showing
            // the old list.
            if(oldLength != 0 && oldLength != restrictedEmailSizeId + 1
                && mEmailSize.getDialog() != null && mEmailSize.getDialog().isShowing()){
                mEmailSize.getDialog().dismiss();
            }

            // Each click recomputes the limit with the same merge rules as above. Here the id
            // starts at -1, so when there is no limit or no policy set, nothing is sent.
            mEmailSize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int restrictedEmailSize = 0;
                    int restrictedEmailSizeId = -1;
                    int plainTextSize = 0;
                    int htmlSize = 0;
                    boolean isHtmlAllowed = true;

                    if(policySet != null){
                        if(policySet != null){
                            plainTextSize = policySet.mMaxEmailBodyTruncationSize;
                            htmlSize = policySet.mMaxEmailHtmlBodyTruncationSize;
                            isHtmlAllowed = policySet.mAllowHTMLEmail;
                        }

                        final String[] selectionArgs = {String.valueOf(mAccount.mId)};

                        int edmPlainTextSize = Utility.getIntFromSecContentProvider(mContext,
                                Utility.getExchangePolicy(), selectionArgs, "getMaxEmailBodyTruncationSize", 0)
                                * 1024;
                        int edmHtmlSize = Utility.getIntFromSecContentProvider(mContext,
                                Utility.getExchangePolicy(), selectionArgs,
                                "getMaxEmailHTMLBodyTruncationSize", 0) * 1024;

                        if (plainTextSize != 0
                                && edmPlainTextSize != 0) {
                            plainTextSize = Math.min(plainTextSize, edmPlainTextSize);
                        } else if (plainTextSize == 0) {
                            plainTextSize = edmPlainTextSize;
                        }
                        if (htmlSize != 0
                                && edmHtmlSize != 0) {
                            htmlSize = Math.min(htmlSize, edmHtmlSize);
                        } else if (htmlSize == 0) {
                            htmlSize = edmHtmlSize;
                        }
                        if (isHtmlAllowed && htmlSize > 0) {
                            restrictedEmailSize = htmlSize;
                        } else {
                            restrictedEmailSize = plainTextSize;
                        }
                    }

                    if (restrictedEmailSize > 0) {
                        if (Double.compare(Double.parseDouble(mAccount.mProtocolVersion),
                                2.5) == 0)
                            restrictedEmailSizeId = convertEmailSizeToIndex03(restrictedEmailSize);
                        else
                            restrictedEmailSizeId = convertEmailSizeToIndex(restrictedEmailSize);
                    }

                    // For ids 0 to 8, a message with what 101 that carries the label of the
                    // largest allowed size is sent to mHandler.
                    if(restrictedEmailSizeId > -1 && restrictedEmailSizeId < 9){
                        Message msg = new Message();
                        msg.obj = getEmailSizeAllowedEntries(
                                restrictedEmailSizeId)[restrictedEmailSizeId];
                        msg.what = 101;
                        mHandler.sendMessage(msg);
                    }
                    // Returning false leaves the click unconsumed, so the preference still opens
                    // its list as usual.
                    return false;
                };
            });

            // Same pattern as the retrieve-size listeners: the listener applies the value itself,
            // updates the summary label and raises the save flag.
            mEmailSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String summary = newValue.toString();
                    int index = mEmailSize.findIndexOfValue(summary);
                    mEmailSize.setSummary(mEmailSize.getEntries()[index]);
                    mEmailSize.setValue(summary);
                    onPreferenceChanged();
                    return false;
                }
            });

            // The roaming Exchange list is kept only when the roaming menu is shown; otherwise it
            // is removed and the field is nulled, so saveSettings skips it.
            if (roamingMenuDisplay != 1) {
                removeListPreference("account_roaming_email_size_eas");
                mRoamingEmailSize = null;
            } else {
                mRoamingEmailSize = (ListPreference) findPreference("account_roaming_email_size_eas");
                // Narrowed with the same id as the non-roaming list, but the roaming getters keep
                // one entry more.
                mRoamingEmailSize.setEntries(getRoamingEmailSizeAllowedEntries(
                        restrictedEmailSizeId));
                mRoamingEmailSize.setEntryValues(getRoamingEmailSizeAllowedValues(
                        restrictedEmailSizeId));

                mRoamingEmailSize.setValue(String.valueOf(mAccount.getRoamingEmailSize()));
                mRoamingEmailSize.setSummary(mRoamingEmailSize.getEntry());

                // Same recomputation as the non-roaming click listener. The label sent is taken
                // one index further on, matching the extra entry the roaming getters keep.
                mRoamingEmailSize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        int restrictedRoamingEmailSize = 0;
                        int restrictedRoamingEmailSizeId = -1;
                        int plainTextSize = 0;
                        int htmlSize = 0;
                        boolean isHtmlAllowed = true;

                        if(policySet != null){
                            if(policySet != null){
                                plainTextSize = policySet.mMaxEmailBodyTruncationSize;
                                htmlSize = policySet.mMaxEmailHtmlBodyTruncationSize;
                                isHtmlAllowed = policySet.mAllowHTMLEmail;
                            }

                            final String[] selectionArgs = {String.valueOf(mAccount.mId)};

                            int edmPlainTextSize = Utility.getIntFromSecContentProvider(mContext,
                                    Utility.getExchangePolicy(), selectionArgs, "getMaxEmailBodyTruncationSize", 0)
                                    * 1024;
                            int edmHtmlSize = Utility.getIntFromSecContentProvider(mContext,
                                    Utility.getExchangePolicy(), selectionArgs,
                                    "getMaxEmailHTMLBodyTruncationSize", 0) * 1024;
                            if (plainTextSize != 0
                                    && edmPlainTextSize != 0) {
                                plainTextSize = Math.min(plainTextSize, edmPlainTextSize);
                            } else if (plainTextSize == 0) {
                                plainTextSize = edmPlainTextSize;
                            }
                            if (htmlSize != 0
                                    && edmHtmlSize != 0) {
                                htmlSize = Math.min(htmlSize, edmHtmlSize);
                            } else if (htmlSize == 0) {
                                htmlSize = edmHtmlSize;
                            }
                            if (isHtmlAllowed && htmlSize > 0) {
                                restrictedRoamingEmailSize = htmlSize;
                            } else {
                                restrictedRoamingEmailSize = plainTextSize;
                            }
                       }

                        if (restrictedRoamingEmailSize > 0) {
                            if (Double.compare(Double.parseDouble(mAccount.mProtocolVersion),
                                    2.5) == 0){
                                restrictedRoamingEmailSizeId = convertEmailSizeToIndex03(restrictedRoamingEmailSize);
                            } else {
                                restrictedRoamingEmailSizeId = convertEmailSizeToIndex(restrictedRoamingEmailSize);
                            }
                        }

                        if(restrictedRoamingEmailSizeId > -1 && restrictedRoamingEmailSizeId < 9){
                            Message msg = new Message();
                            msg.obj = getRoamingEmailSizeAllowedEntries(
                                    restrictedRoamingEmailSizeId)[restrictedRoamingEmailSizeId + 1];
                            msg.what = 101;
                            mHandler.sendMessage(msg);
                        }
                    return false;
                    }
                });

                mRoamingEmailSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String summary = newValue.toString();
                        int index = mRoamingEmailSize.findIndexOfValue(summary);
                        mRoamingEmailSize.setSummary(mRoamingEmailSize.getEntries()[index]);
                        mRoamingEmailSize.setValue(summary);
                        onPreferenceChanged();
                        return false;
                    }
                });
            }
        }

        // Final cleanup for non-eas accounts: both Exchange size preferences are removed, but only
        // when both are still found on the screen.
        Preference mPreference_Email_Size_EAS = findPreference("account_email_size_eas");
        Preference mPreference_Roaming_Email_Size_EAS = findPreference("account_roaming_email_size_eas");

        if( ("eas".equals(mAccount.mHostAuthRecv.mProtocol) == false)
            && (mPreference_Email_Size_EAS != null
                    && mPreference_Roaming_Email_Size_EAS != null) ) {
            dataUsage.removePreference(mPreference_Email_Size_EAS);
            dataUsage.removePreference(mPreference_Roaming_Email_Size_EAS);
        }
    }

    /**
     * Returns the size labels offered for a limit id. Ids 0 to 8 keep entries 0 through the id,
     * and any other id keeps the whole array; for id 3 that is entries[0..3], four labels.
     * Accounts on version 2.5 read the 2003 arrays.
     */
    protected String[] getEmailSizeAllowedEntries(int restrictedSizeId) {
        String[] entries;
        if ("2.5".equals(mAccount.mProtocolVersion)) {
            entries = getResources().getStringArray(
                    R.array.account_eas_2003_settings_email_size_entries);
        } else {
            entries = getResources().getStringArray(R.array.account_settings_email_size_entries);
        }
        ArrayList<String> list = new ArrayList<String>();
        if (restrictedSizeId >= 0 && restrictedSizeId <= 8) {
            for (int i = 0; i <= restrictedSizeId; i++) {
                list.add(entries[i]);
            }
            // The array passed to toArray is one slot shorter than the list, so toArray allocates
            // a new array sized to the list.
            String[] ent = new String[restrictedSizeId];
            return list.toArray(ent);
        }
        return entries;
    }

    /**
     * Roaming counterpart of getEmailSizeAllowedEntries. For ids 0 to 8 it keeps entries 0 through
     * id + 1, one more than the non-roaming getter; for id 3 that is five labels.
     */
    protected String[] getRoamingEmailSizeAllowedEntries(int restrictedSize) {
        String[] entries;
        if ("2.5".equals(mAccount.mProtocolVersion)) {
            entries = getResources().getStringArray(
                    R.array.account_eas_2003_settings_roaming_email_size_entries);
        } else {
            entries = getResources().getStringArray(R.array.account_settings_roaming_email_size_entries);
        }
        ArrayList<String> list = new ArrayList<String>();
        if (restrictedSize >= 0 && restrictedSize <= 8) {
            for (int i = 0; i <= (restrictedSize+1); i++) {
                list.add(entries[i]);
            }
            String[] ent = new String[restrictedSize];
            return list.toArray(ent);
        }
        return entries;
    }
    /**
     * Mirrors getEmailSizeAllowedEntries over the value arrays, so labels and values stay paired
     * index by index for the same id.
     */
    protected String[] getEmailSizeAllowedValues(int restrictedSizeId) {
        String[] entries;
        if ("2.5".equals(mAccount.mProtocolVersion)) {
            entries = getResources().getStringArray(
                    R.array.account_eas_2003_settings_email_size_values);
        } else {
            entries = getResources().getStringArray(R.array.account_settings_email_size_values);
        }
        ArrayList<String> list = new ArrayList<String>();
        if (restrictedSizeId >= 0 && restrictedSizeId <= 8) {
            for (int i = 0; i <= restrictedSizeId; i++) {
                list.add(entries[i]);
            }
            String[] ent = new String[restrictedSizeId];
            return list.toArray(ent);
        }
        return entries;
    }

    /**
     * Mirrors getRoamingEmailSizeAllowedEntries over the roaming value arrays, keeping the same id
     * + 1 cut so labels and values line up.
     */
    protected String[] getRoamingEmailSizeAllowedValues(int restrictedSize) {
        String[] entries;
        if ("2.5".equals(mAccount.mProtocolVersion)) {
            entries = getResources().getStringArray(
                    R.array.account_eas_2003_settings_roaming_email_size_values);
        } else {
            entries = getResources().getStringArray(R.array.account_settings_roaming_email_size_values);
        }
        ArrayList<String> list = new ArrayList<String>();
        if (restrictedSize >= 0 && restrictedSize <= 8) {
            for (int i = 0; i <= (restrictedSize+1); i++) {
                list.add(entries[i]);
            }
            String[] ent = new String[restrictedSize];
            return list.toArray(ent);
        }
        return entries;
    }

    /**
     * Parses a stored size code and converts it through EasRefs to an EAS 12 size. If that size is
     * above the merged policy and provider limit, the code is replaced with the one parseToByte
     * gives for the limit.
     */
    private byte currentEmailSize(String emailsize) {
        // The value must parse as a byte, so a non-numeric or null string makes Byte.parseByte
        // throw.
        byte currentSizeByte = Byte.parseByte(emailsize);
        int currentSize = EasRefs.EmailDataSize.parse(currentSizeByte).toEas12Value();
        int plainTextSize = 0;
        int htmlSize = 0;
        boolean isHtmlAllowed = true;

        // Unlike loadSettings, the provider limits are merged here even when there is no policy
        // set.
        if (policySet != null) {

            plainTextSize = policySet.mMaxEmailBodyTruncationSize;
            htmlSize = policySet.mMaxEmailHtmlBodyTruncationSize;
            isHtmlAllowed = policySet.mAllowHTMLEmail;
        }

        final String[] selectionArgs = {String.valueOf(mAccount.mId)};

        int edmPlainTextSize = Utility.getIntFromSecContentProvider(mContext,
                Utility.getExchangePolicy(), selectionArgs, "getMaxEmailBodyTruncationSize", 0)
                * 1024;
        int edmHtmlSize = Utility.getIntFromSecContentProvider(mContext,
                Utility.getExchangePolicy(), selectionArgs,
                "getMaxEmailHTMLBodyTruncationSize", 0) * 1024;

        if (plainTextSize != 0
                && edmPlainTextSize != 0) {
            plainTextSize = Math.min(plainTextSize, edmPlainTextSize);
        } else if (plainTextSize == 0) {
            plainTextSize = edmPlainTextSize;
        }
        if (htmlSize != 0
                && edmHtmlSize != 0) {
            htmlSize = Math.min(htmlSize, edmHtmlSize);
        } else if (htmlSize == 0) {
            htmlSize = edmHtmlSize;
        }
        int restrictedSize;
        if (isHtmlAllowed && htmlSize > 0) {
            restrictedSize = htmlSize;
        } else {
            restrictedSize = plainTextSize;
        }

        // Zero means neither source sets a limit; MAX_VALUE makes the comparison below never
        // clamp.
        if (restrictedSize == 0) {
            restrictedSize = Integer.MAX_VALUE;
        }

        if (restrictedSize < currentSize ) {
            Log.e("AccountSettings", "Exchange IT Policy has restricted SyncSize:" + restrictedSize + " bytes");
            // Only positive codes are replaced; a code of 0 or below is kept even when the limit
            // is exceeded.
            if (currentSizeByte > 0) {
                currentSizeByte = EasRefs.EmailDataSize.parseToByte(restrictedSize);
            }
        }
        return currentSizeByte;
    }

    @Override
    public void saveSettings() {
        // Nothing is written when changing email settings is not allowed for this account, and
        // mSaveOnExit then stays set.
        if (EmailPolicyUtility.isEmailSettingsChangeAllowed(getActivity(), mAccount.mId)) {
            // Exchange sizes go through currentEmailSize, so a value chosen before a tighter limit
            // applied is clamped on save.
            if (mEmailSize != null) {
                mAccount.setEmailSize(currentEmailSize(mEmailSize.getValue()));
            }
            if (mRoamingEmailSize != null) {
                mAccount.setRoamingEmailSize(currentEmailSize(mRoamingEmailSize.getValue()));
            }
            // Retrieve sizes are saved only with the feature on; a list with no selected value is
            // skipped.
            if (EmailFeature.IsUseRetrievesize()) {
                if (mEmailRetrieveSize != null) {
                    String value = mEmailRetrieveSize.getValue();
                    if (value != null) {
                        mAccount.setEmailRetrieveSize(Integer.parseInt(value));
                    }
                }
                if (mRoamingEmailRetrieveSize != null) {
                    String value = mRoamingEmailRetrieveSize.getValue();
                    if (value != null) {
                        mAccount.setEmailRoamingRetrieveSize(Integer.parseInt(value));
                    }
                }
            }
            // Commits the account first and then updates the mailbox sync intervals for it; the
            // save flag is cleared only after both calls.
            AccountSettingsUtils.commitSettings(getActivity(), mAccount, true);
            AccountSettingsUtils.updateMailboxesSyncInterval(mContext, mAccount);
            mSaveOnExit = false;

            final Intent resultIntent = new Intent();
            // getActivity is null once the fragment is detached, and then no result is set.
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
            }
        }
    }

    /**
     * Quietly ignores a key that is absent or already removed, so loadSettings can run more than
     * once. dataUsage must be assigned before this is called.
     */
    private void removeListPreference(String prefName) {
        ListPreference listPref = (ListPreference) findPreference(prefName);
        if (listPref != null) {
            dataUsage.removePreference(listPref);
        }
    }
}
