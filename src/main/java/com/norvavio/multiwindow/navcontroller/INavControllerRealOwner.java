/*
 * Supplies the left, right and activity-level navigation controllers, all as plain NavController
 * instances.
 */
package com.norvavio.multiwindow.navcontroller;

import androidx.navigation.NavController;

public interface INavControllerRealOwner {

    NavController getLeftNavController();
    NavController getRightNavController();
    NavController getActivityNavController();

}
