/*
 * Base for callbacks that hold an action chain and its HomeActivity and react once the chain is
 * built for a platform.
 */
package com.norvavio.multiwindow.action.manager

import com.norvavio.multiwindow.action.chain.ActionChain
import com.norvavio.multiwindow.action.platform.PlatformOwner
import com.norvavio.multiwindow.main.HomeActivity

abstract class BaseIntentChainCallback(
    var actionChain: ActionChain,
    var activity: HomeActivity,
    val isNewIntent: Boolean
) {

    abstract fun onChainBuild(platformOwner: PlatformOwner)

}
