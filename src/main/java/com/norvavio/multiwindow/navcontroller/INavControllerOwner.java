package com.norvavio.multiwindow.navcontroller;

import androidx.navigation.NavController;

import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper;

public interface INavControllerOwner {
    NavController getLeftNavController();
    /**
     * Unlike the other two, the right-side controller is wrapped in a NavControllerWrapper.
     */
    NavControllerWrapper getRightNavController();
    NavController getActivityNavController();
}
