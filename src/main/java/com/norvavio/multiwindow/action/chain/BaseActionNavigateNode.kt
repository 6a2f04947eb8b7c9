/*
 * Base of the nodes in a doubly linked action chain. Each node holds its host, the fragment class
 * it handles and the set of platforms it targets, which is built up through chained for* calls.
 * Subclasses do the actual navigation, with or without popping the back stack up to a given
 * destination.
 */
package com.norvavio.multiwindow.action.chain

import androidx.navigation.NavOptions

import com.norvavio.multiwindow.action.platform.PlatformType
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper
import com.norvavio.multiwindow.ui.BaseNavigateFragment
import com.norvavio.multiwindow.utils.NavigationUtils

abstract class BaseActionNavigateNode(val handlerHost: HandlerHost, val handlerFragment: Class<out BaseNavigateFragment>) {
    @JvmField
    var next: BaseActionNavigateNode? = null
    @JvmField
    var prev: BaseActionNavigateNode? = null
    /**
     * An empty set means no platform was chosen, so the node matches every platform. For example,
     * after only forPhone(), isForPhone is true and isForPad is false, but with no call at all
     * both are true.
     */
    var platformTypes: MutableSet<PlatformType> = mutableSetOf()

    fun forPadOrJ18(): BaseActionNavigateNode {
        return this.forPad().forJ18()
    }

    fun forPad(): BaseActionNavigateNode {
        platformTypes.add(PlatformType.PAD)
        return this
    }

    fun forJ18(): BaseActionNavigateNode {
        platformTypes.add(PlatformType.J_18)
        return this
    }

    fun forPhone(): BaseActionNavigateNode {
        platformTypes.add(PlatformType.PHONE)
        return this
    }

    val isForJ18: Boolean
        get() = platformTypes.isEmpty() || platformTypes.contains(PlatformType.J_18)

    val isForPad: Boolean
        get() = platformTypes.isEmpty() || platformTypes.contains(PlatformType.PAD)

    val isForPhone: Boolean
        get() = platformTypes.isEmpty() || platformTypes.contains(PlatformType.PHONE)

    abstract fun navigate(navController: NavControllerWrapper?)

    abstract fun navigate(navController: NavControllerWrapper?, popUpTo: Int, mPopUpToInclusive: Boolean)

    /**
     * 构建带popUpTo的导航选项
     */
    protected fun buildNewNavOptions(popUpTo: Int, mPopUpToInclusive: Boolean): NavOptions.Builder {
        // Starts from the shared defaults in NavigationUtils and only adds the pop-up-to target.
        // The caller still has to call build().
        return NavigationUtils.getNavOptions()
            .setPopUpTo(popUpTo, mPopUpToInclusive)
    }

    companion object {
        const val KEY_EXTRA_ACTION_CALLBACK: String = "KEY_EXTRA_ACTION_CALLBACK"
    }
}
