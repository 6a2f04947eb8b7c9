/*
 * Defines the hooks an account settings screen calls to add or update extra preferences and to
 * clear stored data when an account is deleted. The extra preferences are download sync size,
 * outgoing-mail ringtone, notification and vibration state, and the attachment download limit.
 * Every method here is a no-op and both boolean queries return false. A screen that uses this base
 * therefore gets no extra preferences and keeps no extra divider lines.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.android.emailcommon.provider.Account;

public class HwCustAccountSettingsFragment {
    public void initSettingsView(Context context, Account mAccountHW, PreferenceCategory category) {
    }

    public void deleteAccount() {
    }

    public void createOutgoingMailPreference(Context context, PreferenceCategory category, com.android.email.providers.Account account) {
    }

    public void updateEmailNotificationStatus(Context mContext, Boolean mNewValue) {
    }

    public void updateVibrationStatus(Context context, boolean newValue) {
    }

    public void deleteOutboxPrefInfo(Context context) {
    }

    public void setAttIncomingEmailTitle(Preference inboxRingtone) {
    }

    public void addAutoDownloadSizeLimitPreference(Context context, PreferenceCategory category, Account account, AccountSettingsFragment fragment, boolean isAutoSyncInWifiEnabled) {
    }

    public void enableDisableLimitPreference(AccountSettingsFragment fragment, boolean isChecked) {
    }

    public void setLimitPreferenceSummary(Context context, Account account, AccountSettingsFragment fragment, boolean isInitialized) {
    }

    public boolean isAttLimitEnabled() {
        return false;
    }

    public boolean shouldKeepDividerLine(String key) {
        return false;
    }
}
