/*
 * Wraps a NavController so that each navigate overload first delegates to NavControllerWrapper and
 * then may hide the left panel of the given fragment. Overloads that take a destination id check
 * that id against needToShowLeftPanel. The Uri, NavDeepLinkRequest and NavDirections overloads
 * pass no id, so their check runs with the default 0. Navigation always comes before the panel
 * change, so if super.navigate throws, hideLeft is not reached.
 */
package com.norvavio.multiwindow.j18.navcontroller

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import com.norvavio.multiwindow.j18.needToShowLeftPanel
import com.norvavio.multiwindow.j18.hideLeft

class J18NavControllerWapper(val fragment: Fragment, val navController: NavController) :
    NavControllerWrapper(navController) {

    // Hides the left panel unless the destination is one that keeps it visible
    private fun showRightPanel(resId: Int = 0) {
        if (!needToShowLeftPanel.contains(resId)) {
            fragment.hideLeft()
        }
    }

    override fun navigate(resId: Int) {
        super.navigate(resId)
        // For example, navigate(id) with an id in needToShowLeftPanel leaves the left panel
        // visible, and any other id calls fragment.hideLeft().
        showRightPanel(resId)
    }

    override fun navigate(resId: Int, args: Bundle?) {
        super.navigate(resId, args)
        showRightPanel(resId)
    }

    override fun navigate(resId: Int, args: Bundle?, navOptions: NavOptions?) {
        super.navigate(resId, args, navOptions)
        showRightPanel(resId)
    }

    override fun navigate(
        resId: Int,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ) {
        super.navigate(resId, args, navOptions, navigatorExtras)
        showRightPanel(resId)

    }

    override fun navigate(deepLink: Uri) {
        super.navigate(deepLink)
        // The controller resolves the deep link to a destination, but that destination's id never
        // reaches the check here.
        showRightPanel()
    }

    override fun navigate(deepLink: Uri, navOptions: NavOptions?) {
        super.navigate(deepLink, navOptions)
        showRightPanel()
    }

    override fun navigate(
        deepLink: Uri,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ) {
        super.navigate(deepLink, navOptions, navigatorExtras)
        showRightPanel()
    }

    override fun navigate(request: NavDeepLinkRequest) {
        super.navigate(request)
        showRightPanel()
    }

    override fun navigate(request: NavDeepLinkRequest, navOptions: NavOptions?) {
        super.navigate(request, navOptions)
        showRightPanel()
    }

    override fun navigate(
        request: NavDeepLinkRequest,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ) {
        super.navigate(request, navOptions, navigatorExtras)
        showRightPanel()
    }

    override fun navigate(directions: NavDirections) {
        super.navigate(directions)
        showRightPanel()
    }

    override fun navigate(directions: NavDirections, navOptions: NavOptions?) {
        super.navigate(directions, navOptions)
        showRightPanel()
    }

    override fun navigate(directions: NavDirections, navigatorExtras: Navigator.Extras) {
        super.navigate(directions, navigatorExtras)
        showRightPanel()
    }
}
