/*
 * Broadcast receiver that, on each broadcast it receives, asks the Controller to send the queued
 * outgoing mail of every listed account, but only while the mobile network is connected.
 */
package com.android.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.email.provider.EASPolicyController;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.LogHelper;

import java.util.List;

public class MessagingSendAfterNetCheck extends BroadcastReceiver {

    /**
     * Fetched again from Controller.getInstance on every broadcast, so it holds the instance used
     * by the most recent onReceive.
     */
    private Controller mController;

    protected Context mContext;

    /**
     * Sends the pending messages of every account while the mobile network is connected.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            mContext = context;

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Only the mobile network type is checked, so a connection over another network type
            // never triggers sending.
            NetworkInfo mobInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            List<Account> mAccountes = Account.getAccountes(context,
                    EASPolicyController.getInstance().getAccountPolicyItemAllowPOPIMAP());

            mController = Controller.getInstance(mContext);

            for (int i = 0; i < mAccountes.size(); i++) {
                // Accounts whose id is -1 are skipped, and the mobile connection state is read
                // again for each remaining account.
                if (-1 != mAccountes.get(i).mId) {
                    if (mobInfo.isConnected()) {
                        mController.sendPendingMessages(mAccountes.get(i).mId, false);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null network info, is logged here, so the receiver never
            // throws back to the system.
            LogHelper.e("Email", "MessagingSendAfterNetCheck", e);
        }

    }
}
