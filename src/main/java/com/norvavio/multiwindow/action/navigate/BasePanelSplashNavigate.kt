/*
 * Contract for platform variants that route the chain's nodes first to the splash page and then to
 * a fragment's panels.
 */
package com.norvavio.multiwindow.action.navigate

import com.norvavio.multiwindow.action.chain.ActionChain
import com.norvavio.multiwindow.navcontroller.INavControllerOwner
import com.norvavio.multiwindow.ui.BaseFragment

/**
 *    基准页跳转关键页面
 */
abstract class BasePanelSplashNavigate(
    var navControllerOwner: INavControllerOwner,
    var actionChain: ActionChain
) {

    /**
     * Implementations return true only when at least one node navigated.
     */
    abstract fun handlerSplashNavigate(): Boolean

    abstract fun handlerMainNavigate(baseFragment: BaseFragment)

}
