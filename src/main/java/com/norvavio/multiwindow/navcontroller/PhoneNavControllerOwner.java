/*
 * Supplies NavController objects for a single-panel layout. The left and right getters both
 * resolve to the controller of the nearest NavHostFragment that encloses the fragment, and the
 * activity controller comes from the nav_host_fragment view.
 */
package com.norvavio.multiwindow.navcontroller;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.android.email.R;

public class PhoneNavControllerOwner implements INavControllerRealOwner {
    private final Fragment fragment;

    public PhoneNavControllerOwner(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public NavController getLeftNavController() {
        // Looked up on every call with no caching; the library throws when the fragment has no
        // enclosing NavHostFragment.
        return NavHostFragment.findNavController(fragment);
    }

    @Override
    public NavController getRightNavController() {
        return NavHostFragment.findNavController(fragment);
    }

    @Override
    public NavController getActivityNavController() {
        return Navigation.findNavController(fragment.requireActivity(), R.id.nav_host_fragment);
    }
}
