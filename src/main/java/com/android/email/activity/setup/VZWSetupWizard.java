package com.android.email.activity.setup;

import android.os.Bundle;

public class VZWSetupWizard  extends AccountSetupActivity {

    /**
     * Forwards the launching intent to AccountSetupWizard and closes this screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // The launching intent is reused so its extras reach AccountSetupWizard. The action is
       // cleared before forwarding.
       getIntent().setClass(this, AccountSetupWizard.class);
       getIntent().setAction(null);
       startActivity(getIntent());
       finish();
    }

}
