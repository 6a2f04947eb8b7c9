/*
 * Switches the conversation list into and out of CAB mode. Each call reaches the current list
 * fragment through the activity controller, changes its toolbar menu, notifies the list callbacks
 * and updates cabModeActive. Either call does nothing, leaving the flag untouched, when no list
 * fragment exists.
 */
package com.android.email.browse

import androidx.annotation.VisibleForTesting
import com.android.email.ui.ActivityController
import com.android.email.ui.ControllableActivity
import com.android.email.ui.ConversationListCallbacks
import com.android.email.utils.ObjectConstructInjector

class CabModeHelper(activity: ControllableActivity) {
    // Accessors go through ObjectConstructInjector
    val callbacks: ConversationListCallbacks = activity.conversationListCallbacks
        get() = ObjectConstructInjector.run { field }

    val activityController: ActivityController = activity.activityController
        get() = ObjectConstructInjector.run { field }

    //是否进入CAB_Mode，默认false
    var cabModeActive = false
        get() = ObjectConstructInjector.run { field }
        @VisibleForTesting set(value) {
            ObjectConstructInjector.run { field = value }
        }

    fun startCabMode() {
        val conversationListFragment = activityController.conversationListFragment ?: return

        // Set up CAB menu
        conversationListFragment.setCabModeMenu()

        // Enable CAB mode
        callbacks.onCabModeEntered()
        // The flag is set after the callback, so onCabModeEntered still reads cabModeActive as
        // false.
        cabModeActive = true
    }

    /**
     * 停止选择模式
     */
    fun stopCabMode() {
        val conversationListFragment = activityController.conversationListFragment ?: return
        conversationListFragment.clearToolbarMenu()

        // Disable the CAB mode
        cabModeActive = false
        // The flag is cleared before this callback, so onCabModeExited already reads false.
        callbacks.onCabModeExited()
    }
}
