/*
 * Chain node that navigates with a NavDirections object. It uses its own NavOptions when these are
 * set and the shared defaults otherwise. setDirections must be called before either navigate
 * method, because directions is lateinit and reading it unset throws.
 */
package com.norvavio.multiwindow.action.chain

import androidx.navigation.NavDirections
import androidx.navigation.NavOptions

import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper
import com.norvavio.multiwindow.ui.BaseNavigateFragment
import com.norvavio.multiwindow.utils.NavigationUtils

/**
 * Passing a null host throws NullPointerException here, because of the !! before the base
 * constructor runs.
 */
class DirectionsActionNode(handlerHost: HandlerHost?, handlerFragment: Class<out BaseNavigateFragment>) :
    BaseActionNavigateNode(handlerHost!!, handlerFragment) {
    private lateinit var directions: NavDirections
    var navOptions: NavOptions? = null

    override fun navigate(navController: NavControllerWrapper?) {
        // With a null controller nothing happens.
        navController?.navigate(directions, navOptions ?: NavigationUtils.getNavOptions().build())
    }

    override fun navigate(navController: NavControllerWrapper?, popUpTo: Int, mPopUpToInclusive: Boolean) {
        val options = navOptions
        navController?.navigate(
            directions,
            if (options != null) withPopUpTo(options, popUpTo, mPopUpToInclusive)
            else buildNewNavOptions(popUpTo, mPopUpToInclusive).build()
        )
    }

    /**
     * Copies single-top and the four animations from the stored options into a new options object
     * with the given pop-up-to target. The stored options stay unchanged.
     */
    private fun withPopUpTo(options: NavOptions, popUpTo: Int, inclusive: Boolean): NavOptions {
        return NavOptions.Builder()
            .setLaunchSingleTop(options.shouldLaunchSingleTop())
            .setEnterAnim(options.enterAnim)
            .setExitAnim(options.exitAnim)
            .setPopEnterAnim(options.popEnterAnim)
            .setPopExitAnim(options.popExitAnim)
            .setPopUpTo(popUpTo, inclusive)
            .build()
    }

    fun getDirections(): NavDirections {
        return directions
    }

    fun setDirections(directions: NavDirections): DirectionsActionNode {
        this.directions = directions
        return this
    }


}
