/*
 * Base for preference screens that navigate with a NavController looked up once in onAttach and
 * cached. It offers left, right and activity controllers through a delegate, along with view-model
 * helpers and platform checks. After the view is created, it runs the createViewModel hook, then
 * computes the screen mode and passes it to onScreenModeChanged. Navigation here runs at once,
 * without posting and without adding a request-code argument, and back navigation never finishes
 * the activity.
 */
package com.norvavio.multiwindow.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.velberia.email.EmailApplication;
import com.norvavio.mail.appcompat.app.PreferenceFragment;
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
import com.norvavio.multiwindow.navcontroller.INavControllerOwner;
import com.norvavio.multiwindow.navcontroller.INavControllerRealOwner;
import com.norvavio.multiwindow.navcontroller.NavControllerFactory;
import com.norvavio.multiwindow.utils.ViewModelUtils;

public class BasePreferenceFragment extends PreferenceFragment implements INavControllerOwner, ViewOwner, IScreenModeOwner, IScreenModeChangedCallback {

    private final INavControllerRealOwner mNavOwnerDelegate = NavControllerFactory.create(this);

    /**
     * Set in onAttach; navigate and popBackStack fail with NullPointerException if they are used
     * before then.
     */
    private NavController mNavController;

    /**
     * The context passed to onAttach, cast to Activity; a context that is not an Activity fails
     * there with ClassCastException.
     */
    protected Activity mActivity;

    private ScreenMode screenMode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // createViewModel runs before the mode hook, so models made there are ready when
        // onScreenModeChanged is first called.
        createViewModel();
        onScreenMode();
    }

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
    public NavController getLeftNavController() {
        return mNavOwnerDelegate.getLeftNavController();
    }

    @Override
    public NavControllerWrapper getRightNavController() {
        return new NavControllerWrapper(mNavOwnerDelegate.getRightNavController());
    }

    @Override
    public NavController getActivityNavController() {
        return mNavOwnerDelegate.getActivityNavController();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
        // Looked up when the fragment is attached and reused for every later navigation call.
        mNavController = NavHostFragment.findNavController(this);
    }

    protected <T extends ViewModel> T getActivityViewModel(Class<T> modelClass) {
        return ViewModelUtils.getViewModel(requireActivity(), null, modelClass);
    }

    protected <T extends ViewModel> T getFragmentViewModel(Class<T> modelClass) {
        return ViewModelUtils.getViewModel(this, null, modelClass);
    }

    /**
     * First offers the press to handlerBackPress; otherwise it returns the pop result, which is
     * false when nothing could be popped.
     */
    protected boolean popBackStack() {
        if (J18ManagerKt.handlerBackPress(mActivity, null, mNavController)) {
            return true;
        }
        return mNavController.popBackStack();
    }

    /**
     * Returns false when no matching destination is on the stack, and nothing else happens in that
     * case.
     */
    protected boolean popBackStack(int destinationId, boolean inclusive) {
        return mNavController.popBackStack(destinationId, inclusive);
    }


    /**
     * Both shorter overloads pass null for the missing arguments and end in navigate(resId, args,
     * navOptions).
     */
    protected void navigate(@IdRes int resId) {
        navigate(resId, null);
    }

    public void navigate(@IdRes int resId, @Nullable Bundle args) {
        navigate(resId, args, null);
    }

    public void navigate(@IdRes int resId, @Nullable Bundle args,
                         @Nullable NavOptions navOptions) {
        mNavController.navigate(resId, args, navOptions);
    }


    @Override
    public IPlatform getPlatform() {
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

    protected boolean isPad() {
        return PlatFormUtilKt.isPad(this);
    }

    protected boolean isPhone() {
        return PlatFormUtilKt.isPhone(this);
    }

    protected boolean isJ18() {
        return PlatFormUtilKt.isJ18(this);
    }



    /**
     * Hook run from onViewCreated before the screen mode is computed; empty by default.
     */
    protected void createViewModel() {

    }


    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onScreenModeChanged(ScreenMode mode) {
    }
}
