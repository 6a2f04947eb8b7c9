/*
 * Chain node that navigates by a navigation action id with an optional argument Bundle. Before
 * each navigation, buildBundle adds the extra action callback, if one is set, to the bundle under
 * KEY_EXTRA_ACTION_CALLBACK. Both navigate methods do nothing when the controller is null.
 * Otherwise they use the shared default options, and the second method also adds a pop-up-to
 * target.
 */
package com.norvavio.multiwindow.action.chain

import android.os.Bundle

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

import com.norvavio.multiwindow.action.init.ActionInitCallback
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper
import com.norvavio.multiwindow.ui.BaseNavigateFragment
import com.norvavio.multiwindow.utils.NavigationUtils

import java.io.Serializable

class IDActionNavigateNode(handlerHost: HandlerHost, handlerFragment: Class<out BaseNavigateFragment>) :
    BaseActionNavigateNode(handlerHost, handlerFragment) {

    /**
     * ActionId
     */
    @IdRes
    private var actionId = 0

    /**
     * extra
     */
    private var bundle: Bundle? = null


    /**
     * When set, this callback is serialized into the navigation arguments on every navigate call.
     */
    private var _fragmentActionCallback: com.norvavio.multiwindow.action.init.ActionInitCallback<Fragment>? = null

    override fun navigate(navController: NavControllerWrapper?) {
        if (navController != null) {
            val navOptions =
                NavigationUtils.getNavOptions()
            // The id stays 0 unless setActionId was called.
            navController.navigate(actionId, buildBundle(), navOptions.build())
        }
    }

    override fun navigate(navController: NavControllerWrapper?, popUpTo: Int, mPopUpToInclusive: Boolean) {
        if (navController != null) {
            val bundle = buildBundle()
            val navOptions =
                buildNewNavOptions(popUpTo, mPopUpToInclusive)
            navController.navigate(actionId, bundle, navOptions.build())
        }
    }

    fun setActionId(@IdRes actionId: Int): IDActionNavigateNode {
        this.actionId = actionId
        return this
    }

    @IdRes
    fun getActionId(): Int {
        return actionId
    }

    fun setBundle(bundle: Bundle?): IDActionNavigateNode {
        this.bundle = bundle
        return this
    }

    fun setExtraAction(actionInitCallback: com.norvavio.multiwindow.action.init.ActionInitCallback<Fragment>): IDActionNavigateNode {
        _fragmentActionCallback = actionInitCallback
        return this
    }


    fun getBundle(): Bundle? {
        return bundle
    }

    private fun buildBundle(): Bundle? {
        if (_fragmentActionCallback != null) {
            if (bundle == null) {
                // The new bundle is stored in the field, so later navigations and getBundle see
                // the same object.
                bundle = Bundle()
            }
            // The cast throws ClassCastException if the callback is not Serializable. The entry is
            // written into the stored bundle itself, so a bundle passed to setBundle keeps it
            // afterwards.
            bundle!!.putSerializable(KEY_EXTRA_ACTION_CALLBACK, _fragmentActionCallback as Serializable)
            return bundle
        }
        return bundle
    }

}
