/*
 * A CoordinatorLayout that closes a tracked dialog on touch. While currentDialog is showing, a
 * touch dismisses it and is consumed, and interception returns true so children never see the
 * event. Callers assign currentDialog, and detaching from the window dismisses and clears it.
 */
package com.android.email.ui

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout

open class CloseDialogCoordinatorLayout : CoordinatorLayout {
    var currentDialog: Dialog? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    protected open fun dismissDialog() {
        currentDialog?.dismiss()
    }

    protected open fun isDialogShowing() = currentDialog?.isShowing == true

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dismissDialog()
        currentDialog = null
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The touch that dismisses the dialog is consumed instead of reaching the layout or its
        // children.
        if (isDialogShowing()) {
            dismissDialog()
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if(isDialogShowing()) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }
}
