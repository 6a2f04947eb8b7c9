/*
 * Requires an available account and appends one HOST node on SplashFragment with the oauth_login
 * id, handing it the whole launch extras bundle.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;

import com.android.email.R;
import com.norvavio.multiwindow.action.chain.ActionChain;
import com.norvavio.multiwindow.action.chain.HandlerHost;
import com.norvavio.multiwindow.action.chain.IDActionNavigateNode;
import com.norvavio.multiwindow.main.SplashFragment;

public class OauthActionBuilder implements OnActionBuilder {
    @Override
    public void onBuild(Intent launchIntent, String action,
                        ActionChain chain) {
         // AccountSetupActionBuilder builds the same oauth_login node, but gives it four
         // account-derived keys instead of the raw extras.
         chain.setNeedAccountAvailable(true)
         .append(
                 new IDActionNavigateNode(
                         HandlerHost.HOST, SplashFragment.class)
                         .setActionId(R.id.oauth_login)
                         .setBundle(launchIntent.getExtras())
         );
    }
}
