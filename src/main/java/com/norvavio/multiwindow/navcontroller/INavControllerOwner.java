package com.norvavio.multiwindow.navcontroller;

import androidx.navigation.NavController;

import navhost.RightNavController;

public interface INavControllerOwner {
    NavController getLeftNavController();
    /**
     * Unlike the other two, the right-side controller has the RightNavController type.
     */
    RightNavController getRightNavController();
    NavController getActivityNavController();
}
