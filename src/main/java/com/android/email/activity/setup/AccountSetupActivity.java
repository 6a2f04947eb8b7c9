package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.email.EmailUseful;
import com.android.email.R;
import com.android.emailcommon.utility.IntentUtilities;
import com.velberia.email.activity.setup.SetupData;

/**
 * The base of the Meizu account setup screens (the address screen and the incoming, outgoing and Exchange server
 * screens): the setup state that they hand on to each other (the SetupData extra "com.android.email.setupdata",
 * kept over a recreated screen), the server settings fragment that a screen shows, its title, and the help button
 * and done buttons of its action bar. Written from its callers.
 */
public abstract class AccountSetupActivity extends EmailUseful.ParentNormalActivity {
    static final String EXTRA_SETUP_DATA = "com.android.email.setupdata";

    /**
     * A new account's setup from its start (AccountSetupBasics, flow mode 0); a share that waited for the account
     * goes along, for the setup to carry on with once it is done.
     */
    public static void actionNewAccount(Activity fromActivity, boolean fromSystem, Intent pendingShareIntent) {
        Intent i = new Intent(fromActivity, AccountSetupBasics.class);
        i.putExtra("FLOW_MODE", 0);
        i.putExtra(IntentUtilities.EXTRA_PENDING_SHARE_INTENT, pendingShareIntent);
        fromActivity.startActivity(i);
    }

    protected SetupData setupData;
    protected AccountServerBaseFragment setupFragment;

    /** A new account from the start, as the Amazon settings list's add-account row asks for one. */
    public static void actionNewAccount(android.app.Activity fromActivity, boolean fromSystem) {
        AccountSetupBasics.actionNewAccount(fromActivity, fromSystem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (state != null) {
            state.setClassLoader(SetupData.class.getClassLoader());
            setupData = state.getParcelable(EXTRA_SETUP_DATA);
        }
        if (setupData == null) {
            // A screen handed no setup carries on the one the Amazon screens keep: the static setup's account.
            setupData = new SetupData(0, com.android.email.activity.setup.SetupData.getAccount());
        }
        // The action bar shows the help and done buttons that the screens look up in its custom view.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.account_setup_action_bar);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View helpView = findHelpView();
        if (helpView != null) {
            helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleViewClick(view);
                }
            });
        }
        View doneView = getDoneView();
        if (doneView != null) {
            doneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onActionClicked(view);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_SETUP_DATA, setupData);
    }

    /** The help button of the screen's action bar, or null when the screen shows none. */
    protected View findHelpView() {
        return null;
    }

    /** The done (next) button of the screen's action bar, or null when the screen shows none. */
    protected View getDoneView() {
        return null;
    }

    /** A tap on the help button; true when the screen handled it. */
    protected boolean handleViewClick(View view) {
        return onActionClicked(view);
    }

    /** A tap on an action of the screen's action bar; true when the screen handled it. */
    protected boolean onActionClicked(View view) {
        return false;
    }

    /** The setup's servers are checked: on to the screen that saves the account, with the setup's extras. */
    protected void checkSettingsComplete(Bundle extras) {
        AccountSetupSave.actionSave(this, extras);
    }

    /** Shows the title given by its resource in the action bar. */
    public void setTitleRes(int resId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resId);
        } else {
            super.setTitle(resId);
        }
    }
}
