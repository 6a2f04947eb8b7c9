/*
 * Drag listener for an activity's views that reacts to drops and drag ends with toasts and
 * analytics. Drags started by this app are recognised by the local state "drag_from_email". Their
 * drops are refused, and if one ends unsuccessfully while not over this view, a toast says it
 * can't be shared. toastEnabled is cleared on ACTION_DRAG_ENTERED and set again on
 * ACTION_DRAG_EXITED, so its value depends on those events arriving in order.
 */
package com.android.email.drag

import android.app.Activity
import android.view.DragEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.compose.ComposeActivity
import com.android.email.utils.LogUtils
import com.android.email.utils.dcs.DcsUtils

class DefaultDropListener(private val ac: Activity) : View.OnDragListener {
    private var toastEnabled: Boolean
    /**
     * Always returns true. Outside drags record result "1" for success and "2" for failure, while
     * local drags are not tracked.
     */
    private fun handleDragResult(event: DragEvent?): Boolean {
        if (event != null) {
            if (!event.result) {
                if (toastEnabled && isLocalEmailDrag(event)) {
                    Toast.makeText(
                        ac,
                        ac.resources.getString(R.string.drag_unable_share_to_app),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            if (!isLocalEmailDrag(event)) {
                DcsUtils.trackEvent(
                    "Attachment",
                    "att_action_drag_result",
                    mapOf("att_action_drag_result" to if (event.result) "1" else "2")
                )
            }
        }
        return true
    }

    @VisibleForTesting
    fun disableResponse(): Boolean {
        toastEnabled = false
        return true
    }

    @VisibleForTesting
    fun enableResponse(): Boolean {
        toastEnabled = true
        return true
    }

    @VisibleForTesting
    fun handleDropAction(p1: DragEvent?): Boolean {
        LogUtils.debug("DefaultDropListener", "handleDropAction p1 = $p1")
        if (p1 != null) {
            if (isLocalEmailDrag(p1)) {
                LogUtils.debug("DefaultDropListener", "handleDropAction no need response")
                return false
            }
            if (!isSupportDrop()) {
                // toast not support
                LogUtils.debug("DefaultDropListener", "handleDropAction not support")
                Toast.makeText(
                    ac,
                    ac.getString(R.string.drag_no_support_add_file),
                    Toast.LENGTH_SHORT
                ).show()
                return true
            }
        }
        return true
    }

    @VisibleForTesting
    fun isLocalEmailDrag(p1: DragEvent): Boolean {
        return "drag_from_email" == p1.localState
    }

    @VisibleForTesting
    fun isSupportDrop(): Boolean {
        LogUtils.debug(
            "DefaultDropListener",
            "isSupportDrop ac:" + ac.componentName.className
        )
        when (ac) {
            is ComposeActivity -> {
                return true
            }

            else -> {
                return false
            }
        }
    }

    /**
     * A null event or an unlisted action returns false. Returning true for ACTION_DRAG_STARTED
     * keeps this view receiving the rest of the drag's events.
     */
    override fun onDrag(p0: View?, p1: DragEvent?): Boolean {
        val action = p1?.action
        LogUtils.debug(
            "DefaultDropListener",
            "onDrag p1 = $p1 action = $action"
        )
        when (action) {
            DragEvent.ACTION_DROP -> return handleDropAction(p1)
            DragEvent.ACTION_DRAG_STARTED -> return true
            DragEvent.ACTION_DRAG_ENTERED -> return disableResponse()
            DragEvent.ACTION_DRAG_LOCATION -> return true
            DragEvent.ACTION_DRAG_EXITED -> return enableResponse()
            DragEvent.ACTION_DRAG_ENDED -> return handleDragResult(p1)
            else -> {}
        }
        return false
    }

    companion object {
    }

    init {
        toastEnabled = true
    }
}
