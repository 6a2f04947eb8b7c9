/*
 * Resolves the left-panel, right-panel and activity NavController objects for a fragment. Panel
 * controllers come from the child hosts tagged "left-nav" and "right-nav" under the nearest
 * MainFragment ancestor or, when there is no such ancestor, from the activity's miuix_navigation
 * and miuix_content views. Found panel controllers are cached in fields; a failed lookup returns
 * null without logging and is tried again on the next call.
 */
package com.norvavio.multiwindow.navcontroller;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.android.email.R;
import com.norvavio.multiwindow.main.MainFragment;

public class PadNavControllerOwner implements INavControllerRealOwner {
    private final Fragment fragment;
    /**
     * Stays null until a lookup succeeds, so callers must handle a null return.
     */
    private NavController leftNavController;
    private NavController rightNavController;

    public PadNavControllerOwner(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public NavController getLeftNavController() {
        if (leftNavController == null) {
            // The tag lookup runs in the MainFragment's child manager; a missing tag leaves the
            // field null and returns null.
            Fragment navHostFragment = findTwoPanelHostFragment();
            if (navHostFragment != null) {
                Fragment realNavHost = navHostFragment.getChildFragmentManager().findFragmentByTag("left-nav");
                if (realNavHost != null) {
                    leftNavController = ((NavHostFragment) realNavHost).getNavController();
                }
            } else {
                if (fragment.getActivity() != null) {
                    leftNavController = Navigation.findNavController(fragment.getActivity(), R.id.miuix_navigation);
                }
            }
        }
        return leftNavController;
    }

    @Override
    public NavController getActivityNavController() {
        // Looked up fresh on each call; requireActivity throws when the fragment is detached.
        return Navigation.findNavController(fragment.requireActivity(), R.id.nav_host_fragment);
    }

    @Override
    public NavController getRightNavController() {
        if (rightNavController == null) {
            Fragment navHostFragment = findTwoPanelHostFragment();
            if (navHostFragment != null) {
                Fragment realNavHost = navHostFragment.getChildFragmentManager().findFragmentByTag("right-nav");
                if (realNavHost != null) {
                    rightNavController = ((NavHostFragment) realNavHost).getNavController();
                }
            } else {
                if (fragment.getActivity() != null) {
                    rightNavController = Navigation.findNavController(fragment.getActivity(), R.id.miuix_content);
                }
            }
        }
        return rightNavController;
    }

    /**
     * Climbs from the direct parent; a null result means no ancestor is a MainFragment, which
     * sends the getters to the activity-view fallback.
     */
    private Fragment findTwoPanelHostFragment() {
        Fragment parent = fragment.getParentFragment();
        while (!(parent instanceof MainFragment) && parent != null) {
            parent = parent.getParentFragment();
        }
        return parent;
    }

}
