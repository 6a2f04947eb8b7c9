/*
 * Builds NavOptions for Jetpack Navigation. A base builder sets every transition animation to -1,
 * and variants swap in the platform's left or right animations or add pop-up-to or single-top
 * behaviour. Each getter returns a fresh builder, so callers can chain more settings before
 * build(). The back-stack formatter joins the simple class names of destinations with arrows and
 * hands the text to the log helpers.
 */
package com.norvavio.multiwindow.utils;

import android.os.Bundle;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.DialogFragmentNavigator;
import androidx.navigation.fragment.FragmentNavigator;

import com.android.email.R;
import com.velberia.email.EmailApplication;
import com.norvavio.multiwindow.action.platform.Anim;

import java.util.Deque;
import java.util.StringJoiner;

public class NavigationUtils {
    public static NavOptions.Builder getNavOptions() {
        // -1 is the value NavOptions uses for no animation resource, so navigating with this base
        // shows no transition.
        return new NavOptions.Builder()
                .setEnterAnim(-1)
                .setExitAnim(-1)
                .setPopEnterAnim(-1)
                .setPopExitAnim(-1);
    }

    public static NavOptions.Builder getLeftNavOptions() {
        // Animations come from the application's platform object, and all four base values are
        // overridden.
        Anim left = EmailApplication.getInstance().getPlatform().getAnim().getLeftAnim();
        return getNavOptions()
                .setEnterAnim(left.getEnterAnim())
                .setExitAnim(left.getExitAnim())
                .setPopEnterAnim(left.getPopEnterAnim())
                .setPopExitAnim(left.getPopExitAnim());
    }

    public static NavOptions.Builder getRightNavOptions() {
        Anim right = EmailApplication.getInstance().getPlatform().getAnim().getRightAnim();
        return getNavOptions()
                .setEnterAnim(right.getEnterAnim())
                .setExitAnim(right.getExitAnim())
                .setPopEnterAnim(right.getPopEnterAnim())
                .setPopExitAnim(right.getPopExitAnim());
    }

    public static NavOptions.Builder getNavOptions(int nextDest, boolean inclusive) {
        // Pops the back stack up to nextDest before navigating, removing nextDest too when
        // inclusive is true.
        return getNavOptions().setPopUpTo(nextDest, inclusive);
    }

    public static NavOptions.Builder getNavOptions(boolean launchSingleTop) {
        return getNavOptions().setLaunchSingleTop(launchSingleTop);
    }

    public static NavOptions getPopupToRightOptions() {
        // Pops back to the nav_right destination and removes it as well; unlike its siblings, this
        // returns a built NavOptions rather than a builder.
        return getNavOptions().setPopUpTo(R.id.nav_right, true).build();
    }

    public static void log(final String tag, final NavController navController) {
    }

    public static void log(final String tag, final String message) {
    }

    /**
     * Walks the back stack in iteration order and keeps only fragment and dialog-fragment
     * destinations; destinations of other types add nothing.
     */
    private static void logNavigationStack(Deque backStack,
                                           final String tag,
                                           final NavController navController,
                                           final NavDestination currentDestination,
                                           final Bundle currentArguments) {
        final StringJoiner joiner = new StringJoiner("->");
        for (NavBackStackEntry entry : (Deque<NavBackStackEntry>) backStack) {
            final NavDestination destination = entry.getDestination();
            if (destination instanceof FragmentNavigator.Destination) {
                final FragmentNavigator.Destination fd = (FragmentNavigator.Destination) destination;
                final String className = fd.getClassName();
                append(joiner, className);
            }
            if (destination instanceof DialogFragmentNavigator.Destination) {
                final DialogFragmentNavigator.Destination fd = (DialogFragmentNavigator.Destination) destination;
                final String className = fd.getClassName();
                append(joiner, className);
            }
        }
        // Passes the joined text, such as ListFragment->DetailFragment, to the message overload of
        // log.
        log(tag, joiner.toString());
    }

    private static void append(StringJoiner joiner, String className) {
        // The dot is escaped because split takes a regex. 'com.example.ListFragment' yields
        // 'ListFragment', and a name without dots is kept whole.
        final String[] split = className.split("\\.");
        if (split == null || split.length <= 0) return;
        final String name = split[split.length - 1];
        joiner.add(name);
    }
}
