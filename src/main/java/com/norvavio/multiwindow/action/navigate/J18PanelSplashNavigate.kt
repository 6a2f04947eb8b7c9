/*
 * Routes action-chain nodes marked for J18 on a two-pane layout. handlerSplashNavigate consumes
 * the leading SplashFragment nodes on the activity controller. handlerMainNavigate picks the left
 * or right pane from the parent graph of the current destination, and the companion's action
 * method consumes the nodes for that pane. Consumed nodes are removed from the chain whether or
 * not they navigate, and a pane that gets no node shows a default page.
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
 *     J18适配基准页跳转关键页面
 */
class J18PanelSplashNavigate(
    navControllerOwner: INavControllerOwner,
    actionChain: ActionChain
) : BasePanelSplashNavigate(navControllerOwner, actionChain) {

    override fun handlerSplashNavigate(): Boolean {
        var node = actionChain.head
        var navigateSplash = false
        val navController = NavControllerWrapper(navControllerOwner.activityNavController)
        // Does nothing if the activity has no real controller. Otherwise only the unbroken run of
        // SplashFragment nodes at the head is consumed, and the first other node ends the loop.
        while (navController.realNavController != null && node != null) {
            if (node.handlerFragment == SplashFragment::class.java) {
                // Splash nodes not meant for J18 are dropped without navigating.
                if (node.isForJ18) {
                    node.navigate(navController, R.id.splash, true)
                    navigateSplash = true
                }
                // next is read before the removal so the walk can go on past the removed node.
                val current = node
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
        // Without a current destination inside a parent graph there is nothing to route, and the
        // chain is left as it is.
        val destination: NavDestination = navController.currentDestination ?: return
        val parentDest: NavDestination = destination.parent ?: return
        val parentId = parentDest.id
        val navOptions: NavOptions =
            NavigationUtils.getNavOptions().setPopUpTo(R.id.placeholderFragment, true).build()
        when (parentId) {
            R.id.nav_left -> {
                val leftNavController = NavControllerWrapper(baseFragment.leftNavController)
                // Left-pane nodes run first, and if none navigated the list action is shown. HOST
                // nodes then run on the activity controller.
                val hasActionNode =
                    action(baseFragment, HandlerHost.LEFT, leftNavController)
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
                    NavControllerWrapper(baseFragment.activityNavController)
                )
            }
            R.id.nav_right -> {
                val rightNavController = baseFragment.rightNavController
                val hasActionNode =
                    action(baseFragment, HandlerHost.RIGHT, rightNavController)
                if (!hasActionNode) {
                    // The right controller is asserted non-null here.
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
            navController: NavControllerWrapper?
        ): Boolean {
            val actionChain = baseFragment.actionChain
            // Returns false without touching the chain when the host or the chain is missing.
            if (handlerHost == null || actionChain == null) {
                return false
            }
            var node = actionChain.head
            var execute = false
            var hasActionNode = false
            while (node != null) {
                val handlerFragment = node.handlerFragment
                // A node matches when its host equals the requested one and its fragment is this
                // fragment's class or MainFragment. Other nodes stay in the chain.
                if (handlerHost == node.handlerHost &&
                    (handlerFragment == baseFragment.javaClass ||
                            handlerFragment == MainFragment::class.java)
                ) {
                    if (node.isForJ18) {
                        if (handlerHost != HandlerHost.HOST) {
                            // For LEFT or RIGHT, the first navigating node pops the placeholder
                            // inclusively and later ones stack on top. For example, LEFT nodes A
                            // then B replace the placeholder with A and put B above it.
                            if (execute) {
                                node.navigate(navController)
                            } else {
                                node.navigate(navController, R.id.placeholderFragment, true)
                                execute = true
                            }
                        } else {
                            node.navigate(navController)
                        }
                        hasActionNode = true
                    }
                    // Matching nodes are removed even when they are not meant for J18.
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
