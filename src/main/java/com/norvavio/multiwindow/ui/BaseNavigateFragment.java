/*
 * Base fragment for pages that run inside a NavController host. It wraps Jetpack Navigation calls
 * and supplies left, right and activity-level controllers through a delegate. It also reports the
 * device platform and the screen mode. On each onViewCreated it attaches an optional
 * ActionInitObserver read from the arguments, subscribes to the activity-shared
 * PanelExpandViewModel when the subclass opts in, and then computes the screen mode and hands it
 * to the onScreenModeChanged hook. Id-based navigate calls tag the arguments with REQUEST_CODE_KEY
 * and run later on the view's message queue, while Uri, deep-link-request and NavDirections calls
 * navigate at once; both popBackStack forms finish the activity when nothing can be popped.
 */
package com.norvavio.multiwindow.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.navigation.NavController;
import androidx.navigation.NavDeepLinkRequest;
import androidx.navigation.NavDirections;
import androidx.navigation.NavGraph;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.NavHostFragment;

import com.velberia.email.EmailApplication;
import com.velberia.email.statistics.KingsoftAgent;
import com.norvavio.mail.appcompat.app.Fragment;
import com.norvavio.multiwindow.action.chain.ActionChain;
import com.norvavio.multiwindow.action.init.ActionInitCallback;
import com.norvavio.multiwindow.action.init.ActionInitObserver;
import com.norvavio.multiwindow.action.platform.IPlatform;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.base.ViewOwner;
import com.norvavio.multiwindow.j18.J18ManagerKt;
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper;
import com.norvavio.multiwindow.j18.screenMode.IScreenModeChangedCallback;
import com.norvavio.multiwindow.j18.screenMode.IScreenModeOwner;
import com.norvavio.multiwindow.j18.screenMode.ScreenManagerKt;
import com.norvavio.multiwindow.main.HomeActivity;
import com.norvavio.multiwindow.main.ScreenMode;
import com.norvavio.multiwindow.main.panelcontroller.PanelExpandViewModel;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.navcontroller.INavControllerRealOwner;
import com.norvavio.multiwindow.navcontroller.NavControllerFactory;
import com.norvavio.multiwindow.utils.NavigationUtils;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.io.Serializable;

public abstract class BaseNavigateFragment extends Fragment implements
        LifecycleStoreOwner,
        ViewOwner,
        IScreenModeOwner,
        IScreenModeChangedCallback {
    /**
     * Kept across view recreations so onViewCreated can remove it from the current view lifecycle
     * before a new one may be made; it stays set when later arguments carry no callback.
     */
    ActionInitObserver<androidx.fragment.app.Fragment> actionInitObserver;
    /**
     * Activity-scoped model, set only in onViewCreated and only when isFragmentSupportExpand() is
     * true; while it is null, expandFragment does nothing.
     */
    private PanelExpandViewModel mPanelExpandModel;
    /**
     * Null until the first onViewCreated; after that, the mode computed for the current activity.
     */
    protected ScreenMode screenMode;

    /** The page is one of the right panel's (the content side of two panels); its pages say so. */
    protected boolean isRightNav() {
        return false;
    }

    /** The page is one of the main (left) panel's; its pages say so. */
    protected boolean isMainNav() {
        return false;
    }

    /**
     * Returns the HomeActivity's chain only when it exists and has a head; otherwise, including in
     * any other activity or when detached, a fresh ActionChain that is not stored, so changes made
     * to it are not kept.
     */
    public ActionChain getActionChain() {
        final FragmentActivity act = getActivity();
        if (act instanceof HomeActivity) {
            ActionChain actionChain = ((HomeActivity) act).getActionChain();
            if (actionChain != null && actionChain.getHead() != null) {
                return actionChain;
            }
        }
        return new ActionChain();
    }

    /**
     * Clears the chain held by HomeActivity; in any other activity, or when detached, it does
     * nothing.
     */
    protected void resetActionChain() {
        final FragmentActivity act = getActivity();
        if (act instanceof HomeActivity) {
            ((HomeActivity) act).clearActionChain();
        }
    }

    /**
     * Built once at construction with this fragment and answers for the left, right and activity
     * controllers, while getNavController looks up the controller of the host this fragment sits
     * in.
     */
    private final INavControllerRealOwner mNavOwnerDelegate = NavControllerFactory.create(this);

    @Override
    public NavController getNavController() {
        // Throws IllegalStateException when no NavController can be found for this fragment.
        NavController navController = NavHostFragment.findNavController(this);
        return navController;
    }

    @Override
    public NavController getLeftNavController() {
        return mNavOwnerDelegate.getLeftNavController();
    }

    @Override
    public NavController getActivityNavController() {
        return mNavOwnerDelegate.getActivityNavController();
    }

    /**
     * Shared by every fragment of the same activity.
     */
    public <T extends ViewModel> T getActivityViewModel(Class<T> modelClass) {
        return ViewModelUtils.getViewModel(requireActivity(), null, modelClass);
    }

    /**
     * Scoped to this fragment and kept for as long as this fragment is.
     */
    public <T extends ViewModel> T getFragmentViewModel(Class<T> modelClass) {
        return ViewModelUtils.getViewModel(this, null, modelClass);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle mArgs = getArguments();
        final LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        final Lifecycle lifecycle = viewLifecycleOwner.getLifecycle();
        // Removes the observer kept from an earlier onViewCreated from the current view lifecycle
        // before a new one may be added.
        if (actionInitObserver != null) {
            lifecycle.removeObserver(actionInitObserver);
        }
        if (mArgs != null) {
            // Only an ActionInitCallback stored under this key is used; any other value, or a
            // missing key, adds no new observer.
            Serializable serializable = mArgs.getSerializable("KEY_EXTRA_ACTION_CALLBACK");
            if (serializable instanceof ActionInitCallback) {
                ActionInitCallback actionInitCallback = (ActionInitCallback) serializable;
                actionInitObserver = new ActionInitObserver<>(this, actionInitCallback);
                lifecycle.addObserver(actionInitObserver);
            }
        }
        // Observing with the view lifecycle stops updates when the view is destroyed, and each new
        // view subscribes afresh.
        if (isFragmentSupportExpand()) {
            mPanelExpandModel = getActivityViewModel(PanelExpandViewModel.class);
            mPanelExpandModel.getExpandLiveData().observe(getViewLifecycleOwner(), this::onFragmentExpandStateChanged);
        }
        // Runs last, so the onScreenModeChanged hook sees the view and its observers already set
        // up.
        onScreenMode();
    }

    /**
     * Stores the mode before calling the hook, so getScreenMode() inside the hook already returns
     * the new value.
     */
    private void onScreenMode() {
        final ScreenMode curMode = ScreenManagerKt.configScreenMode(getActivity());
        screenMode = curMode;
        onScreenModeChanged(curMode);
    }

    @Override
    public ScreenMode getScreenMode() {
        return screenMode;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setPrimaryNavigationFragment(androidx.fragment.app.Fragment fragment) {
        if (fragment instanceof NavHostFragment) {
            FragmentManager parentFragmentManager = fragment.getParentFragmentManager();
            parentFragmentManager.beginTransaction().setPrimaryNavigationFragment(fragment).commit();
        }
    }

    @Override
    public NavControllerWrapper getRightNavController() {
        // Makes a new wrapper around the delegate's right controller on every call.
        return new NavControllerWrapper(mNavOwnerDelegate.getRightNavController());
    }

    /**
     * First gives the press to handlerBackPress, with no left controller, and returns true when it
     * is handled. Otherwise it pops this host's stack; when nothing can be popped, the activity
     * finishes and false is returned.
     */
    public boolean popBackStack() {
        NavController navController = getNavController();
        final FragmentActivity act = getActivity();
        if (J18ManagerKt.handlerBackPress(act, null, navController)) {
            return true;
        }
        boolean popBackStack = navController.popBackStack();
        if (!popBackStack) {//如果已经到底了
            getActivity().finish();
        }
        return popBackStack;
    }


    /**
     * Does not consult handlerBackPress. If no matching destination can be popped, the activity
     * finishes; the result is true either way.
     */
    public boolean popBackStack(int destinationId, boolean inclusive) {
        if (!getNavController().popBackStack(destinationId, inclusive)) {
            requireActivity().finish();
        }
        return true;
    }

    public boolean navigateUp() {
        return getNavController().navigateUp();
    }

    public NavGraph getGraph() {
        return getNavController().getGraph();
    }

    /**
     * bundle must be non-null, since REQUEST_CODE_KEY is written into it; the move runs at once
     * through the right-panel controller with the right-panel NavOptions.
     */
    public void navigateRight(int actionId, Bundle bundle) {
        bundle.putInt("REQUEST_CODE_KEY", actionId);
        getRightNavController().navigate(actionId, bundle, NavigationUtils.getRightNavOptions().build());
    }

    /**
     * Posts a call to navigate(resId, args), which posts again, so the move happens two queue
     * turns later, with args carrying REQUEST_CODE_KEY = resId.
     */
    public void navigate(@IdRes int resId) {
        final Bundle args = new Bundle();
        args.putInt("REQUEST_CODE_KEY", resId);
        navigateWithViewPost(() -> {
            if (isAdded()) {
                navigate(resId, args);
            }
        });
    }

    /**
     * Writes REQUEST_CODE_KEY into the caller's bundle, or into a new one when it is null. For
     * example, navigate(id, b) leaves b holding REQUEST_CODE_KEY = id and navigates on the next
     * queue turn if the fragment is still added.
     */
    public void navigate(@IdRes int resId, @Nullable Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("REQUEST_CODE_KEY", resId);
        final Bundle finalArgs = args;
        navigateWithViewPost(() -> {
            // Checked again when the runnable runs, because the fragment may be removed between
            // posting and running.
            if (isAdded()) {
                getNavController().navigate(resId, finalArgs);
            }
        });

    }

    // Runs the navigation later on the view's message queue, only while the view exists
    private void navigateWithViewPost(Runnable runnable) {
        View view = getView();
        // With no view (before the view is created or after it is destroyed) or when detached, the
        // request is dropped without any error.
        if (view != null && !isDetached()) {
            view.post(runnable);
        }
    }

    /**
     * Follows the same posting and REQUEST_CODE_KEY rule as navigate(resId, args), and passes
     * navOptions through.
     */
    public void navigate(@IdRes int resId, @Nullable Bundle args,
                         @Nullable NavOptions navOptions) {
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("REQUEST_CODE_KEY", resId);
        final Bundle finalArgs = args;
        navigateWithViewPost(() -> {
            if (isAdded()) {
                getNavController().navigate(resId, finalArgs, navOptions);
            }
        });
    }


    public void navigate(@IdRes int resId, @Nullable Bundle args,
                         @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        // A separate final local lets the lambda capture the bundle; the posting rule is the same
        // as in the other id-based overloads.
        final Bundle args2;
        if (args == null) {
            args2 = new Bundle();
        } else {
            args2 = args;
        }
        args2.putInt("REQUEST_CODE_KEY", resId);
        navigateWithViewPost(() -> {
            if (isAdded()) {
                getNavController().navigate(resId, args2, navOptions, navigatorExtras);
            }
        });
    }


    /**
     * The Uri, deep-link-request and NavDirections overloads navigate at once, without posting and
     * without adding REQUEST_CODE_KEY.
     */
    public void navigate(@NonNull Uri deepLink) {
        getNavController().navigate(deepLink);
    }

    public void navigate(@NonNull Uri deepLink, @Nullable NavOptions navOptions) {
        getNavController().navigate(deepLink, navOptions);
    }

    public void navigate(@NonNull Uri deepLink, @Nullable NavOptions navOptions,
                         @Nullable Navigator.Extras navigatorExtras) {
        getNavController().navigate(deepLink, navOptions, navigatorExtras);
    }


    public void navigate(@NonNull NavDeepLinkRequest request) {
        getNavController().navigate(request);
    }

    public void navigate(@NonNull NavDeepLinkRequest request,
                         @Nullable NavOptions navOptions) {
        getNavController().navigate(request, navOptions);
    }

    public void navigate(@NonNull NavDeepLinkRequest request,
                         @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        getNavController().navigate(request, navOptions, navigatorExtras);
    }


    public void navigate(@NonNull NavDirections directions) {
        getNavController().navigate(directions);
    }

    public void navigate(@NonNull NavDirections directions,
                         @Nullable NavOptions navOptions) {
        getNavController().navigate(directions, navOptions);
    }

    public void navigate(@NonNull NavDirections directions,
                         @Nullable Navigator.Extras navigatorExtras) {
        getNavController().navigate(directions, navigatorExtras);
    }

    @Override
    public IPlatform getPlatform() {
        // Uses the HomeActivity's platform when hosted there; otherwise, including when detached,
        // it uses the application-wide one.
        final FragmentActivity act = getActivity();
        if (act instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) act;
            return homeActivity.getPlatform();
        }
        return EmailApplication.getInstance().getPlatform();
    }

    public boolean isPadOrJ18() {
        return PlatFormUtilKt.isPadOrJ18(this);
    }

    public boolean isPad() {
        return PlatFormUtilKt.isPad(this);
    }

    public boolean isPhone() {
        return PlatFormUtilKt.isPhone(this);
    }

    public boolean isJ_18() {
        return PlatFormUtilKt.isJ18(this);
    }

    public boolean isPhoneOrShowOnePanel() {
        // True on a phone, or when isPadOrJ18Extra reports true for the isShouldShowOnePanel
        // check.
        return isPhone() || PlatFormUtilKt.isPadOrJ18Extra(ScreenManagerKt::isShouldShowOnePanel);
    }

    protected boolean needShowBackBtn() {
        // Otherwise, when two panels are shown, the button appears only if
        // isBackStackEmptyOrWelcome reports false for this fragment's controller.
        return isPhoneOrShowOnePanel() || (ScreenManagerKt.isShouldShowTwoPanel() && !J18ManagerKt.isBackStackEmptyOrWelcome(getNavController()));
    }

    /**
     * Subclasses return true to get the PanelExpandViewModel subscription in onViewCreated and to
     * let expandFragment post.
     */
    protected boolean isFragmentSupportExpand() {
        return false;
    }

    /**
     * postValue hands the value to the main thread, so observers, including
     * onFragmentExpandStateChanged, see it later; each post also records a statistics event.
     */
    public void expandFragment(boolean isExpand) {
        if (isFragmentSupportExpand()) {
            if (mPanelExpandModel != null) {
                mPanelExpandModel.getExpandLiveData().postValue(isExpand);
                KingsoftAgent.recordPageClickUnfold();
            }
        }
    }

    /**
     * Called with each value of the shared expand LiveData while the view is alive; empty by
     * default.
     */
    protected void onFragmentExpandStateChanged(boolean isExpand) {
    }

    /**
     * Called at the end of each onViewCreated with the freshly computed mode; empty by default.
     */
    @Override
    public void onScreenModeChanged(ScreenMode screenMode) {
    }

    @Override
    public LifecycleStoreOwner getLifecycleStoreOwner() {
        // This fragment serves as its own lifecycle store owner.
        return this;
    }

}
