/*
 * Link text for an email address. It carries a mailto URL and draws in the link colour without an
 * underline. On click it opens a contact details screen, passing the address and the name as
 * arguments. One of two nav hosts is chosen by a feature check, and single-top launch keeps
 * repeated taps from stacking copies. Afterwards, a second check may navigate another nav host to
 * a welcome screen.
 */
package com.velberia.mail.browse;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.android.email.R;

import fragmentchecks.FragmentChecks;
import fragmentsupport.FragmentSupportUtils;
import navoptions.NavArgsFactory;

public class EmailAddressSpan extends URLSpan {
    private final String emailAddress;
    private final String contactName;

    /**
     * Both arguments must be non-null, since each is dereferenced. The mailto URL keeps the
     * address in its original case.
     */
    public EmailAddressSpan(String address, String name) {
        super("mailto:" + address);
        emailAddress = address.toLowerCase();
        contactName = name.trim();
    }

    private static Boolean isLoggedIn(final Activity activity) {
        return FragmentSupportUtils.isLoggedIn(activity);
    }
    @Override
    public void onClick(View widget) {
        // Clicks made during automated monkey testing do nothing.
        if (!ActivityManager.isUserAMonkey()) {
            Bundle args = new Bundle();
            args.putString("contactEmailAddress", emailAddress);
            args.putString("contactName", contactName);
            // If the context is a themed wrapper rather than an activity, its base context is
            // unwrapped. Otherwise the context is cast directly.
            Activity activity = !(widget.getContext() instanceof Activity)
                    && widget.getContext() instanceof ContextThemeWrapper
                    ? (Activity) ((ContextThemeWrapper) widget.getContext()).getBaseContext()
                    : (Activity) widget.getContext();
            NavController navigationController = null;
            NavOptions navArgs = null;
            if (FragmentChecks.useMiuixNavigation()) {
                navigationController = Navigation.findNavController(activity, R.id.miuix_navigation);
                navArgs = NavArgsFactory.miuixOptionsBuilder().setLaunchSingleTop(true).build();
            } else {
                navigationController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                navArgs = NavArgsFactory.defaultOptionsBuilder().setLaunchSingleTop(true).build();
            }
            navigationController.navigate(R.id.contactDetailsFragment, args, navArgs);
            if (FragmentChecks.evaluate(() -> isLoggedIn(activity))) {
                Navigation.findNavController(activity, R.id.miuix_content)
                        .navigate(R.id.welcomeFragment);
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(paint.linkColor);
        paint.setUnderlineText(false);
    }
}
