/*
 * Turns a single-item share intent into compose directions. The fromEmail flag, an EXTRA_STREAM
 * Uri, and the EXTRA_TEXT and EXTRA_SUBJECT text are copied into a ComposeDirectionsBuilder. With
 * fromEmail set, the chain gets a HOST mainfragment node on SplashFragment followed by a
 * MainFragment directions node from buildMailDirections. Without it, the chain gets one
 * SplashFragment directions node from buildSplashDirections.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.email.R;
import com.norvavio.multiwindow.action.chain.ActionChain;
import com.norvavio.multiwindow.action.chain.DirectionsActionNode;
import com.norvavio.multiwindow.action.chain.HandlerHost;
import com.norvavio.multiwindow.action.chain.IDActionNavigateNode;
import com.norvavio.multiwindow.compose.ComposeDirectionsBuilder;
import com.norvavio.multiwindow.main.MainFragment;
import com.norvavio.multiwindow.main.SplashFragment;

public class SendActionBuilder implements OnActionBuilder {

    @Override
    public void onBuild(Intent launchIntent, String action,
                        ActionChain chain) {

        ComposeDirectionsBuilder builder = ComposeDirectionsBuilder.compose();

        boolean fromEmail = launchIntent.getBooleanExtra("fromEmail", false);
        Bundle extras = launchIntent.getExtras();
        // A missing bundle is replaced with an empty one, so the containsKey checks below just
        // fail instead of dereferencing null.
        if (extras == null) {
            extras = new Bundle();
        }
        builder.setIsFromEmail(fromEmail);

        if (extras.containsKey(Intent.EXTRA_STREAM)) {
            // Single attachment
            builder.setAttachment((Uri) extras.getParcelable(Intent.EXTRA_STREAM));

        }

        if (extras.containsKey(Intent.EXTRA_TEXT)) {
            CharSequence cs = extras.getCharSequence(Intent.EXTRA_TEXT);
            // A key mapped to null is skipped, which leaves the builder's body unset.
            if (cs != null) {
                builder.setBody(cs.toString());
            }
        }

        if (extras.containsKey(Intent.EXTRA_SUBJECT)) {
            CharSequence cs = extras.getCharSequence(Intent.EXTRA_SUBJECT);
            if (cs != null) {
                builder.setSubject(cs.toString());
            }
        }

        // All setters run before this branch, so either directions call sees the same collected
        // fields.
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
