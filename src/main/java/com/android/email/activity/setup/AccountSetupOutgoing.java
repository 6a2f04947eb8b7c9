/*
 * Runs the outgoing-server step of account setup, which AccountSetupIncoming starts with the
 * SetupData gathered so far. onCreate binds the layout's AccountSetupOutgoingFragment to this
 * activity as its callback. That fragment asks for settings checks through showAccountCheck and
 * reports progress through onStepComplete. Unlike the incoming screen, step 0 and step 4 both end
 * in the save fragment rather than opening another screen.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.activity.ActivityHelper;
import com.android.emailcommon.utility.UsageStatsManager;

import flyme.support.v7.widget.ActionBarOverlayLayout;
import com.velberia.email.activity.setup.SetupData;

public class AccountSetupOutgoing extends AccountSetupActivity
        implements AccountServerBaseFragment.Callback {
    public static void launch(Activity parentActivity, SetupData setupData){
        Intent i = new Intent(parentActivity, AccountSetupOutgoing.class);
        i.putExtra("com.android.email.setupdata", setupData);
        parentActivity.startActivity(i);
    }

    @Override
    protected View findHelpView() {
        return MzUtility.isProductInternational() ? null : getSupportActionBar().getCustomView().findViewById(R.id.help);
    }

    @Override
    protected boolean handleViewClick(View view) {
        if(view.getId() == R.id.help){
            UsageStatsManager.getInstance().submitUsageIfEnabled("Login_help", String.valueOf(1));
            Intent starter = new Intent(this, HelpActivity.class);
            startActivity(starter);
            return true;
        }
        return true;
    }

    @Override
    public void onStepComplete(int checkPoint, SetupData setupData) {
        // The data is stored first, so showSaveFragment below reads the same state; any other step
        // value only updates it.
        this.setupData = setupData;
        switch (checkPoint) {
            case 0:
            // Steps 0 and 4 share one branch, and the step value goes to showSaveFragment
            // unchanged.
            case 4:
                AccountSaveFragment.showSaveFragment(this, false, this.setupData, checkPoint);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setupActivity(this);
        setContentView(R.layout.account_setup_outgoing);
        setTitleRes(R.string.account_setup_outgoing_title);
        
        // Configure the fragment
        AccountSetupOutgoingFragment setupFragment = (AccountSetupOutgoingFragment)
                getFragmentManager().findFragmentById(R.id.setup_fragment);
        setupFragment.setCallback(this);
        this.setupFragment = setupFragment;

        // This is the same Android 11 and later adjustment as on the incoming screen, and it is
        // skipped when the decor has no such parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ActionBarOverlayLayout mDecorContentParent = (ActionBarOverlayLayout) getWindow().getDecorView()
                    .findViewById(R.id.decor_content_parent);
            if (mDecorContentParent != null) {
                mDecorContentParent.setSplitBarFitSystemWindows(false);
            }
        }
    }

    @Override
    public void showAccountCheck(AccountServerBaseFragment caller, SetupData setupData) {
        AccountCheckSettingsFragment accountCheckSettingsFragment =
                AccountCheckSettingsFragment.newInstance(caller, setupData);
        FragmentTransaction transaction =  getFragmentManager().beginTransaction();
        // The tag "AccountCheckSettings" names the check fragment, which has no view container,
        // and the back stack entry lets Back remove it.
        transaction.add(accountCheckSettingsFragment, "AccountCheckSettings");
        transaction.addToBackStack("back");
        transaction.commit();
    }

    @Override
    public void setTitle(String title) {
        // Ignore - we direct set this via setTitleRes()
    }

    @Override
    public void onBusyChanged(boolean isBusy) {
    }
}
