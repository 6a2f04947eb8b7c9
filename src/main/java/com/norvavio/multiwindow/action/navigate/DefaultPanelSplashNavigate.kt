/*
 * Fallback variant that performs no navigation and leaves the action chain untouched.
 */
package com.norvavio.multiwindow.action.navigate

import com.norvavio.multiwindow.action.chain.ActionChain
import com.norvavio.multiwindow.navcontroller.INavControllerOwner
import com.norvavio.multiwindow.ui.BaseFragment

class DefaultPanelSplashNavigate(
    navControllerOwner: INavControllerOwner,
    actionChain: ActionChain
) : BasePanelSplashNavigate(navControllerOwner, actionChain) {

    override fun handlerSplashNavigate(): Boolean {
        // Always reports that no splash navigation took place.
        return false
    }

    override fun handlerMainNavigate(baseFragment: BaseFragment) {
    }


}
