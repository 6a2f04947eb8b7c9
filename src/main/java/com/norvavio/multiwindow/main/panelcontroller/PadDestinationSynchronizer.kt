/*
 * Keeps a right NavController in step with a left one. When the left one moves to any destination
 * other than sidebarFragment while the right one shows accountListFragment, the right one
 * navigates to welcomeFragment with NavigationUtils pop options. unTrack removes the listener and
 * clears both references.
 */
package com.norvavio.multiwindow.main.panelcontroller

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.android.email.R
import com.norvavio.multiwindow.utils.NavigationUtils

class PadDestinationSynchronizer: NavController.OnDestinationChangedListener, IDestinationSynchronizer {

    private var leftController:  NavController? = null
    private var rightController:  NavController? = null

    override fun track(vararg controllers: NavController) {
        // Needs at least two controllers, left first. Fewer throws ArrayIndexOutOfBoundsException,
        // and any beyond the second are ignored.
        leftController = controllers[0]
        rightController = controllers[1]
        leftController?.addOnDestinationChangedListener(this)
    }

    override fun unTrack() {
        leftController?.removeOnDestinationChangedListener(this)
        rightController = null
        leftController = null
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        if (destination.id != R.id.sidebarFragment) {
            rightController?.apply {
                if (currentDestination?.id == R.id.accountListFragment) {
                    rightController?.navigate(R.id.welcomeFragment,null, NavigationUtils.getPopupToRightOptions())
                }
            }
        }
    }
}
