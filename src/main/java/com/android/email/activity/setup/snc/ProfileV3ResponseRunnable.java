package com.android.email.activity.setup.snc;

import com.android.email.EmailLog;
import com.android.email.activity.setup.AccountSetupConstants;
import com.android.email.syncnconnect.utils.SncUserEndpoint;

import java.util.List;

/**
 * Handles the V3 profile response: shows the Exchange accounts screen, or falls back
 * to the provider grid when no user endpoint was received.
 */
class ProfileV3ResponseRunnable implements Runnable {

    List<SncUserEndpoint> list;

    AccountSetupWizard.ControllerResults controllerResults;
    @Override
    public void run(){

        // With no user endpoint, the S&C provider grid is shown and the wizard stays open.
        if((list == null) || (list.isEmpty())) {
             controllerResults.wizard.buildSncProviderInfo();
             controllerResults.wizard.setupGridView();
             return;
        }
        // Stored globally for the Exchange accounts screen. The wizard then finishes.
        AccountSetupConstants.SncUserEndpointList = list;

        EmailLog.d("AccountSetupWizard", "getProfileV3Response");
        AccountSetupSncExchangeAccounts.actionDisplayExchangeAccounts(controllerResults.wizard, controllerResults.wizard.mSetupFromAccountManager);
        controllerResults.wizard.finish();

    }
}
