/*
 * Turns a finished sign-in attempt into a configuration upload through AutoSendAccountConfig. Both
 * loginCorrectPush overloads and loginErrorCorrectPush funnel into correctPush, which takes the
 * hosts from the SetupData's account, derives the domain from the account string, and sends only
 * when a domain was found. getProtocol and setRediectAddress are small helpers for the account's
 * receiving host.
 */
package com.velberia.email.activity.setup;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.velberia.log.utils.LogUtils;

import java.util.ArrayList;

public class DomainCfgHelper {

    /**
     * Success path: no LoginError, so the upload goes to the push URL.
     */
    public static void loginCorrectPush(SetupData setupData, Context context, String account, long validateTime,
            String providerId, int verified){
        correctPush(setupData, context, account,  validateTime,  providerId,  verified,null);
    }

    /**
     * Reports the configuration that a provider's web sign-in logged in with: no check time and no provider entry
     * ("0"), verified.
     */
    public static void loginCorrectPush(SetupData setupData, Context context, String account) {
        loginCorrectPush(setupData, context, account, 0, "0", 1);
    }

    /**
     * Each failed setup is uploaded on its own with verified 0 and its own LoginError; an empty
     * list sends nothing.
     */
    public static void loginErrorCorrectPush(ArrayList<AccountSettingCheckTask.FailSetup> errors, Context context, String account, long validateTime,
            String providerId){
        for(AccountSettingCheckTask.FailSetup error : errors){
            AutoSendAccountConfig.LoginError loginError = error.loginError;
            SetupData setupData = error.setupData;
            correctPush(setupData, context, account,  validateTime,  providerId,0,loginError);
        }
    }

    private static void correctPush(SetupData setupData, Context context, String account,
            long validateTime, String providerId, int verified,AutoSendAccountConfig.LoginError loginError){
        AutoSendAccountConfig sender = AutoSendAccountConfig.getInstance(context);
        HostAuth recvAuth = setupData.getAccount().mHostAuthRecv;

        HostAuth sendAuth = setupData.getAccount().mHostAuthSend;
        // The receiving host stands in for the sending host when the latter has mConfigId 0 or an
        // empty protocol.
        if (sendAuth.mConfigId != 0 && !TextUtils.isEmpty(sendAuth.mProtocol)) {
        } else {
            sendAuth = recvAuth;
        }

        String domain = "";
        if (account.contains("@") && account.split("@").length > 1) {
            domain = account.split("@")[1];
        } else if (account.contains("\\")) {
            domain = account.split("\\\\")[0];
        }

        if (!TextUtils.isEmpty(domain)) {
            LogUtils.d("DomainCfgHelper","start upload login config.");
            sender.sendBackCorrectConfig(domain, recvAuth, sendAuth, validateTime,  providerId,   verified,  loginError);
        }
    }

    /**
     * Any exception along the chain, such as a missing account or host, gives "imap", but a null
     * protocol itself is returned as null.
     */
    public static String getProtocol( SetupData setupData){
        try {
            String protocol = setupData.getAccount().mHostAuthRecv.mProtocol;
            return protocol;
        } catch (Exception e) {

        }
        return "imap";
    }

    /**
     * The receiving address and port change only when the bundle holds a redirect address and a
     * positive port; a null bundle or host throws into the catch and leaves the account as it was.
     */
    public static void setRediectAddress(Bundle bundle,Account account){
        try {
            String redirectAddress = bundle.getString("validate_redirect_address", null);
            int redirectPort = bundle.getInt("validate_redirect_address_port", -1);
            if (redirectAddress != null && redirectPort > 0) {
                account.mHostAuthRecv.mAddress = redirectAddress;
                account.mHostAuthRecv.mPort = redirectPort;
            }
        } catch (Exception e2) {
        }
    }

}
