/*
 * Combines the AndroidX lifecycle, view-model store, saved-state and navigation-host contracts
 * with the app's nav-controller, platform and screen-mode owner contracts, so one host object can
 * be passed wherever any of them is needed.
 */
package com.norvavio.multiwindow.main.ui.list;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.navigation.NavHost;
import androidx.savedstate.SavedStateRegistryOwner;

import com.norvavio.multiwindow.action.platform.PlatformOwner;
import com.norvavio.multiwindow.j18.screenMode.IScreenModeOwner;
import com.norvavio.multiwindow.navcontroller.INavControllerOwner;

public interface LifecycleStoreOwner extends LifecycleOwner, ViewModelStoreOwner,
        SavedStateRegistryOwner, NavHost, INavControllerOwner,
        PlatformOwner, IScreenModeOwner {
    void startIconClick(View v);

    /**
     * Declared with the same signatures as Fragment's public methods, so a fragment implementing
     * this interface already satisfies them.
     */
    LifecycleOwner getViewLifecycleOwner();

    Bundle getArguments();

    FragmentActivity requireActivity();
}
