/*
 * Runs the incoming-server step of account setup. onCreate binds the layout's setup fragment to
 * this activity as its callback. The fragment asks showAccountCheck to verify settings and reports
 * progress through onStepComplete. Step 0 passes the updated SetupData on to the outgoing-server
 * screen, and step 4 opens the save fragment. The help button starts HelpActivity and records a
 * usage event.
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

public class AccountSetupIncoming extends AccountSetupActivity
        implements AccountServerBaseFragment.Callback {
    /**
     * The setup state travels under the same extra key that AccountSetupOutgoing.launch uses.
     */
    public static void launch(Activity parentActivity, SetupData setupData){
        Intent i = new Intent(parentActivity, AccountSetupIncoming.class);
        i.putExtra("com.android.email.setupdata", setupData);
        parentActivity.startActivity(i);
    }

    @Override
    protected View findHelpView() {
        // When MzUtility reports the international product this returns null; otherwise it looks
        // up the help view in the action bar's custom view.
        return MzUtility.isProductInternational() ? null : getSupportActionBar().getCustomView().findViewById(R.id.help);
    }

    @Override
    protected boolean handleViewClick(View view) {
        if(view.getId() == R.id.help) {
            UsageStatsManager.getInstance().submitUsageIfEnabled("Login_help", String.valueOf(1));
            Intent starter = new Intent(this, HelpActivity.class);
            startActivity(starter);
            return true;
        }
        return true;
    }

    @Override
    public void onStepComplete(int step, SetupData setupData) {
        // The data is stored before dispatching, so any step other than 0 or 4 only updates the
        // stored state.
        this.setupData = setupData;
        switch (step) {
            case 0:
                AccountSetupOutgoing.launch(this, setupData);
                break;
            case 4:
                AccountSaveFragment.showSaveFragment(this, false, setupData, step);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setupActivity(this);
        setContentView(R.layout.account_setup_incoming);
        setTitleRes(R.string.account_setup_incoming_title);
        
        // Configure the fragment
        AccountServerBaseFragment setupFragment = (AccountServerBaseFragment)
                getFragmentManager().findFragmentById(R.id.setup_fragment);
        // The fragment comes from the inflated layout, so setContentView must run first, and the
        // layout must hold an AccountServerBaseFragment at setup_fragment.
        setupFragment.setCallback(this);
        this.setupFragment = setupFragment;

        // Only on Android 11 and later, and only if the decor holds that parent, the split bar
        // stops fitting system windows.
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
        // This form of add takes no container id, so the check fragment gets no place in the
        // layout; the back stack entry lets Back remove it.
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
