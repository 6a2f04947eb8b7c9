/*
 * Entry point that picks a navigation strategy from the fragment's platform type and runs it. Each
 * call builds a new navigator of the PAD, J_18, PHONE or default kind, and passes it the fragment
 * as nav controller owner together with the fragment's action chain. The splash call returns the
 * navigator's Boolean result, and the main-page call returns nothing.
 */
package com.norvavio.multiwindow.action

import androidx.navigation.NavGraph

import com.norvavio.multiwindow.action.navigate.BasePanelSplashNavigate
import com.norvavio.multiwindow.action.navigate.DefaultPanelSplashNavigate
import com.norvavio.multiwindow.action.navigate.J18PanelSplashNavigate
import com.norvavio.multiwindow.action.navigate.PadPanelSplashNavigate
import com.norvavio.multiwindow.action.navigate.PhonePanelSplashNavigate
import com.norvavio.multiwindow.action.platform.PlatformType
import com.norvavio.multiwindow.navcontroller.INavControllerOwner
import com.norvavio.multiwindow.ui.BaseFragment

/**
    统一入口管理
 */
object ActionManager {

    @JvmStatic
    fun handlerSplashAction(baseFragment: BaseFragment): Boolean {
        with(baseFragment) {
            val baseNavigatePanelAction = getPanelNavigate(baseFragment)
            return baseNavigatePanelAction.handlerSplashNavigate()
        }
    }

    @JvmStatic
    fun handlerTwoPanelMultiPageAction(baseFragment: BaseFragment) {
        with(baseFragment) {
            val baseNavigatePanelAction = getPanelNavigate(baseFragment)
            baseNavigatePanelAction.handlerMainNavigate(baseFragment)
        }
    }


    /**
     * A new navigator is built for every call, so no state carries over from the splash call to
     * the main call. The cast throws ClassCastException if the fragment does not implement
     * INavControllerOwner.
     */
    private fun getPanelNavigate(baseFragment: BaseFragment): BasePanelSplashNavigate {
        with(baseFragment) {
            val platform = platform
            val actionChain = actionChain
            return when (platform.platformType) {
                PlatformType.PAD -> PadPanelSplashNavigate(baseFragment as INavControllerOwner, actionChain)
                PlatformType.J_18 -> J18PanelSplashNavigate(baseFragment as INavControllerOwner, actionChain)
                PlatformType.PHONE -> PhonePanelSplashNavigate(baseFragment as INavControllerOwner, actionChain)
                else -> DefaultPanelSplashNavigate(baseFragment as INavControllerOwner, actionChain)
            }
        }
    }

    /**
     * 当前目的地所在的NavGraph
     */
    @JvmStatic
    fun getNavGraph(baseFragment: BaseFragment): NavGraph? {
        with(baseFragment) {
            // Null when the controller has no current destination yet, for example before a graph
            // is set.
            return navController.currentDestination?.parent
        }
    }
}
