/*
 * Opens sync settings for one account: getIntent packs the account into a bundle, and onCreate
 * unpacks it, hands it to a new fragment and puts that fragment in place of the activity's content
 * view.
 */
package com.velberia.email.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.emailcommon.provider.Account;

import miui.preference.PreferenceActivity;

/**
 * Hosts AccountSynSettingsFragment for the account given to getIntent(Context, Account). The
 * account travels as a Parcelable under EXTRA_ACCOUNT.
 */
public class AccountSynSettings extends PreferenceActivity {
    private static final String EXTRA_ACCOUNT = "ACCOUNT";
    private AccountSynSettingsFragment accountSynSettingsFragment;

    private Account mAccount;

    public static Intent getIntent(Context context, Account account) {
        Intent i = new Intent(context, AccountSynSettings.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ACCOUNT, account);
        i.putExtras(bundle);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountSynSettingsFragment = new AccountSynSettingsFragment();
        mAccount = (Account) super.getIntent().getParcelableExtra(EXTRA_ACCOUNT);
        accountSynSettingsFragment.setAccount(mAccount);
        // Replace leaves a single fragment in the content container, and the account is set before
        // the commit, so the fragment already holds it when attached.
        getFragmentManager().beginTransaction().replace(android.R.id.content, accountSynSettingsFragment).commit();
    }
}
