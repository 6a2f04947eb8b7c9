/*
 * Hosts the MDM account setup screens: a base fragment tagged "basefragment" in the frame
 * baseframemdm, and a password fragment found by the tag "passwordfragment". Work is handed to a
 * shared AccountSettingPresenter, which receives this activity on creation and handles re-login,
 * the return to the conversation list, and the login-status reset on destroy. Back and up are
 * blocked while the presenter reports an account logging in; otherwise they close a visible
 * password fragment or finish setup. A new intent carrying "from_notification" closes the password
 * fragment and adds the base fragment if it is missing.
 */
package com.huawei.emailmdm;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.BaseActionbarActivity;
import com.huawei.emailcommon.utility.HwUtils;

public class MdmAccountSettingActivity extends BaseActionbarActivity {
    private static String TAG = "HwEmailMDM->MdmAccountSettingActivity ->";

    private AccountSettingPresenter mAccountSettingPresenter;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.w(TAG, "; onCreate");
        super.onCreate(savedInstanceState);
        mContext = this;
        // The presenter is looked up with the application context, and this activity is then
        // registered with it.
        mAccountSettingPresenter = AccountSettingPresenter.getInstance(mContext
                .getApplicationContext());
        mAccountSettingPresenter.setActivity(this);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_base_setting);
        final MdmAccountSettingBaseFragment fm = new MdmAccountSettingBaseFragment();
        // The base fragment is added only when none is found under its tag or the one found is not
        // added, so a fragment the manager has restored is not added twice.
        Fragment baseFragment = getFragmentManager().findFragmentByTag("basefragment");
        if (baseFragment == null) {
            addFragment(fm, "basefragment");
        } else if (!baseFragment.isAdded()) {
            addFragment(fm, "basefragment");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Up is routed through onBackPressed so it passes the same login check; the superclass
        // handler still runs afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public AccountSettingPresenter getAccountSettingPresenter() {
        return mAccountSettingPresenter;
    }

    @Override
    public void onBackPressed() {
        LogUtils.w(TAG, "; onBackPressed ");
        if (mAccountSettingPresenter.hasAccountLogining()) {
            LogUtils.w(TAG, ";onBackPressed hasAccountLogining,return");
            HwUtils.showToastShort(this,
                    R.string.back_key_alert_msg);
            return;
        }

        Fragment targetFragment = getFragmentManager().findFragmentByTag("passwordfragment");
        // Only a visible password fragment is removed. In every other case back finishes setup
        // through the presenter instead of popping the back stack.
        if (null != targetFragment && targetFragment.isVisible()) {
            removePasswordFrag("passwordfragment");
        }
        else {
            finishConfigAccount();
        }
    }

    private void finishConfigAccount() {
        LogUtils.w(TAG, "; finishConfigAccount");
        mAccountSettingPresenter.backToConversationList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.w(TAG, " onDestroy");
        // The presenter's login status is reset whenever this activity is destroyed.
        mAccountSettingPresenter.resetLoginStatus();
    }

    public void addFragment(final Fragment fragment, final String fragmentTag) {
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.baseframemdm, fragment, fragmentTag);
        // Every added fragment goes onto the back stack without a name.
        transaction.addToBackStack(null);
        transaction.commit();
        LogUtils.w(TAG, ";addFragment tag =" + fragmentTag);
    }

    public void removePasswordFrag(final String tag) {
        LogUtils.i(TAG, " removePasswordFrag =" + tag);
        final FragmentManager fm = getFragmentManager();
        final Fragment f = fm.findFragmentByTag(tag);
        final FragmentTransaction passwordChangeTransaction = fm.beginTransaction();
        // Removal does not add to the back stack, so it cannot be undone by a back-stack pop.
        passwordChangeTransaction.remove(f);
        passwordChangeTransaction.commit();
    }

    public void reLogin(String address, String username, String password, int position) {
        LogUtils.w(TAG, ";reLogin ");
        mAccountSettingPresenter.reLogin(address, username, password, position);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // Only intents with "from_notification" set to true change the fragments; any other new
        // intent is ignored.
        boolean mdmStart = intent.getBooleanExtra("from_notification", false);
        if (mdmStart) {
            final Fragment targetFragment = getFragmentManager().findFragmentByTag("passwordfragment");
            // close the password fragment before showing the base fragment
            if (null != targetFragment && targetFragment.isVisible()) {
                removePasswordFrag("passwordfragment");
            }
            final MdmAccountSettingBaseFragment fm = new MdmAccountSettingBaseFragment();
            Fragment baseFragment = getFragmentManager().findFragmentByTag("basefragment");
            if (baseFragment == null) {
                addFragment(fm, "basefragment");
            } else if (!baseFragment.isAdded()) {
                addFragment(fm, "basefragment");
            }
        }
    }
}
