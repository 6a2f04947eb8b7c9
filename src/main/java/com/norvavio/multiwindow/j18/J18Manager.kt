/*
 * Routes back presses on devices where isPadOrJ18 holds between the left and right navigation
 * controllers of the split layout, and decides when the right panel falls back to a welcome
 * destination. handlerBackPress is the entry point: it returns false to leave the press to the
 * caller, and otherwise consumes it, passing it to handlerRightPanelBackPress when only the right
 * panel is visible. Both paths reset the right panel through clearAndNavigateToWelcome, which uses
 * the options from NavigationUtils.getPopupToRightOptions. The id lists pick which destinations
 * trigger that reset.
 */
package com.norvavio.multiwindow.j18

import android.app.Activity
import androidx.navigation.NavController
import com.android.email.R
import com.norvavio.multiwindow.action.platform.isPadOrJ18
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper
import com.norvavio.multiwindow.utils.NavigationUtils

val needToShowLeftPanel = listOf(
    R.id.welcomeFragment,
    R.id.placeholderFragment,
    R.id.welcomeFragmentPlaceHolder,
    R.id.attachmentDetailFragment,
    R.id.nav_right
)

val needClearAndNavigateToWelcomeWhenLeftBackPress = listOf(
    R.id.settingWrapperFragment
)
val needClearAndNavigateToWelcomeWhenRightBackPress = listOf(
    R.id.pdfViewerFragment,
    R.id.emlMessageViewFragment,
    R.id.secureConversationDetailFragment,
    R.id.accountSettingWrapperFragment
)

fun handlerBackPress(
    activity: Activity,
    leftNavController: NavController?,
    navigationPanel: NavController?
): Boolean {
    // The caller also handles the press when the split layout is missing or partially open.
    if (!isPadOrJ18()) return false
    val panel = activity.findViewById<SplitLayoutCustom>(R.id.split_layout)
    if (panel == null) return false
    if (panel.isPartiallyOpen()) {
        return false
    }
    // With the left panel hidden, the right controller handles the press. Otherwise the left
    // controller pops, after first resetting the right panel when the left shows a destination in
    // needClearAndNavigateToWelcomeWhenLeftBackPress.
    if (panel.isLeftHidden()) {
        handlerRightPanelBackPress(navigationPanel)
    } else {
        leftNavController ?: return false
        if (needClearAndNavigateToWelcomeWhenLeftBackPress.contains(leftNavController.currentDestination?.id)
            && navigationPanel != null) {
            navigationPanel.clearAndNavigateToWelcome()
        }
        // popBackStack returns false when nothing could be popped, so the activity finishes, and
        // the press still counts as handled.
        if (!leftNavController.popBackStack()) {
            activity.finish()
        }
    }
    return true
}

fun handlerRightPanelBackPress(navigationPanel: NavController?) {
    navigationPanel ?: return
    // With an entry below the current one, the right panel simply pops. With none, it navigates
    // forward instead: listed destinations go to welcomeFragment with the right-panel pop options,
    // and all others go to welcomeFragmentPlaceHolder.
    val previousEntry = navigationPanel.previousBackStackEntry
    if (previousEntry?.destination != null) {
        val id = previousEntry.destination.id
        if (id == R.id.welcomeFragment) {
            navigationPanel.popBackStack()
        } else {
            navigationPanel.popBackStack()
        }
    } else {
        if (needClearAndNavigateToWelcomeWhenRightBackPress.contains(navigationPanel.currentDestination?.id)) {
            navigationPanel.clearAndNavigateToWelcome()
        } else {
            navigationPanel.navigate(R.id.welcomeFragmentPlaceHolder)
        }
    }
}

fun NavController?.clearAndNavigateToWelcome() {
    this?.navigate(R.id.welcomeFragment, null, NavigationUtils.getPopupToRightOptions())
}

/**
 * AttachmentDetail界面返回导致Attachment界面需要弹出到右屏面板，
 * 因此AttachmentDetail界面返回到Attachment界面，需要清除掉Placeholder和Attachment界面
 * @see needToShowLeftPanel
 */
val invalidNavigationIdsOfAttachment = listOf(
    R.id.welcomeFragmentPlaceHolder,
    R.id.attachmentDetailFragment
)

/**
 * 如果从Attachment界面跳转到的下一页，进行两页面相同的操作时，需要在Navigate之前先弹出无用的栈
 */
fun popUpInvalidNavigation(
    navController: NavControllerWrapper?,
    shouldClear: Boolean
) {
    if (shouldClear) {
        navController?.popUpInValidDestinations(invalidNavigationIdsOfAttachment)
    }
}

fun isBackStackEmptyOrWelcome(
    navController: NavController?
): Boolean {
    // let runs even when the chain yields null, so a null controller or a missing previous entry
    // counts as empty and returns true.
    return navController?.previousBackStackEntry?.destination?.id.let {
        (it == R.id.welcomeFragment || it == R.id.welcomeFragmentPlaceHolder || it == null)
    }
}

/**
 * Shows the right panel alone: the split layout of the fragment's activity hides its left panel.
 * Nothing happens when the activity has no split layout.
 */
fun androidx.fragment.app.Fragment.hideLeft() {
    activity?.findViewById<SplitLayoutCustom>(R.id.split_layout)?.hideLeftPanel()
}
