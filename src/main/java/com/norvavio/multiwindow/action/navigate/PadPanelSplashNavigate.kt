/*
 * Pad counterpart of the panel routing. Splash nodes at the chain's head and pane nodes matched by
 * host and fragment are consumed on the matching controllers, but only nodes marked for Pad
 * navigate. The companion's action method takes a raw NavController and wraps it itself. A missing
 * controller makes it return false, so the pane falls back to its default page.
 */
package com.norvavio.multiwindow.action.navigate

import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions

import com.android.email.R
import com.norvavio.multiwindow.action.chain.ActionChain
import com.norvavio.multiwindow.action.chain.HandlerHost
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper
import com.norvavio.multiwindow.main.MainFragment
import com.norvavio.multiwindow.main.SplashFragment
import com.norvavio.multiwindow.navcontroller.INavControllerOwner
import com.norvavio.multiwindow.ui.BaseFragment
import com.norvavio.multiwindow.utils.NavigationUtils

/**
 *     Pad基准页跳转关键页面
 */
class PadPanelSplashNavigate(
    navControllerOwner: INavControllerOwner,
    actionChain: ActionChain
) : BasePanelSplashNavigate(navControllerOwner, actionChain) {

    override fun handlerSplashNavigate(): Boolean {
        var node = actionChain.head
        var navigateSplash = false
        val navController = NavControllerWrapper(navControllerOwner.activityNavController)
        // With no real activity controller the chain is left intact. Otherwise only the leading
        // run of SplashFragment nodes is consumed, and the first other node stops the walk.
        while (navController.realNavController != null && node != null) {
            if (node.handlerFragment == SplashFragment::class.java) {
                // Splash nodes not meant for Pad are removed without navigating.
                if (node.isForPad) {
                    node.navigate(navController, R.id.splash, true)
                    navigateSplash = true
                }
                val current = node
                // next is taken before removal so the loop can continue.
                node = node.next
                actionChain.removeNode(current)
            } else {
                break
            }
        }
        return navigateSplash
    }

    override fun handlerMainNavigate(baseFragment: BaseFragment, ) {
        val navController: NavController = baseFragment.navController
        // Routing needs a current destination that sits inside a parent graph. Otherwise nothing
        // happens.
        val destination: NavDestination = navController.currentDestination ?: return
        val parentDest: NavDestination = destination.parent ?: return
        val parentId = parentDest.id
        val navOptions: NavOptions =
            NavigationUtils.getNavOptions().setPopUpTo(R.id.placeholderFragment, true).build()
        when (parentId) {
            R.id.nav_left -> {
                val leftNavController = baseFragment.leftNavController
                val hasActionNode =
                    action(baseFragment, HandlerHost.LEFT, leftNavController)
                // The list is shown only when no LEFT node navigated. HOST nodes are then run on
                // the activity controller either way.
                if (!hasActionNode) {
                    leftNavController.navigate(
                        R.id.action_placeholder_to_list,
                        null,
                        navOptions
                    )
                }
                action(
                    baseFragment,
                    HandlerHost.HOST,
                    baseFragment.activityNavController
                )
            }
            R.id.nav_right -> {
                val rightNavController = baseFragment.rightNavController
                val hasActionNode =
                    action(
                        baseFragment,
                        HandlerHost.RIGHT,
                        rightNavController?.realNavController
                    )
                if (!hasActionNode) {
                    // Asserts that the wrapper exists before showing the welcome page.
                    rightNavController!!.navigate(
                        R.id.welcomeFragment, null, navOptions
                    )
                }
            }
        }
    }

    companion object {

        private fun action(
            baseFragment: BaseFragment,
            handlerHost: HandlerHost?,
            navControllerReal: NavController?
        ): Boolean {
            // Returns false before reading the chain when there is no controller, so no nodes are
            // removed.
            if (navControllerReal == null) {
                return false
            }
            val navController = NavControllerWrapper(navControllerReal)
            val actionChain = baseFragment.actionChain
            if (handlerHost == null || actionChain == null) {
                return false
            }
            var node = actionChain.head
            var execute = false
            var hasActionNode = false
            while (node != null) {
                val handlerFragment = node.handlerFragment
                // Matches nodes for this host whose fragment is this fragment's class or
                // MainFragment. Non-matching nodes are skipped and kept.
                if (handlerHost == node.handlerHost &&
                    (handlerFragment == baseFragment.javaClass ||
                            handlerFragment == MainFragment::class.java)
                ) {
                    if (node.isForPad) {
                        if (handlerHost != HandlerHost.HOST) {
                            // For a pane host, the first Pad node replaces the placeholder and
                            // later ones stack. For example, RIGHT nodes X then Y leave X above
                            // the popped placeholder and Y on top. HOST nodes always navigate
                            // plainly.
                            if (!execute) {
                                node.navigate(navController, R.id.placeholderFragment, true)
                                execute = true
                            } else {
                                node.navigate(navController)
                            }
                        } else {
                            node.navigate(navController)
                        }
                        hasActionNode = true
                    }
                    // Matching nodes are removed even when they are not meant for Pad.
                    actionChain.removeNode(node)
                    node = node.next
                } else {
                    node = node.next
                }
            }
            return hasActionNode
        }
    }

}
