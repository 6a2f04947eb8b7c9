package com.android.email.activity.setup;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.android.email.login.utils.DeleteAccountHelper;
import com.android.emailcommon.provider.Account;

/**
 * The account settings page of the Samsung and Huawei builds, written from its callers: a platform
 * preference page (the Huawei hooks look its preferences up, the password dialog targets it) for
 * the account its arguments name ("AccountSettingsFragment.AccountId", "AccountSettingsFragment.Email",
 * as the settings pages hand them on), the sync types whose last-sync summaries the settings pages
 * refresh, and the delete that the delete dialog confirms, done by the program's own account delete.
 */
public class AccountSettingsFragment extends PreferenceFragment {
    public static final String EXTRA_ACCOUNT_ID = "AccountSettingsFragment.AccountId";
    public static final String EXTRA_ACCOUNT_EMAIL = "AccountSettingsFragment.Email";

    /** What a last-sync summary is refreshed for; SYNCTYPE_MAX refreshes them all. */
    public enum syncType {
        SYNCTYPE_EMAIL, SYNCTYPE_EXCHANGE, SYNCTYPE_CONTACT, SYNCTYPE_CALENDAR, SYNCTYPE_TASK,
        SYNCTYPE_SMS, SYNCTYPE_MAX
    }

    protected Account mAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        long accountId = b != null ? b.getLong(EXTRA_ACCOUNT_ID, -1) : -1;
        if (accountId >= 0) {
            mAccount = Account.restoreAccountWithId(getActivity(), accountId);
        }
    }

    /** The delete dialog's OK: the account goes, then the page closes. */
    protected void finishDeleteAccount() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        DeleteAccountHelper.deleteAccount(activity, mAccount,
                new DeleteAccountHelper.DeleteAccountListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Boolean hasAccount) {
                        activity.finish();
                    }
                });
    }
}
