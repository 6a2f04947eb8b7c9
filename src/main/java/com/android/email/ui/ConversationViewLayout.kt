/*
 * Extends the dialog-closing coordinator layout to also track the dialogs and popups opened from a
 * conversation view. dismissDialog closes each of them, and isDialogShowing reports true when any
 * of them is open. Owners assign the public fields, while the bottom navigation view is looked up
 * once inflation finishes. release runs on detach and drops every reference.
 */
package com.android.email.ui

import android.content.Context
import android.util.AttributeSet
import com.android.email.R
import com.android.email.browse.ReadEmailBottomColorNavigationView
import com.garberex.appcompat.poplist.COUIPopupListWindow

class ConversationViewLayout(
    context: Context,
    attributeSet: AttributeSet
) : CloseDialogCoordinatorLayout(context, attributeSet) {
    var selectionDialog: ColorFolderSelectionDialog? = null
    var selectionPopDialog: COUIPopupListWindow? = null
    var conversationContextClickOperation: ConversationContextClickOperation? = null
    var aggregationController: AggregationController? = null
    private var bottomNavigationView: ReadEmailBottomColorNavigationView? = null
    override fun dismissDialog() {
        super.dismissDialog()
        // Each dismissal is null-safe, so unset fields and an aggregation controller without a
        // dialog or popup are skipped.
        bottomNavigationView?.dismissActiveDialog()
        conversationContextClickOperation?.closeDialog()
        selectionDialog?.dismissDialog()
        selectionPopDialog?.dismiss()
        aggregationController?.getColorFolderDialog()?.dismissDialog()
        aggregationController?.getPopupWindow()?.dismiss()
    }

    override fun isDialogShowing(): Boolean {
        // The base check runs first and the rest stop at the first open dialog. A null holder
        // counts as not showing.
        return super.isDialogShowing() || (bottomNavigationView?.isActiveDialogShowing() == true) ||
                (selectionDialog?.isShowing() == true) || (selectionPopDialog?.isShowing == true) ||
                (aggregationController?.getColorFolderDialog()?.isShowing() == true) ||
                (aggregationController?.getPopupWindow()?.isShowing == true) || (conversationContextClickOperation?.dialog?.isShowing() == true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    /** Drops the tracked dialogs and controllers; the list screen calls it when its view goes. */
    fun release() {
        bottomNavigationView = null
        aggregationController = null
        selectionDialog = null
        selectionPopDialog = null
        // Clears the permission listener before the operation is dropped, so the operation keeps
        // no listener once this layout lets go of it.
        conversationContextClickOperation?.setPermissionListener(null)
        conversationContextClickOperation = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Looks up the child with id navigation_tool, which stays null if the inflated layout has
        // none.
        bottomNavigationView = findViewById(R.id.navigation_tool)
    }

}
