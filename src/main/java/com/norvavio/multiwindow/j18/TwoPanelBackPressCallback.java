/*
 * Decides whether system back presses are handled for a two-pane layout with a left and a right
 * NavHostFragment, and handles them. It stays enabled only while a back stack has entries or the
 * phone-mode panel flag is set. That state is recomputed when the panel flag, the screen mode,
 * either host's back stack or the owning fragment's lifecycle changes. Both hosts must be set
 * before attachFragment, which registers listeners on their child fragment managers.
 */
package com.norvavio.multiwindow.j18;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.fragment.NavHostFragment;

import com.norvavio.multiwindow.main.ScreenMode;
import com.norvavio.multiwindow.main.panelcontroller.PanelExpandViewModel;

import logging.Logger2;

import com.norvavio.multiwindow.utils.ViewModelUtils;

public class TwoPanelBackPressCallback extends OnBackPressedCallback implements LifecycleObserver {
    private static final String TAG = "TwoPanelBackPressCallback";

    private FragmentActivity activity;
    private PanelExpandViewModel panelController;
    /**
     * Guards attachFragment so the dispatcher callback and all listeners are registered only once.
     */
    private boolean attached = false;

    private NavHostFragment leftNavHost;
    private NavHostFragment rightNavHost;
    private boolean panelFlag = false;
    private ScreenMode screenMode;

    public TwoPanelBackPressCallback() {
        super(true);
    }

    @Override
    public void handleOnBackPressed() {
        Logger2.log(TAG, "handle onBackPressed......");
        // After detachNavHosts the press is still consumed here, because the dispatcher hands it
        // to this enabled callback and to no other.
        if (rightNavHost == null) {
            return;
        }

        if (navigateBack()) {
            return;
        }

        // Last fallback: the right host is popped only when its fragment manager holds entries.
        if (rightNavHost.getChildFragmentManager().getBackStackEntryCount() != 0) {
            rightNavHost.getNavController().popBackStack();
        }
    }


    private boolean navigateBack() {
        if (isPhoneFlagSet()) {
            // In NORMAL mode with the flag set, the press only posts false to the expand LiveData
            // and counts as handled. postValue delivers the value later on the main thread.
            panelController.getExpandLiveData().postValue(false);
            return true;
        }
        return J18ManagerKt.handlerBackPress(activity, leftNavHost.getNavController(), rightNavHost.getNavController());
    }

    /**
     * Missing or not-yet-added hosts count as empty. In NORMAL mode only the right stack matters,
     * so left 2 and right 0 gives true. In other modes both must be 0.
     */
    private boolean isBackStackEmpty() {
        if (leftNavHost == null || rightNavHost == null || !leftNavHost.isAdded() || !rightNavHost.isAdded()) {
            return true;
        }
        int left = leftNavHost.getChildFragmentManager().getBackStackEntryCount();
        int right = rightNavHost.getChildFragmentManager().getBackStackEntryCount();
        Logger2.log(TAG, "leftNavHost[%d],rightNavHost[%d]", left, right);
        if (screenMode == ScreenMode.NORMAL) {
            return right == 0;
        }
        return left == 0 && right == 0;
    }

    private boolean isPhoneFlagSet(){
        return screenMode == ScreenMode.NORMAL && panelFlag;
    }

    public void attachFragment(Fragment fragment) {
        if (attached) {
            return;
        }
        attached = true;
        activity = fragment.requireActivity();
        // 先attach，再注册listener
        activity.getOnBackPressedDispatcher().addCallback(this);
        // Ties the enabled state to the fragment lifecycle as well as to the back stacks.
        fragment.getLifecycle().addObserver((LifecycleEventObserver) this::onLifecycleStateChanged);
        leftNavHost.getChildFragmentManager().addOnBackStackChangedListener(this::updateEnabled);
        rightNavHost.getChildFragmentManager().addOnBackStackChangedListener(this::updateEnabled);
        panelController = ViewModelUtils.getViewModel(activity, null, PanelExpandViewModel.class);
    }

    private void onLifecycleStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Logger2.log(TAG, "onStateChanged event: %s", event);
        // ON_STOP targets CREATED, which is below STARTED, so the callback is disabled whatever
        // the stacks hold.
        setEnabled(isBackEnabled() && event.getTargetState().isAtLeast(Lifecycle.State.STARTED));
    }

    private void updateEnabled() {
        setEnabled(isBackEnabled());
    }

    private boolean isBackEnabled() {
        return !isBackStackEmpty() || isPhoneFlagSet();
    }

    public void detachNavHosts() {
        // Enabled state is not recomputed here, but later checks treat both hosts as empty.
        leftNavHost = null;
        rightNavHost = null;
    }

    public void setPanelFlag(boolean panelFlag) {
        this.panelFlag = panelFlag;
        // Each setter re-evaluates enabled at once, so the dispatcher sees the new flag or mode
        // before the next press.
        setEnabled(isBackEnabled());
    }

    public void setScreenMode(ScreenMode screenMode) {
        this.screenMode = screenMode;
        setEnabled(isBackEnabled());
    }

    public void setLeftNavHost(NavHostFragment leftNavHost) {
        this.leftNavHost = leftNavHost;
    }

    public void setRightNavHost(NavHostFragment rightNavHost) {
        this.rightNavHost = rightNavHost;
    }
}
