package com.android.email.oplusui.views.refresh

/**
 * The call back to refer the bouncing
 */
interface BounceCallBack {
    /**
     * This method will be called when the bouncing threshold reached
     * and the user set the list free
     */
    fun onRefreshTriggered()

    /**
     * The method will be called while the user choosing to pull down
     * the list, providing the the distance changed.
     *
     * @param offset the distance pulled down.
     */
    fun onOffsetChanged(offset: Float)
}
