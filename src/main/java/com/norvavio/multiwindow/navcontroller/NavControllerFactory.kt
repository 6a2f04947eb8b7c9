/*
 * Chooses a navigation controller owner from the view owner's platform type and wraps the owner's
 * fragment in it; any platform that is neither J_18 nor PAD gets the phone owner.
 */
package com.norvavio.multiwindow.navcontroller

import com.norvavio.multiwindow.action.platform.PlatformType
import com.norvavio.multiwindow.base.ViewOwner

object NavControllerFactory {

    @JvmStatic
    fun create(owner: ViewOwner): INavControllerRealOwner {
        return when (owner.platform.platformType) {
            PlatformType.J_18 -> J18NavControllerOwner(owner.fragment)
            PlatformType.PAD -> PadNavControllerOwner(owner.fragment)
            else -> PhoneNavControllerOwner(owner.fragment)
        }
    }
}
