/*
 * Wraps an androidx NavController and passes each popBackStack, navigateUp and navigate call
 * straight to it with the same arguments, returning its result where there is one.
 * findNavController builds a wrapper around the controller of the NavHostFragment that contains
 * the given fragment. The static log helpers format destination details; log has an empty body.
 */
package com.norvavio.multiwindow.ui.login;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDeepLinkRequest;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.NavHostFragment;

public class NavControllerWrapper {

    static void log(String string) {
    }

    static void navigateLog(NavDestination navDestination) {
        // Joins navigator name and label with "---", e.g. "fragment" and "Inbox" give
        // "fragment---Inbox".
        log(navDestination.getNavigatorName() + "---" + navDestination.getLabel());
    }


    NavController navController;

    public static NavControllerWrapper findNavController(
            @NonNull Fragment fragment
    ) {
        // Looks up through the fragment's parents for a NavHostFragment and throws
        // IllegalStateException if none is found; each call makes a new wrapper.
        NavController controller = NavHostFragment.findNavController(fragment);
        return new NavControllerWrapper(controller);
    }

    public NavControllerWrapper(NavController controller) {
        navController = controller;
    }


    /**
     * All {@link androidx.navigation.NavController} methods get forwarded
     * along with their parameters
     */

    public boolean popBackStack() {
        // True only when at least one entry was popped; false when the back stack cannot be
        // popped.
        return navController.popBackStack();
    }


    public boolean popBackStack(int destinationId, boolean inclusive) {
        // Pops until destinationId is on top, and also removes it when inclusive is true; returns
        // false if that destination is not on the back stack.
        return navController.popBackStack(destinationId, inclusive);
    }

    public boolean navigateUp() {
        // Goes to the parent destination in the graph, which can differ from the previous back
        // stack entry.
        return navController.navigateUp();
    }

    public void navigate(@IdRes int resId) {
        // resId may name either an action or a destination in the current graph.
        navController.navigate(resId);
    }


    public void navigate(@IdRes int resId, @Nullable Bundle args) {
        // The arguments bundle reaches the target destination; it may be null.
        navController.navigate(resId, args);
    }


    public void navigate(
            @IdRes int resId,
            @Nullable Bundle args,
            @Nullable NavOptions navOptions
    ) {
        // navOptions can set things such as popUpTo, launchSingleTop and animations for this
        // single move.
        navController.navigate(resId, args, navOptions);
    }



    public void navigate(
            @IdRes int resId,
            @Nullable Bundle args,
            @Nullable NavOptions navOptions,
            @Nullable Navigator.Extras navigatorExtras
    ) {
        // Extras go to the destination's Navigator, for example shared element transitions for
        // fragments.
        navController.navigate(resId, args, navOptions, navigatorExtras);
    }





    public void navigate(@NonNull Uri deepLink) {
        // The Uri must match a deep link declared in the graph, or NavController throws
        // IllegalArgumentException.
        navController.navigate(deepLink);
    }


    public void navigate(
            @NonNull Uri deepLink,
            @Nullable NavOptions navOptions
    ) {
        // Same Uri matching, with navOptions applied to the move.
        navController.navigate(deepLink, navOptions);
    }


    public void navigate(
            @NonNull Uri deepLink,
            @Nullable NavOptions navOptions,
            @Nullable Navigator.Extras navigatorExtras
    ) {
        // Same Uri matching, adding options and navigator extras.
        navController.navigate(deepLink, navOptions, navigatorExtras);
    }


    public void navigate(@NonNull NavDeepLinkRequest request) {
        // The request can match on Uri, action and MIME type together.
        navController.navigate(request);
    }


    public void navigate(
            @NonNull NavDeepLinkRequest request,
            @Nullable NavOptions navOptions
    ) {
        // Same request matching, with navOptions applied.
        navController.navigate(request, navOptions);
    }


    public void navigate(@NonNull NavDeepLinkRequest request,
                         @Nullable NavOptions navOptions,
                         @Nullable Navigator.Extras navigatorExtras) {
        // Same request matching, adding options and navigator extras.
        navController.navigate(request, navOptions, navigatorExtras);
    }


    public void navigate(@NonNull NavDirections directions) {
        // The directions object supplies both the action id and its argument bundle.
        navController.navigate(directions);
    }


    public void navigate(
            @NonNull NavDirections directions,
            @Nullable NavOptions navOptions
    ) {
        // Uses the action and arguments from directions, plus the given options.
        navController.navigate(directions, navOptions);
    }


    public void navigate(
            @NonNull NavDirections directions,
            @Nullable Navigator.Extras navigatorExtras
    ) {
        // Uses the action and arguments from directions, plus navigator extras, with no options.
        navController.navigate(directions, navigatorExtras);
    }



}
