/*
 * Wraps the Navigation component's NavController for a dialog fragment, looking it up on every
 * call with NavHostFragment.findNavController. Navigation therefore works only while the fragment
 * is inside a navigation host, and findNavController throws otherwise. The id-based navigate
 * overloads write the destination id into the arguments under ACTION_CODE_KEY. BaseDialogFragment
 * later reads that key as its action code and uses it as the fragment-result key, which ties a
 * destination's results to the id used to open it. The Uri, deep-link request and NavDirections
 * overloads add no such key.
 */
package com.norvavio.multiwindow.ui.login.dialogFragment;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDeepLinkRequest;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.NavHostFragment;

public class BaseNavigateDialogFragment extends DialogFragment {
    public NavController getNavController() {
        return NavHostFragment.findNavController(this);
    }

    /**
     * Calls navigateUp rather than NavController.popBackStack, so it behaves exactly like
     * navigateUp and returns false when there is nothing to go up to.
     */
    public boolean popBackStack() {
        return getNavController().navigateUp();
    }

    /**
     * Pops back to destinationId, removing that destination as well when inclusive is true; it
     * returns false if the destination is not on the back stack.
     */
    public boolean popBackStack(int destinationId, boolean inclusive) {
        return getNavController().popBackStack(destinationId, inclusive);
    }

    public boolean navigateUp() {
        return getNavController().navigateUp();
    }
    public void navigate(@IdRes int resId) {
        // A new Bundle is made because the next overload needs a non-null one; that overload puts
        // the same key again with the same value.
        Bundle bundle = new Bundle();
        bundle.putInt(BaseDialogFragment.ACTION_CODE_KEY, resId);
        navigate(resId, bundle);
    }

    public void navigate(@IdRes int resId, @NonNull Bundle args) {
        // This changes the caller's bundle: with resId 42, args still holds ACTION_CODE_KEY = 42
        // after the call.
        args.putInt(BaseDialogFragment.ACTION_CODE_KEY, resId);
        getNavController().navigate(resId, args);
    }

    public void navigate(@IdRes int resId, @NonNull Bundle args, @NonNull NavOptions navOptions) {
        args.putInt(BaseDialogFragment.ACTION_CODE_KEY, resId);
        getNavController().navigate(resId, args, navOptions);
    }

    public void navigate(@IdRes int resId, @NonNull Bundle args, @NonNull NavOptions navOptions, @NonNull Navigator.Extras navigatorExtras) {
        args.putInt(BaseDialogFragment.ACTION_CODE_KEY, resId);
        getNavController().navigate(resId, args, navOptions, navigatorExtras);
    }

    /**
     * Deep-link navigation adds no action code, so the target reads whatever the link supplies as
     * arguments.
     */
    public void navigate(@NonNull Uri deepLink) {
        getNavController().navigate(deepLink);
    }

    public void navigate(@NonNull Uri deepLink, @NonNull NavOptions navOptions) {
        getNavController().navigate(deepLink, navOptions);
    }

    public void navigate(@NonNull Uri deepLink, @NonNull NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        getNavController().navigate(deepLink, navOptions, navigatorExtras);
    }

    public void navigate(@NonNull NavDeepLinkRequest request) {
        getNavController().navigate(request);
    }

    public void navigate(@NonNull NavDeepLinkRequest request, @NonNull NavOptions navOptions) {
        getNavController().navigate(request, navOptions);
    }

    public void navigate(@NonNull NavDeepLinkRequest request, @NonNull NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        getNavController().navigate(request, navOptions, navigatorExtras);
    }

    /**
     * No ACTION_CODE_KEY is added here. A BaseDialogFragment opened this way takes its action code
     * from the arguments the directions carry, which is 0 if the key is absent.
     */
    public void navigate(@NonNull NavDirections directions) {
        getNavController().navigate(directions);
    }

    public void navigate(@NonNull NavDirections directions, @NonNull NavOptions navOptions) {
        getNavController().navigate(directions, navOptions);
    }

    public void navigate(@NonNull NavDirections directions, @NonNull Navigator.Extras navigatorExtras) {
        getNavController().navigate(directions, navigatorExtras);
    }
}
