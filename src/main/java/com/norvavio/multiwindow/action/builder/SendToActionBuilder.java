/*
 * Handles a mailto launch. If the intent data is a mailto URI, the recipients, body and subject
 * are parsed from it, and the matching intent extra fills in any part that comes back empty. One
 * HOST directions node on SplashFragment is then appended from buildSplashDirections. If the data
 * is null or not a mailto URI, the chain is left untouched and the account flag is never set.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvavio.multiwindow.action.chain.ActionChain;
import com.norvavio.multiwindow.action.chain.DirectionsActionNode;
import com.norvavio.multiwindow.action.chain.HandlerHost;
import com.norvavio.multiwindow.compose.ComposeDirectionsBuilder;
import com.norvavio.multiwindow.main.SplashFragment;

public class SendToActionBuilder implements OnActionBuilder {


    @Override
    public void onBuild(Intent launchIntent, String action, ActionChain chain) {
        Uri mDataUri = launchIntent.getData();
        if (mDataUri != null) {
            String uristr = mDataUri.toString();
            if (MailTo.isMailTo(uristr)) {
                Bundle extras = launchIntent.getExtras();

                MailTo mailTo = MailTo.parse(uristr);
                ComposeDirectionsBuilder builder = ComposeDirectionsBuilder.compose();

                // parseBody and parseSubject always write to the builder, but parseTo skips
                // writing when EXTRA_EMAIL is present but holds no array.
                parseTo(mailTo.getTo(), builder, extras);
                parseBody(mailTo.getBody(), builder, extras);
                parseSubject(mailTo.getSubject(), builder, extras);

                chain.setNeedAccountAvailable(true)
                .append(
                        new DirectionsActionNode(
                                HandlerHost.HOST, SplashFragment.class)
                         .setDirections(builder.buildSplashDirections())

                );
            }
        }
    }

    /**
     * Keeps the mailto recipients unless they are empty, in which case the EXTRA_EMAIL array is
     * joined with commas. For example, "a@x" and "b@y" build "a@x,b@y,", and the trailing comma is
     * then dropped to give "a@x,b@y". An empty array gives an empty string.
     */
    private void parseTo(String mailTo, ComposeDirectionsBuilder builder, Bundle extras) {
        if (TextUtils.isEmpty(mailTo) && extras != null
                && extras.containsKey(Intent.EXTRA_EMAIL)) {
            String[] address = extras.getStringArray(Intent.EXTRA_EMAIL);
            if (address == null) {
                // Returning here leaves the recipient unset rather than setting the empty mailto
                // value.
                return;
            }
            StringBuilder address_string = new StringBuilder();
            for (String add : address) {
                address_string.append(add).append(",");
            }
            if (address_string.length() > 1) {
                address_string.deleteCharAt(address_string.length() - 1);
            }
            mailTo = address_string.toString();
        }
        builder.setTo(mailTo);
    }

    /**
     * Falls back to EXTRA_TEXT only when the mailto body is null or empty; a null extra keeps the
     * original, possibly null, body.
     */
    private void parseBody(String mailBody, ComposeDirectionsBuilder builder, Bundle extras) {
        if (TextUtils.isEmpty(mailBody) && extras != null
                && extras.containsKey(Intent.EXTRA_TEXT)) {
            CharSequence cs = extras.getCharSequence(Intent.EXTRA_TEXT);
            if (cs != null) {
                mailBody = cs.toString();
            }
        }
        builder.setBody(mailBody);
    }

    /**
     * Applies the same fallback rule as parseBody, taking the subject from EXTRA_SUBJECT.
     */
    private void parseSubject(String subject, ComposeDirectionsBuilder builder, Bundle extras) {
        if (TextUtils.isEmpty(subject) && extras != null
                && extras.containsKey(Intent.EXTRA_SUBJECT)) {
            CharSequence cs = extras.getCharSequence(Intent.EXTRA_SUBJECT);
            if (cs != null) {
                subject = cs.toString();
            }
        }
        builder.setSubject(subject);
    }
}
