/*
 * Wraps a Jetpack Navigation NavController and forwards nearly every call to it, adding a one-shot
 * navigation guard and a helper that pops a chosen set of destinations. setNavigateGuard stores a
 * BooleanSupplier. The next navigate call by destination id takes that guard, clears it, runs it
 * and skips the navigation if it returns false. The Uri, NavDeepLinkRequest and NavDirections
 * overloads, the pops, and calls made through getRealNavController never consult the guard, so a
 * guard set before them stays pending.
 */
package com.norvavio.multiwindow.j18.navcontroller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NavigationRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavDeepLinkBuilder;
import androidx.navigation.NavDeepLinkRequest;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.NavigatorProvider;

import java.util.List;

public class NavControllerWrapper {
    /**
     * Package-private and not final, so code in this package can read or replace the wrapped
     * controller directly.
     */
    NavController navController;

    public NavControllerWrapper(NavController navController) {
        this.navController = navController;
    }

    /** Asked by the next navigation to a destination id, then dropped: false stops that navigation. */
    private java.util.function.BooleanSupplier navigateGuard;

    /**
     * Replaces any guard not yet consumed; passing null removes the pending guard.
     */
    public void setNavigateGuard(java.util.function.BooleanSupplier guard) {
        navigateGuard = guard;
    }

    private boolean passesGuard() {
        // The field is cleared before the guard runs, so the guard is used once even if it returns
        // false or throws, and a navigate call made from inside the guard does not consult it
        // again.
        java.util.function.BooleanSupplier guard = navigateGuard;
        navigateGuard = null;
        return guard == null || guard.getAsBoolean();
    }

    /**
     * Calls made on the returned controller bypass the guard.
     */
    public NavController getRealNavController(){
        return navController;
    }

    /** Closes the pane of this controller: back to its graph's start destination, the pane's empty page. */
    public void close() {
        // inclusive is false, so the start destination itself stays on the stack and becomes
        // current, and everything above it is popped.
        navController.popBackStack(navController.getGraph().getStartDestination(), false);
    }

    public NavigatorProvider getNavigatorProvider() {
        return navController.getNavigatorProvider();
    }

    public void addOnDestinationChangedListener(@NonNull NavController.OnDestinationChangedListener listener) {
        navController.addOnDestinationChangedListener(listener);
    }


    public void removeOnDestinationChangedListener(@NonNull NavController.OnDestinationChangedListener listener) {
        navController.removeOnDestinationChangedListener(listener);
    }

    public boolean popBackStack() {
        return navController.popBackStack();
    }


    public boolean popBackStack(@IdRes int destinationId, boolean inclusive) {
        return navController.popBackStack(destinationId, inclusive);
    }

    public boolean navigateUp() {
        return navController.navigateUp();
    }

    public NavInflater getNavInflater() {
        return navController.getNavInflater();
    }


    public void setGraph(@NavigationRes int graphResId) {
        navController.setGraph(graphResId);
    }

    public void setGraph(@NavigationRes int graphResId, @Nullable Bundle startDestinationArgs) {
        navController.setGraph(graphResId,startDestinationArgs);
    }

    public void setGraph(@NonNull NavGraph graph) {
        navController.setGraph(graph);
    }

    public void setGraph(@NonNull NavGraph graph, @Nullable Bundle startDestinationArgs) {
        navController.setGraph(graph,startDestinationArgs);
    }

    public boolean handleDeepLink(@Nullable Intent intent) {
        return navController.handleDeepLink(intent);
    }

    public NavGraph getGraph() {
        return navController.getGraph();
    }

    public NavDestination getCurrentDestination() {
        return navController.getCurrentDestination();
    }

    /**
     * Only these four id-based overloads check the guard; a rejected navigation returns silently,
     * with no sign to the caller.
     */
    public void navigate(@IdRes int resId) {
        if (!passesGuard()) {
            return;
        }
        navController.navigate(resId);
    }

    public void navigate(@IdRes int resId, @Nullable Bundle args) {
        if (!passesGuard()) {
            return;
        }
        navController.navigate(resId,args);
    }

    public void navigate(@IdRes int resId, @Nullable Bundle args, @Nullable NavOptions navOptions) {
        if (!passesGuard()) {
            return;
        }
        navController.navigate(resId,args,navOptions);
    }

    public void navigate(@IdRes int resId, @Nullable Bundle args, @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        if (!passesGuard()) {
            return;
        }
        navController.navigate(resId,args,navOptions,navigatorExtras);
    }

    /**
     * Not guarded, so a pending guard survives this call and applies to the next id-based
     * navigate.
     */
    public void navigate(@NonNull Uri deepLink) {
        navController.navigate(deepLink);
    }

    public void navigate(@NonNull Uri deepLink, @Nullable NavOptions navOptions) {
        navController.navigate(deepLink,navOptions);
    }

    public void navigate(@NonNull Uri deepLink, @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        navController.navigate(deepLink,navOptions,navigatorExtras);
    }

    public void navigate(@NonNull NavDeepLinkRequest request) {
        navController.navigate(request);
    }


    public void navigate(@NonNull NavDeepLinkRequest request, @Nullable NavOptions navOptions) {
        navController.navigate(request,navOptions);
    }

    public void navigate(@NonNull NavDeepLinkRequest request, @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        navController.navigate(request,navOptions,navigatorExtras);
    }


    /**
     * NavDirections carry a destination id but go straight to the NavController, so the guard is
     * not checked here either.
     */
    public void navigate(@NonNull NavDirections directions) {
        navController.navigate(directions);
    }


    public void navigate(@NonNull NavDirections directions, @Nullable NavOptions navOptions) {
        navController.navigate(directions,navOptions);
    }


    public void navigate(@NonNull NavDirections directions, @NonNull Navigator.Extras navigatorExtras) {
        navController.navigate(directions,navigatorExtras);
    }

    /**
     * 当前页面id在所传列表中时持续回退，直到当前页面不在列表中.
     */
    public void popUpInValidDestinations(List<Integer> validDestinationList) {
        // Re-reads the current destination after each pop; for example, with A and B listed and a
        // back stack of start, A, B, it pops B, then A, and stops at start. A null list or a null
        // current destination ends the loop at once.
        NavDestination navDestination = navController.getCurrentDestination();
        while (navDestination != null && validDestinationList != null &&
                validDestinationList.contains(navDestination.getId())) {
            navController.popBackStack();
            navDestination = navController.getCurrentDestination();
        }
    }

    public NavDeepLinkBuilder createDeepLink() {
        return navController.createDeepLink();
    }

    @Nullable
    public Bundle saveState() {
        // Only the NavController state goes into the bundle, so a pending guard is not saved and
        // restoreState does not bring it back.
        return navController.saveState();
    }

    public void restoreState(@Nullable Bundle navState) {
        navController.restoreState(navState);
    }

    public ViewModelStoreOwner getViewModelStoreOwner(@IdRes int navGraphId){
        return navController.getViewModelStoreOwner(navGraphId);
    }

    @Nullable
    public NavBackStackEntry getBackStackEntry(@IdRes int destinationId) {
        return navController.getBackStackEntry(destinationId);
    }

    @Nullable
    public NavBackStackEntry getCurrentBackStackEntry() {
        return navController.getCurrentBackStackEntry();
    }

    @Nullable
    public NavBackStackEntry getPreviousBackStackEntry() {
        return navController.getPreviousBackStackEntry();
    }
}
