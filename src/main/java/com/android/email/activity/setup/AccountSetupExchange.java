package com.android.email.activity.setup;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.activity.ActivityHelper;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.UsageStatsManager;

import flyme.support.v7.widget.ActionBarOverlayLayout;
import com.velberia.email.activity.setup.SetupData;

/**
 * Prompts the user for the information required to log into an exchange server.
 */
public class AccountSetupExchange extends AccountSetupActivity implements AccountServerBaseFragment.Callback {
    /** The check of the server settings that runs, which a certificate warning pauses and lets go on. */
    AccountCheckSettingsFragment checkerFragment;
    boolean autoDiscoveryStarted;

    public static void start(Activity activity, SetupData setupData) {
        Intent intent = new Intent(activity, AccountSetupExchange.class);
        intent.putExtra("com.android.email.setupdata", setupData);
        activity.startActivity(intent);
    }

    private void startAutoDiscovery() {
        // The flag is set before the isAutoDiscover check, so a recreated activity never retries,
        // even when autodiscovery was off or the credentials were missing.
        autoDiscoveryStarted = true;
        if (!setupData.isAllowAutodiscover()) {
            return;
        }

        HostAuth auth = setupData.getAccount().mHostAuthRecv;
        String username = auth.mLogin;
        String password = auth.mPassword;

        // The check runs only when both login and password are non-null; otherwise nothing is
        // started, but the flag stays true.
        if (username != null && password != null) {
            setupData.setCheckSettingsMode(4);
            showAccountCheck(setupFragment, setupData);
        }
    }


    @Override
    public void setTitle(String title) {
        // We manage our own title; ignore this
    }

    @Override
    public void onStepComplete(int result, SetupData setupData) {
        switch (result) {
            case 2:
                finish();
                break;
            case 0:
            case 4:
                // The result code is passed through unchanged to the save fragment.
                AccountSaveFragment.showSaveFragment(this, false, setupData, result);
                break;
            default:
                break;
        }
    }

    public void onAuthResult(int result, HostAuth hostAuth) {
        switch (result) {
            case 2:
                finish();
                break;
            case 0:
                // The fragment advances only when applyHostAuth accepts the returned host auth.
                if (((AccountSetupExchangeFragment) setupFragment).applyHostAuth(hostAuth)) {
                    setupFragment.onNext();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.applyTheme(this);
        setContentView(R.layout.account_setup_exchange);
        setTitleRes(R.string.account_setup_outgoing_title);

        FragmentManager fragmentManager = getFragmentManager();
        // The layout's fragment must be an AccountSetupExchangeFragment; onAuthResult relies on
        // the same cast.
        setupFragment = (AccountSetupExchangeFragment) fragmentManager.findFragmentById(R.id.setup_fragment);
        setupFragment.setCallback(this);

        autoDiscoveryStarted = false;
        // The key must match the one written in onSaveInstanceState, or autodiscovery would start
        // again after each rotation.
        if (savedInstanceState != null) {
            // Recover the state of the wizard. If we've already started the
            // autodiscover in a prior run, we don't want to repeat.
            autoDiscoveryStarted = savedInstanceState.getBoolean("AccountSetupExchange.StartedAutoDiscovery",
                    false);
        }

        if (!autoDiscoveryStarted) {
            startAutoDiscovery();
        }

        // The split-bar adjustment is applied only on API 30 and later, and only if the decor
        // layout exists.
        if (Build.VERSION.SDK_INT >= 30) {
            ActionBarOverlayLayout decorContentLayout = (ActionBarOverlayLayout) getWindow()
                    .getDecorView().findViewById(R.id.decor_content_parent);
            if (decorContentLayout != null) {
                decorContentLayout.setSplitBarFitSystemWindows(false);
            }
        }
    }

    @Override
    protected boolean handleViewClick(View view) {
        if (view.getId() == R.id.help) {
            UsageStatsManager.getInstance().submitUsageIfEnabled("Login_help", String.valueOf(1));
            startActivity(new Intent(this, HelpActivity.class));
        }
        // Returns true even when the view is not the help button.
        return true;
    }

    @Override
    protected View findHelpView() {
        // Returns null on international builds, so there is no help view there.
        if (MzUtility.isProductInternational()) {
            return null;
        } else {
            return getSupportActionBar().getCustomView().findViewById(R.id.help);
        }
    }

    @Override
    public void onBusyChanged(boolean isLoading) {
    }

    /**
     * Handle a show account check request. This embeds the account check fragment into the current activity.
     *
     * @param settingsFragment the settings fragment the check is made for.
     * @param setupData the current setup data
     */
    @Override
    public void showAccountCheck(AccountServerBaseFragment settingsFragment, SetupData setupData) {
        final AccountCheckSettingsFragment checkerFragment = AccountCheckSettingsFragment.newInstance(
                settingsFragment, setupData);
        this.checkerFragment = checkerFragment;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The checker is added with a tag and no container, so it has no view slot in this layout.
        transaction.add(checkerFragment, "AccountCheckSettings");
        // It is on the back stack, so Back pops the checker instead of leaving the activity.
        transaction.addToBackStack("back");
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Remember whether we've done the autodiscover. Rotations (et al) may invoke
        // this activity repeatedly.
        outState.putBoolean("AccountSetupExchange.StartedAutoDiscovery", autoDiscoveryStarted);
    }
}
