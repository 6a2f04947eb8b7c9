/*
 * Unwraps the MDM request carried in the received intent's EXTRA_INTENT, reads its "PolicyName"
 * and "MDMName" extras, and routes the request to the MdmPolicyManager singleton. Depending on the
 * policy, it configures an email or Exchange account from the nested extras, handles an admin
 * removal, toggles the IMAP/POP3 allowance, or sets forwarding for one address. IntentService runs
 * onHandleIntent on its worker thread, one intent at a time, and an unrecognised policy name is
 * only logged.
 */
package com.huawei.emailmdm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

/**
 * MDM IntentService
 */
public class EmailMDMBroadcastService extends IntentService {
    public EmailMDMBroadcastService() {
        super(EmailMDMBroadcastService.class.getName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    protected void onHandleIntent(Intent intentReceive) {
        Intent intent = null;
        if (intentReceive != null) {
            // The policy data is not on the received intent itself but on an intent nested inside
            // it, so every later read uses this inner intent.
            intent = intentReceive.getParcelableExtra(Intent.EXTRA_INTENT);
        }

        // Empty defaults keep the log line readable when there is no inner intent. getStringExtra
        // can still return null for a missing key, and the constant-first equals checks below
        // tolerate that.
        String policyName = "";
        String mdmName = "";
        if (intent != null) {
            policyName = intent.getStringExtra("PolicyName");
            mdmName = intent.getStringExtra("MDMName");
        }
        LogUtils.i("HwEmailMDM->EmailMDMBroadcastService", "onHandleIntent->PolicyName: "
                + policyName + "MDMName: " + mdmName);

        // Any matching branch implies that the inner intent was non-null, because policyName stays
        // "" otherwise, so intent.getExtras() below cannot be reached on a null intent.
        if ("email_account_config".equals(policyName)) {
            Bundle bundle = intent.getExtras();
            EmailAccount mEmailAccount = new EmailAccount(bundle);
            MdmPolicyManager.getInstance().getEmailAccountPolicy().configEmailAccount(mEmailAccount);
        } else if ("exchange_account_config".equals(policyName)) {

            Bundle bundle = intent.getExtras();
            ExchangeAccount mExchangeAccount = new ExchangeAccount(bundle);
            MdmPolicyManager.getInstance().getEasAccountPolicy().configExchangeAccount(mExchangeAccount);
        } else if ("mdm_policy_removed".equals(policyName)) {
            MdmPolicyManager.getInstance().onActiveAdminRemoved(this, mdmName);

        } else if ("email-disable-imap-pop3".equals(policyName)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The boolean under "email_forward" means disallow here, so it is inverted: true
                // stores allow=false, and a missing key leaves IMAP/POP3 allowed.
                boolean disallowImappop3 = bundle.getBoolean("email_forward", false);
                LogUtils.i("HwEmailMDM->EmailMDMBroadcastService", "onHandleIntent->disallowImappop3: " + disallowImappop3);
                MdmPolicyManager.getInstance().setAllowPop3Imap(!disallowImappop3);
            }
        } else if ("email-disable-forwarding".equals(policyName)){
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String emailAddress = bundle.getString("email_address", "");
                // The forwarding flag arrives as a string. Boolean.parseBoolean is true only for
                // "true" in any case, so "1" or "yes" parse to false and forwarding stays allowed.
                String disableForwarding = bundle.getString("email_forward", "");
                // Both values are required; without them nothing is changed and the handler stops.
                if (TextUtils.isEmpty(emailAddress) || TextUtils.isEmpty(disableForwarding)) {
                    LogUtils.w("HwEmailMDM->EmailMDMBroadcastService", "MDM6->onHandleIntent->emailAddress or disableForwarding is null");
                    return;
                }
                LogUtils.i("HwEmailMDM->EmailMDMBroadcastService", "MDM6->onHandleIntent-> disableForwarding:" + disableForwarding);
                boolean disallowForward = Boolean.parseBoolean(disableForwarding);
                MdmPolicyManager.getInstance().setAllowForward(this, mdmName, emailAddress, !disallowForward);
            }
        }
    }

}
