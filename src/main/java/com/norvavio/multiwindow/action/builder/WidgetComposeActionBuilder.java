/*
 * Rebuilds a compose request from the launch extras: ComposeFragmentArgs reads a
 * ComposeMessageInfo from the bundle. The chain requires an available account and gets a LEFT
 * mainfragment node on SplashFragment, followed by a HOST MainFragment node whose directions come
 * from MainFragmentDirections.launchCompose with that info.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;

import com.android.email.R;
import com.norvavio.multiwindow.action.chain.ActionChain;
import com.norvavio.multiwindow.action.chain.DirectionsActionNode;
import com.norvavio.multiwindow.action.chain.HandlerHost;
import com.norvavio.multiwindow.action.chain.IDActionNavigateNode;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;
import com.norvavio.multiwindow.compose.ComposeFragmentArgs;
import com.norvavio.multiwindow.main.MainFragment;
import com.norvavio.multiwindow.main.MainFragmentDirections;
import com.norvavio.multiwindow.main.SplashFragment;

public class WidgetComposeActionBuilder implements OnActionBuilder {
    @Override
    public void onBuild(Intent launchIntent, String action,
                        ActionChain chain) {
        // The compose info is read before any node is built, and that same object is then passed
        // to launchCompose.
        ComposeMessageInfo composeInfo = ComposeFragmentArgs.fromBundle(launchIntent.getExtras()).getComposeInfo();
        chain.setNeedAccountAvailable(true)
        .append(
                new IDActionNavigateNode(
                        HandlerHost.LEFT, SplashFragment.class)
                        .setActionId(R.id.mainfragment)
        ).append(
                new DirectionsActionNode(
                        HandlerHost.HOST, MainFragment.class)
                .setDirections(MainFragmentDirections.launchCompose(composeInfo))
        );
    }
}
