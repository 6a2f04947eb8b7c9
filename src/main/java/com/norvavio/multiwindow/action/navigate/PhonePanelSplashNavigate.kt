/*
 * Phone variant. The splash step consumes the chain up to and including the first phone node,
 * which opens the splash page with popUpTo, and then consumes every node after it. The main step
 * swaps a new conversation list into the parent fragment's drawer content.
 */
package com.norvavio.multiwindow.action.navigate

import com.android.email.R
import com.norvavio.multiwindow.action.chain.ActionChain
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper
import com.norvavio.multiwindow.main.ui.list.ConversationListFragment
import com.norvavio.multiwindow.navcontroller.INavControllerOwner
import com.norvavio.multiwindow.ui.BaseFragment

/**
 *     Phone基准页跳转关键页面
 */
class PhonePanelSplashNavigate(
    navControllerOwner: INavControllerOwner,
    actionChain: ActionChain
) : BasePanelSplashNavigate(navControllerOwner, actionChain) {

    override fun handlerSplashNavigate(): Boolean {
        var node = actionChain.head
        val navController = NavControllerWrapper(navControllerOwner.activityNavController)
        var hasSplash = false
        // With no real activity controller nothing runs, the chain stays intact, and false is
        // returned.
        if (navController.realNavController != null) {
            while (node != null) {
                // Nodes are not checked for SplashFragment here, so every non-phone node before
                // the first phone node is discarded.
                if (node.isForPhone) {
                    node.navigate(navController, R.id.splash, true)
                    hasSplash = true
                    actionChain.removeNode(node)
                    break
                }
                val current = node
                node = node.next
                actionChain.removeNode(current)
            }
            /**
             * 首个phone节点跳转splash后，依次执行其后剩余的phone节点
             */
            if (node != null) {
                var innerNode = node.next
                while (innerNode != null) {
                    if (innerNode.isForPhone) {
                        innerNode.navigate(navController)
                        hasSplash = true
                    }
                    // Every later node is removed, whether it is a phone node or not.
                    actionChain.removeNode(innerNode)
                    innerNode = innerNode.next
                }
            }
        }
        return hasSplash
    }

    override fun handlerMainNavigate(baseFragment: BaseFragment, ) {
        // requireParentFragment throws if this fragment has no parent. The replace is committed
        // asynchronously.
        val hosFragment = baseFragment.requireParentFragment()
        val transaction = hosFragment.childFragmentManager.beginTransaction()
        val fragment = ConversationListFragment()
        transaction.replace(R.id.drawer_content, fragment).commit()
    }
}
