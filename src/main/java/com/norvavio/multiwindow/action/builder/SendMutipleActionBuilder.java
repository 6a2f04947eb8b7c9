/*
 * Turns a multi-item share intent into compose directions. It reads EXTRA_STREAM as a list of
 * attachments and does not read EXTRA_SUBJECT. The builder records fromEmail and any EXTRA_TEXT
 * body. The chain then gets either a SplashFragment mainfragment node plus a MainFragment
 * directions node from buildMailDirections, or, without fromEmail, a single SplashFragment node
 * from buildSplashDirections.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;
import android.os.Bundle;

import com.android.email.R;
import com.norvavio.multiwindow.action.chain.ActionChain;
import com.norvavio.multiwindow.action.chain.DirectionsActionNode;
import com.norvavio.multiwindow.action.chain.HandlerHost;
import com.norvavio.multiwindow.action.chain.IDActionNavigateNode;
import com.norvavio.multiwindow.compose.ComposeDirectionsBuilder;
import com.norvavio.multiwindow.main.MainFragment;
import com.norvavio.multiwindow.main.SplashFragment;

public class SendMutipleActionBuilder  implements OnActionBuilder {

    @Override
    public void onBuild(Intent launchIntent, String action,
                        ActionChain chain) {

        ComposeDirectionsBuilder builder = ComposeDirectionsBuilder.compose();

        boolean fromEmail = launchIntent.getBooleanExtra("fromEmail", false);
        builder.setIsFromEmail(fromEmail);

        // getExtras() copies the bundle on every call, so it is read once.
        Bundle extras = launchIntent.getExtras();
        // A null bundle is not replaced with an empty one here, so each read of extras is guarded
        // by its own null check.
        if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
            // Multiple attachments
            builder.setAttachments(extras
                    .getParcelableArrayList(Intent.EXTRA_STREAM));
        }

        if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
            CharSequence cs = extras.getCharSequence(Intent.EXTRA_TEXT);
            // A text key mapped to null is skipped, which leaves the body unset.
            if (cs != null) {
                builder.setBody(cs.toString());
            }
        }
        // Both branches require an available account; only the fromEmail branch inserts a navigate
        // node before the directions node.
        if (fromEmail) {
            chain.setNeedAccountAvailable(true)
                    .append(
                            new IDActionNavigateNode(
                                    HandlerHost.HOST, SplashFragment.class)
                                    .setActionId(R.id.mainfragment)
                    ).append(
                    new DirectionsActionNode(
                            HandlerHost.HOST, MainFragment.class)
                            .setDirections(builder.buildMailDirections())
            );
        } else {
            chain.setNeedAccountAvailable(true)
                    .append(
                            new DirectionsActionNode(
                                    HandlerHost.HOST, SplashFragment.class)
                             .setDirections(builder.buildSplashDirections())

                    );
        }
    }
}
