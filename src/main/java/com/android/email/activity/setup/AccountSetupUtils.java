package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.email.service.ServiceController;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

public class AccountSetupUtils {
    public static void startServiceController(final Activity activity) {
        final Intent i = new Intent(activity, ServiceController.class);
        i.setAction("com.android.email.ADD_ACCOUNT");
        activity.startService(new Intent(i));
    }

    /**
     * Sets the password on the send and receive HostAuth of the given account, keeping their
     * logins. The account is not saved.
     * @param context the context to use when calling out to lower layers
     * @param account the account to modify
     * @param password the new password
     */
    public static void setHostAuthPassword(final Context context, final Account account,
            final String password) {
        // Both records are created if absent. Each one keeps its own login and gets the same
        // password. Nothing is written to the provider here.
        final HostAuth sendAuth = account.getOrCreateHostAuthSend(context);
        sendAuth.setLogin(sendAuth.mLogin, password);
        final HostAuth recvAuth = account.getOrCreateHostAuthRecv(context);
        recvAuth.setLogin(recvAuth.mLogin, password);
    }
}
