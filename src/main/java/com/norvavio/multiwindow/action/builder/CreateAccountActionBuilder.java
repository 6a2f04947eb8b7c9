/*
 * Appends a single HOST node on SplashFragment with the accountAdd id, passing it the launch
 * extras.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;

import com.android.email.R;
import com.norvavio.multiwindow.action.chain.ActionChain;
import com.norvavio.multiwindow.action.chain.HandlerHost;
import com.norvavio.multiwindow.action.chain.IDActionNavigateNode;
import com.norvavio.multiwindow.main.SplashFragment;

public class CreateAccountActionBuilder implements OnActionBuilder {
    @Override
    public void onBuild(Intent launchIntent, String action,
                        ActionChain chain) {
         // Of all the builders here, this one alone passes false to setNeedAccountAvailable.
         chain.setNeedAccountAvailable(false)
         .append(
                 new IDActionNavigateNode(
                         HandlerHost.HOST, SplashFragment.class)
                         .setActionId(R.id.accountAdd)
                         .setBundle(launchIntent.getExtras())
         );
    }
}
