package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The Huawei setup flow's account screen (unregistered: nothing of the program starts it), with the members its
 * callers use: the intent that opens it from the setup guide (the flow, the account type chosen, a preset address
 * suffix), and the flag the carrier's unencrypted-port warning sets. Written from its callers.
 */
public class AccountSetupFinal extends Activity {
    public static final String EXTRA_FLOW_MODE = "FLOW_MODE";
    public static final String EXTRA_ACCOUNT_TYPE = "FLOW_ACCOUNT_TYPE";
    public static final String EXTRA_EMAIL_SUFFIX = "EMAIL_SUFFIX";

    /** Set once the user was warned that a server's port is unencrypted. */
    private boolean mIsUnencryptedPort;

    public static Intent actionNewAccountByGuideIntent(Context context, int flowMode, String accountType,
            String emailSuffix) {
        Intent intent = new ForwardingIntent(context, AccountSetupFinal.class);
        intent.putExtra(EXTRA_FLOW_MODE, flowMode);
        intent.putExtra(EXTRA_ACCOUNT_TYPE, accountType);
        if (emailSuffix != null) {
            intent.putExtra(EXTRA_EMAIL_SUFFIX, emailSuffix);
        }
        return intent;
    }

    public void setIsUnencryptedPortFlag(boolean isUnencryptedPort) {
        mIsUnencryptedPort = isUnencryptedPort;
    }
}
