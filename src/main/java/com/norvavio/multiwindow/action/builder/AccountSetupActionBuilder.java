/*
 * Picks one of two routes from the launch intent's SetupData extra. If that extra holds an account
 * whose type passes isGmailMailType or isMicrosofMailType, one HOST node on SplashFragment with
 * the oauth_login id gets a bundle built from that account. Otherwise a LEFT settings node and a
 * RIGHT account_server_setting node on MainFragment are appended. Both routes require an available
 * account.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.velberia.email.activity.setup.SetupData;
import com.norvavio.multiwindow.action.chain.ActionChain;
import com.norvavio.multiwindow.action.chain.HandlerHost;
import com.norvavio.multiwindow.action.chain.IDActionNavigateNode;
import com.norvavio.multiwindow.main.MainFragment;
import com.norvavio.multiwindow.main.SplashFragment;

public class AccountSetupActionBuilder implements OnActionBuilder {
    @Override
    public void onBuild(Intent launchIntent, String action,
                        ActionChain chain) {
        // The flag is set once before the branch, so it applies to whichever route follows.
        ActionChain accountChain = chain.setNeedAccountAvailable(true);
        SetupData setupData = launchIntent.getParcelableExtra("com.android.email.setupdata");
        if (setupData != null) {
            Account account = setupData.getAccount();
            if (account != null && (Account.isGmailMailType(account.mType) || Account.isMicrosofMailType(account.mType))) {
                Intent intent = new Intent();
                intent.putExtra("email_address", account.mEmailAddress);
                intent.putExtra("provider", Account.isGmailMailType(account.mType) ? "Gmail": "OutLook");
                intent.putExtra("from_add_account", false);
                // A type of 0 is sent as loginType 6, and any other type passes through unchanged:
                // mType 0 gives 6, mType 3 gives 3.
                intent.putExtra("loginType", account.mType == 0 ? 6 : account.mType);
                 accountChain.append(
                         new IDActionNavigateNode(HandlerHost.HOST, SplashFragment.class)
                                 .setActionId(R.id.oauth_login)
                                 .setBundle(intent.getExtras())
                 );
                // Returning here stops the settings nodes below from also being appended after the
                // oauth node.
                return;
            }
        }
        accountChain.append(
                new IDActionNavigateNode(
                        HandlerHost.LEFT, MainFragment.class)
                        .setActionId(R.id.settingWrapperFragment)
        ).append(
                new IDActionNavigateNode(
                        HandlerHost.RIGHT, MainFragment.class)
                        .setActionId(R.id.account_server_setting)
                        .setBundle(launchIntent.getExtras())
        );
    }
}
