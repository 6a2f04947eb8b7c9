/*
 * Hosts the Exchange out-of-office settings screens for one account. The account arrives as the
 * parcelable "account" extra built by getIntentForOutOfOffice and is stored in mSetupData, which
 * fragments reach through getSetupData. mOofSettings is public state shared with the fragments,
 * which read and write it directly. It is saved and restored under "oof_settings" when the
 * activity is recreated. showEditMessageFragment swaps the main settings fragment for the two-tab
 * message editor on the back stack. When the main fragment calls onComplete, the activity
 * finishes.
 */
package com.android.email.activity.eas;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.activity.setup.AccountSetupActivity;
import com.android.emailcommon.eas.ExchangeContent;
import com.android.emailcommon.provider.Account;
import com.android.mail.utils.NotchAdapterUtils;
import com.huawei.emailcommon.utility.HwUtils;

/**
 * Activity hosting the Exchange out-of-office settings fragments.
 */
public class AccountSettingOutOfOfficeActivity extends AccountSetupActivity
        implements com.android.email.activity.setup.SetupDataFragment.SetupDataContainer {
    /** The account whose settings are shown, as its fragments read it. */
    private final com.android.email.activity.setup.SetupDataFragment mSetupData =
            new com.android.email.activity.setup.SetupDataFragment();

    @Override
    public com.android.email.activity.setup.SetupDataFragment getSetupData() {
        return mSetupData;
    }

    /**
     * A single callback instance is given to each main settings fragment as it attaches, including
     * fragments that the framework restores after recreation.
     */
    private final AccountSettingOutOfOfficeFragmentCallback mAccountSettingOutOfOfficeFragmentCallback
            = new AccountSettingOutOfOfficeFragmentCallback();
    /**
     * Null until set, either by a fragment or from saved state. The is* helpers below return false
     * while it is null.
     */
    public ExchangeContent.OofSettings mOofSettings;
    private View mSettingsContainer;

    /**
     * Returns intent to start this Activity
     * @param context context
     * @param account account whose out-of-office settings are shown
     */
    public static Intent getIntentForOutOfOffice(Context context, Account account) {
        Intent i = new Intent(context, AccountSettingOutOfOfficeActivity.class);
        i.putExtra("account", account);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettingsContainer = findViewById(R.id.settings_fragment_container);
        NotchAdapterUtils.initNotchScreenListener(this, mSettingsContainer);
        mSetupData.setFlowMode(3);
        // On a fresh start a null or unparcelable account finishes the activity before any
        // fragment is added, so the settings fragment never runs without an account.
        if (savedInstanceState == null) {
            try {
                final Account account = (Account)getIntent().getParcelableExtra("account");
                if (account == null) {
                    finish();
                    return;
                }
                mSetupData.setAccount(account);
            } catch (BadParcelableException e) {
                LogUtils.e("AccountSettingOutOfOfficeActivity", "onCreate->getParcelableExtra, BadParcelableException "
                        + e.toString());
                finish();
                return;
            }

            // Uses replace rather than add, so the container holds only this fragment.
            final Fragment f = new AccountSettingOutOfOfficeFragment();
            getFragmentManager().beginTransaction().replace(R.id.settings_fragment_container, f).commit();
            //add for hide input method
            HwUtils.hideSoftInput(this,mSettingsContainer);
        } else {
            // On recreation the account is read again from the unchanged intent, because it is not
            // in the saved state. The framework restores the fragments, so no new fragment is
            // added here.
            mSetupData.setAccount((Account) getIntent().getParcelableExtra("account"));
            mOofSettings = savedInstanceState.getParcelable("oof_settings");
        }
        initActionBar();
    }

    /**
     * Set activity's title.
     * @param activity activity whose title is set
     * @param titleResId title string resource, ignored if -1
     */
    public static void setSettingsActivityTitle(final Activity activity, final int titleResId) {
        // -1 means "no title", so callers can pass it to leave the current title unchanged.
        if (activity != null && -1 != titleResId) {
            activity.setTitle(titleResId);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // When a Fragment is attached, we register ourselves as the appropriate callback.
        if (fragment instanceof AccountSettingOutOfOfficeFragment) {
            final AccountSettingOutOfOfficeFragment f = (AccountSettingOutOfOfficeFragment) fragment;
            f.setCallback(mAccountSettingOutOfOfficeFragmentCallback);
        }
    }

    /**
     * Putting this on the back stack makes Back return to the main settings fragment instead of
     * finishing the activity.
     */
    public void showEditMessageFragment() {
        final Fragment f = new AccountSettingOutOfOfficeEditMessageFragment();
        getFragmentManager().beginTransaction().replace(R.id.settings_fragment_container,
                f).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mOofSettings may be null here; the restoring getParcelable then returns null too.
        outState.putParcelable("oof_settings", mOofSettings);
    }

    private class AccountSettingOutOfOfficeFragmentCallback implements AccountSettingOutOfOfficeFragment.Callback {
        @Override
        public void onComplete(final int result) {
            // The result code is ignored; any completion simply closes the activity.
            AccountSettingOutOfOfficeActivity.this.finish();
        }
    }

    public void hideInputMethod(View view) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * True only when settings are loaded and mExternalEnabled equals 1; any other value, or null
     * settings, gives false.
     */
    public boolean isExternalKnownEnable() {
        return this.mOofSettings != null && this.mOofSettings.mExternalEnabled == 1;
    }

    public boolean isExternalUnknownEnable() {
        return this.mOofSettings != null && this.mOofSettings.mExternalUnknownEnabled == 1;
    }

    /**
     * True only when settings are loaded and mOofState equals 2.
     */
    public boolean isTimeBased() {
        return this.mOofSettings != null && this.mOofSettings.mOofState == 2;
    }

    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        // Because the mask equals the flag, only the home-as-up bit is turned on and the other
        // display options are left as they are.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (handleCommand(item.getItemId())) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only the home item is handled, by acting as Back. Returning false for any other id lets the
     * superclass handle it.
     */
    private boolean handleCommand(int actionId) {
        switch (actionId) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return false;
        }
    }
}
