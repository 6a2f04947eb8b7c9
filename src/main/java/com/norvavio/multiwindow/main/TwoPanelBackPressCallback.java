/*
 * Sends system back presses in a two-pane layout to the right pane's navigation back stack.
 * Callers set both NavHostFragments and then call attachHost. It registers this callback with the
 * host activity's dispatcher. It keeps the callback enabled while the right pane has back stack
 * entries, and lifecycle events also turn it off below STARTED. After onDestroyView clears both
 * panes, the callback treats the stack as empty.
 */
package com.norvavio.multiwindow.main;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.navigation.fragment.NavHostFragment;

import com.velberia.log.utils.LogUtils;

public class TwoPanelBackPressCallback extends OnBackPressedCallback implements LifecycleObserver {
    private static final String TAG = TwoPanelBackPressCallback.class.getSimpleName();
    /**
     * Makes attachHost register the callback and its listeners at most once per instance.
     */
    private boolean mIsAttached = false;
    private NavHostFragment mLeftNavHost;
    private NavHostFragment mRightNavHost;

    public TwoPanelBackPressCallback() {
        // Starts enabled; the listeners added in attachHost change this later.
        super(true);
    }

    public void setLeftNavHost(NavHostFragment leftNavHost) {
        mLeftNavHost = leftNavHost;
    }

    public void setRightNavHost(NavHostFragment rightNavHost) {
        mRightNavHost = rightNavHost;
    }

    @Override
    public void handleOnBackPressed() {
        LogUtils.d(TAG, "handle onBackPressed......");
        if (null == mRightNavHost) {
            return;
        }
        // Pops only the right pane; with an empty right stack the press does nothing here.
        if (mRightNavHost.getChildFragmentManager().getBackStackEntryCount() != 0) {
            mRightNavHost.getNavController().popBackStack();
        }
    }

    /**
     * Both nav hosts must be set before this call, since their fragment managers are used at the
     * end.
     */
    public void attachHost(Fragment host) {
        if (mIsAttached) return;
        mIsAttached = true;
        // Pass the back press callback on to our parent Activity
        host.requireActivity().getOnBackPressedDispatcher().addCallback(this);

        // Only enable the dispatcher callback if:
        // 1) Our Fragment is at least in the STARTED state; and
        // 2) The right nav host has a back stack
        host.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            LogUtils.d(TAG, "onStateChanged event: %s", event);
            // getTargetState maps, for example, ON_START to STARTED and ON_STOP to CREATED, so the
            // callback turns off once the host stops.
            setEnabled(!isBackStackEmpty() && event.getTargetState().isAtLeast(Lifecycle.State.STARTED));
        });
        mLeftNavHost.getChildFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
        mRightNavHost.getChildFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
    }

    /**
     * Runs after a change in either pane but does not look at the host's lifecycle state.
     */
    private void onBackStackChanged() {
        // The enabled state of the ultimate parent callback depends on the
        // enabled state of the FragmentManager's back stack.
        setEnabled(!isBackStackEmpty());
    }

    /**
     * Needs both hosts set and added; the left count is only logged, so left 2 and right 0 gives
     * true.
     */
    private boolean isBackStackEmpty() {
        if (null == mLeftNavHost || null == mRightNavHost) return true;
        if (mLeftNavHost.isAdded() && mRightNavHost.isAdded()) {
            int leftNavHostCount = mLeftNavHost.getChildFragmentManager().getBackStackEntryCount();
            int rightNavHostCount = mRightNavHost.getChildFragmentManager().getBackStackEntryCount();
            LogUtils.d(TAG, "leftNavHost[%d],rightNavHost[%d]", leftNavHostCount, rightNavHostCount);
            return !(rightNavHostCount != 0);
        }
        return true;
    }

    /**
     * After this, handleOnBackPressed returns at once and isBackStackEmpty reports true.
     */
    public void onDestroyView() {
        mLeftNavHost = null;
        mRightNavHost = null;
    }
}
