package com.android.email.oplusui.views.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * BounceLayout drives subclasses. It calls onPull with every offset change, isThresholdReached
 * while its scroller runs, and isRefreshReady and startLoading on release.
 */
abstract class BaseLoadingView(
    context: Context, attrs: AttributeSet?, defStyle: Int
) : FrameLayout(context, attrs, defStyle) {
    /**
     * BounceLayout copies its own threshold here each time that threshold is set. A value written
     * directly is overwritten by the next such copy.
     */
    var mDragDistanceThreshold = 0

    /**
     * BounceLayout.setLoadingView sets this to false when bouncing is disallowed.
     */
    protected var mCanTranslation = true

    fun setCanTranslation(canTranslation: Boolean) {
        mCanTranslation = canTranslation
    }

    /**
     * Check if the condition for refresh triggering are met.
     *
     * @return A boolean value that indicates whether the refresh has been triggered.
     */
    abstract fun isThresholdReached(): Boolean

    /**
     * The method is for indicating that the user released the list manually and in a valid way.
     *
     * @return A Boolean value that indicates whether the user set the list free and in valid way.
     */
    abstract fun isRefreshReady(): Boolean

    /**
     * The method will be called from the frame while the user is pulling down.
     * it should be used to make something while pulling down based on the given distance.
     *
     * @param offset passed indicate the distance the user pulled down
     */
    abstract fun onPull(offset: Float)

    /**
     * The method determines whether translation is allowed during dragging.
     *
     * return A boolean value indicating whether translation is enabled.
     */
    abstract fun isTranslationEnabled(): Boolean

    /**
     * The method should be used to make something when bouncing back after pulling.
     */
    abstract fun reset()

    /**
     * The method should be used to start the loading.
     */
    abstract fun startLoading()

    /**
     * The method should be used to get the height of the loading view.
     *
     * @return an integer indicating the height of the loading view.
     */
    abstract fun getLoadingViewHeight(): Int

    /**
     * Receives the scrollable view given to BounceLayout.setLoadingView, which may be null.
     */
    abstract fun setParent(parent: ViewGroup?)

    companion object
}
