package com.android.email.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;

/**
 * The security policy list of an account (the S/MIME options page opens it with the "account_id" argument): one row
 * for each rule of the policy its server set, with the rule's value; a list with no rows when the account has none.
 */
public class PoliciesList extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(screen);
        Account account = Account.restoreAccountWithId(getActivity(), getArguments().getLong("account_id", -1));
        Policy policy = account == null || account.mPolicyKey <= 0 ? null
                : Policy.restorePolicyWithId(getActivity(), account.mPolicyKey);
        if (policy == null) {
            return;
        }
        addRow(screen, "Password mode", policy.mPasswordMode);
        addRow(screen, "Minimum password length", policy.mPasswordMinLength);
        addRow(screen, "Failed unlocks before wipe", policy.mPasswordMaxFails);
        addRow(screen, "Password expires after days", policy.mPasswordExpirationDays);
        addRow(screen, "Password history", policy.mPasswordHistory);
        addRow(screen, "Complex characters", policy.mPasswordComplexChars);
        addRow(screen, "Screen lock after seconds", policy.mMaxScreenLockTime);
        addRow(screen, "Remote wipe", policy.mRequireRemoteWipe);
        addRow(screen, "Device encryption", policy.mRequireEncryption);
        addRow(screen, "Manual sync when roaming", policy.mRequireManualSyncWhenRoaming);
        addRow(screen, "Camera not allowed", policy.mDontAllowCamera);
        addRow(screen, "Attachments not allowed", policy.mDontAllowAttachments);
        addRow(screen, "HTML not allowed", policy.mDontAllowHtml);
        addRow(screen, "Maximum attachment size", policy.mMaxAttachmentSize);
        addRow(screen, "Mail look-back", policy.mMaxEmailLookback);
    }

    private void addRow(PreferenceScreen screen, String title, Object value) {
        Preference row = new Preference(getActivity());
        row.setTitle(title);
        row.setSummary(String.valueOf(value));
        screen.addPreference(row);
    }
}
