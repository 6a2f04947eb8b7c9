package com.norvavio.multiwindow.main.panelcontroller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.norvavio.multiwindow.main.ScreenMode;

/**
 * PanelController manages the views in a specific panel when the screen mode changes.
 */
public interface PanelController {

    /**
     * The panel's views controlled by PanelController.
     */
    View onInflateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * Called once the panel's view has been inflated.
     */
    void onViewCreated(View view, Bundle savedInstanceState);

    /**
     * On ScreenMode Changed.
     */
    void onScreenModeChanged(ScreenMode mode);

    /**
     * Counterpart to onInflateView and onViewCreated. Drops whatever the controller holds for its
     * panel.
     */
    void release();

}
