/*
 * Declares what a login-flow owner must expose: its context, fragment-scoped and shared view
 * models, the view lifecycle owner, the activity navigation controller and the hosting activity;
 * several are re-declared from LifecycleStoreOwner.
 */
package com.norvavio.multiwindow.ui.login;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.navigation.NavController;

import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;

import com.norvavio.multiwindow.main.viewmode.SharedViewModel;

public interface BaseOwner extends LifecycleStoreOwner {

    Context getContext();

    <T extends ViewModel> T getFragmentViewModel(Class<T> clazz);

    @Override
    LifecycleOwner getViewLifecycleOwner();

    SharedViewModel getSharedViewModel();

    @Override
    NavController getActivityNavController();

    @Override
    FragmentActivity requireActivity();
}
