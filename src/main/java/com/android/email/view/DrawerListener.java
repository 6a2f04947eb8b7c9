package com.android.email.view;

import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;

/// Callback interface for listeners to DrawerLayout state changes
public interface DrawerListener {

    /// Called when a drawer's position changes.
    default void onDrawerSlide(@NonNull View drawerView, float slideOffset) {}

    /// Called when a drawer has settled in a completely open state.
    default void onDrawerOpened(@NonNull View drawerView) {}

    /// Called when a drawer has settled in a completely closed state.
    default void onDrawerClosed(@NonNull View drawerView) {}

    /// Called when the drawer motion state changes.
    default void onDrawerStateChanged(int newState) {}

    /**
     * Default no-op, like the other callbacks, so implementers override only what they need.
     */
    default void onDrawerPositionChanged(int position) {}

    /**
     * Called when the configuration is changed.
     */
    default void onConfigurationChanged(Configuration newConfig) {}
}
