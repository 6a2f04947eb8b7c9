/*
 * Once the action chain is built, moves the activity's main graph to the platform's root graph and
 * passes the chain's activity callback to a lifecycle observer.
 */
package com.norvavio.multiwindow.action.manager

import com.norvavio.multiwindow.action.chain.ActionChain
import com.norvavio.multiwindow.action.init.ActionInitObserver
import com.norvavio.multiwindow.action.platform.PlatformOwner
import com.norvavio.multiwindow.main.HomeActivity
import com.norvavio.multiwindow.utils.NavigationUtils

/**
 *  启动时 action链执行回调 lifecycle借助屏幕生命周期来启动和移除ActionInitCallback
 */
class IntentChainCallBackImpl(
    actionChain: ActionChain,
    activity: HomeActivity,
    isNewIntent: Boolean,
) : BaseIntentChainCallback(actionChain, activity, isNewIntent) {

    override fun onChainBuild(platformOwner: PlatformOwner) {
        val handleId: Int = platformOwner.platform.graphRootId
        val navOptions = NavigationUtils
            .getRightNavOptions().setPopUpTo(handleId, true).build()
        activity.navController2.navigate(handleId, null, navOptions)
        actionChain.activityActionCallback?.let {
            // onCreate is called directly only for a new intent, but the observer is added in both
            // cases.
            if (isNewIntent) {
                it.onCreate(this@IntentChainCallBackImpl.activity)
            }
            val observer = ActionInitObserver(activity, it)
            activity.lifecycle.addObserver(observer)
        }
    }
}
