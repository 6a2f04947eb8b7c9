/*
 * Resolves the NavController objects a fragment uses in a two-panel layout: one for the left
 * panel, one for the right panel and one for the activity-wide host. Each panel getter walks up
 * the parent chain to the nearest MainFragment and reads the NavHostFragment tagged "left-nav" or
 * "right-nav" in that fragment's child manager. Without such an ancestor, it looks the controller
 * up from the activity's miuix_navigation or miuix_content view instead. Panel controllers are
 * cached in fields after the first successful lookup, while a failed lookup is logged with a dump
 * of the host fragment's state and tried again on the next call.
 */
package com.norvavio.multiwindow.navcontroller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.android.email.R;
import com.velberia.log.utils.LogUtils;
import com.norvavio.multiwindow.main.MainFragment;

import java.util.List;

public class J18NavControllerOwner implements INavControllerRealOwner {
    private final Fragment fragment;
    /**
     * Cached after the first successful lookup; it stays null while lookups fail, so each later
     * call tries again.
     */
    private NavController leftNavController;
    private NavController rightNavController;

    public J18NavControllerOwner(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public NavController getLeftNavController() {
        if (leftNavController == null) {
            // A MainFragment ancestor means the fragment sits inside the two-panel host, whose
            // child manager holds both panel hosts.
            Fragment navHostFragment = findTwoPanelHostFragment();
            if (navHostFragment != null) {
                Fragment realNavHost = navHostFragment.getChildFragmentManager().findFragmentByTag("left-nav");
                if (realNavHost != null) {
                    // The cast assumes the fragment tagged "left-nav" is a NavHostFragment; any
                    // other fragment type throws ClassCastException here.
                    leftNavController = ((NavHostFragment) realNavHost).getNavController();
                } else {
                    // Nothing is cached on this path, and the state dump shows whether the host
                    // was attached, resumed, removing or saved when the tagged child was missing.
                    LogUtils.e(LogUtils.TAG, "getLeftNavController failed:" + logFragmentState(navHostFragment));
                }
            } else {
                if (fragment.getActivity() != null) {
                    // With no MainFragment ancestor, fall back to the controller attached to the
                    // activity's miuix_navigation view; the navigation library throws if that view
                    // has none.
                    leftNavController = Navigation.findNavController(fragment.getActivity(), R.id.miuix_navigation);
                } else {
                    LogUtils.e(LogUtils.TAG, "getLeftNavController failed, activity is null");
                }
            }
        }
        return leftNavController;
    }

    @Override
    public NavController getActivityNavController() {
        // Not cached; requireActivity throws IllegalStateException when the fragment is not
        // attached, so call this only while it is attached.
        return Navigation.findNavController(fragment.requireActivity(), R.id.nav_host_fragment);
    }

    @Override
    public NavController getRightNavController() {
        if (rightNavController == null) {
            // Same lookup as the left panel, but using the "right-nav" tag and the miuix_content
            // view.
            Fragment navHostFragment = findTwoPanelHostFragment();
            if (navHostFragment != null) {
                Fragment realNavHost = navHostFragment.getChildFragmentManager().findFragmentByTag("right-nav");
                if (realNavHost != null) {
                    rightNavController = ((NavHostFragment) realNavHost).getNavController();
                } else {
                    LogUtils.e(LogUtils.TAG, "getRightNavController failed:" + logFragmentState(navHostFragment));
                }
            } else {
                if (fragment.getActivity() != null) {
                    rightNavController = Navigation.findNavController(fragment.getActivity(), R.id.miuix_content);
                } else {
                    LogUtils.e(LogUtils.TAG, "getRightNavController failed, activity is null");
                }
            }
        }
        return rightNavController;
    }

    /**
     * Starts at the direct parent, not at the fragment itself, and climbs until it reaches a
     * MainFragment or the top of the chain; returns null when no ancestor is a MainFragment.
     */
    private Fragment findTwoPanelHostFragment() {
        Fragment parent = fragment.getParentFragment();
        while (!(parent instanceof MainFragment) && parent != null) {
            parent = parent.getParentFragment();
        }
        return parent;
    }

    /**
     * Builds a multi-line diagnostic text from the fragment's lifecycle flags, the flags of its
     * child FragmentManager and the tags of its child fragments, one tag per line; a child without
     * a tag prints as null.
     */
    private String logFragmentState(Fragment fragment) {
        if (fragment == null) {
            return "fragment is null";
        }
        boolean added = fragment.isAdded();
        boolean resumed = fragment.isResumed();
        boolean removing = fragment.isRemoving();
        boolean detached = fragment.isDetached();
        Lifecycle.State state = fragment.getLifecycle().getCurrentState();
        FragmentManager childManager = fragment.getChildFragmentManager();
        boolean destroyed = childManager.isDestroyed();
        boolean stateSaved = childManager.isStateSaved();
        List<Fragment> deepList = childManager.getFragments();
        StringBuilder result = new StringBuilder();
        result.append("\n");
        result.append("Fragment{\n");
        result.append(fragment + "\n");
        result.append("isAdded:" + added + "\n");
        result.append("isResumed:" + resumed + "\n");
        result.append("isRemoving:" + removing + "\n");
        result.append("isDetached:" + detached + "\n");
        result.append("state:" + state + "\n");
        result.append("}\n");
        result.append("FragmentManager{\n");
        result.append("isDestroyed:" + destroyed + "\n");
        result.append("isStateSaved:" + stateSaved + "\n");
        result.append("}\n");
        result.append("FragmentList{\n");
        deepList.forEach(f -> {
            result.append(f.getTag());
            result.append("\n");
        });
        result.append("}");
        return result.toString();
    }
}
