/*
 * Declares one callback that takes deltas and velocities on both axes and returns a Boolean.
 */
package com.android.email.oplusui.views.refresh

interface EventForwardingHelper {
    fun dispatchEvent(
        deltaX: Float,
        deltaY: Float,
        velocityX: Float,
        velocityY: Float
    ): Boolean
}
