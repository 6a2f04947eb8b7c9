/*
 * Tracks the status-bar and header heights for an app bar and works out list-header heights as the
 * bar scrolls. saveState and restoreState carry preStatusBarHeight and headerHeight through a
 * Bundle. A missing bundle resets headerHeight to 0, so the next updateHeaderHeight derives it
 * from the measured app bar plus listTopMargin. updateHeaderHeight hands two heights to a caller
 * callback and, in multi-window mode, asks the app bar's HeadScaleSearchBhv to change height. The
 * behavior is looked up from the bar's CoordinatorLayout params and cached in headScaleBehavior.
 */
package com.android.email.utils.helper

import android.app.Activity
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.android.email.R
import com.android.email.oplusui.behavior.HeadScaleSearchBhv
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.LogUtils
import com.android.email.utils.MeasureUtils
import com.android.email.utils.ResourcesUtils
import com.google.android.material.appbar.AppBarLayout

class AppBarHelper(val activity: Activity?, val appBarLayout: AppBarLayout?) {

    /**
     *  Whether the header is expanded.
     */
    var headerExpanded = false

    /**
     * Status bar height taken at restore time when there is no saved state, and carried across
     * saves under EXTRA_PRE_STATUS_BAR_HEIGHT.
     */
    var preStatusBarHeight = 0
    var headScaleBehavior: HeadScaleSearchBhv? = null
    /**
     * Zero means unknown, and updateHeaderHeight then takes the measured-height branch. Once set,
     * it only grows, during scrolls where the measured app bar is taller.
     */
    var headerHeight = 0

    // Set once the list header has been sized from the measured app bar.
    var isHeaderHeightSet = false

    // Extra offset applied to the header height when the scroll offset is zero
    private var topOffset = 0

    /**
     * Always saves the status-bar height. The header height is saved only above listTopMargin;
     * otherwise restoreState reads getInt's default of 0 and the height is measured again.
     */
    fun saveState(outState: Bundle, initHeight: Int) {
        outState.putInt(
            EXTRA_PRE_STATUS_BAR_HEIGHT,
            preStatusBarHeight
        )
        // Only save the header height when it is greater than the list top margin
        if (initHeight > listTopMargin) {
            LogUtils.debug(
                TAG, "onSaveInstanceState minHeaderHeight: %d listTopMargin: %d",
                initHeight, listTopMargin
            )
            outState.putInt(EXTRA_HEADER_HEIGHT, initHeight)
        }
    }

    fun restoreState(savedState: Bundle?) {
        if (savedState != null) {
            preStatusBarHeight = savedState.getInt(EXTRA_PRE_STATUS_BAR_HEIGHT)
            headerHeight = savedState.getInt(EXTRA_HEADER_HEIGHT)
        } else {
            // if savedState is null, we need to set the preStatusBarHeight to current status bar height
            preStatusBarHeight = StatusBarUtil.computeStatusBarHeight(activity)
            headerHeight = 0
        }
    }

    /**
     * Does nothing outside multi-window mode. Otherwise it resizes the behavior to headerHeight,
     * read straight from the layout params rather than the cached headScaleBehavior.
     */
    @VisibleForTesting
    fun refreshHeadScale() {
        if (!isInMultiWindowMode) {
            return
        }
        appBarLayout?.let { appBar ->
            ((appBar.layoutParams as CoordinatorLayout.LayoutParams).behavior as HeadScaleSearchBhv?)
                ?.changeHeight(true, headerHeight)
        }
    }

    /**
     * False when no HeadScaleSearchBhv is attached to the app bar.
     */
    val isHeadScaleExpanded: Boolean
        get() = findHeadScaleBehavior()?.isInitialized()
            ?: false

    val isAnimating: Boolean
        get() = findHeadScaleBehavior()?.isAnimating() ?: false

    /**
     * Caches the first behavior found; while none is found, the lookup runs again on every call.
     */
    fun findHeadScaleBehavior(): HeadScaleSearchBhv? {
        if (headScaleBehavior == null) {
            val layoutParams = appBarLayout?.layoutParams as? CoordinatorLayout.LayoutParams
            headScaleBehavior = layoutParams?.behavior as? HeadScaleSearchBhv
        }
        return headScaleBehavior
    }

    val isInMultiWindowMode: Boolean
        get() = activity?.isInMultiWindowMode == true


    /**
     * Passes (height for the scroll update, target header height) to action. Example with measured
     * 200, listTopMargin 40, topOffset 10 and headerHeight 0: offset 0 gives (240, 230), and any
     * other offset gives (240, 240).
     */
    fun updateHeaderHeight(offset: Int, action: ((Int, Int) -> Unit)?) {
        val measuredHeight = MeasureUtils.measureViewHeight(appBarLayout)
        // 标题栏滚动时，更新标题的高度
        val updateHeaderHeightByScroll: Int
        val targetHeaderHeight: Int
        // With no stored height, the header is expanded whenever the measured app bar is taller
        // than zero.
        if (headerHeight == 0) {
            updateHeaderHeightByScroll = measuredHeight + listTopMargin
            headerExpanded = updateHeaderHeightByScroll > listTopMargin
            targetHeaderHeight = if (offset == 0) updateHeaderHeightByScroll - topOffset else updateHeaderHeightByScroll
        } else {
            // At the top of the scroll, topOffset is added here, while on the first measure above
            // it is subtracted.
            if (offset == 0) {
                updateHeaderHeightByScroll = headerHeight + topOffset
            } else {
                // Lets a taller measured app bar raise the stored height, so the header never
                // shrinks below what is on screen.
                if (headerHeight < measuredHeight) {
                    headerHeight = measuredHeight
                }
                updateHeaderHeightByScroll = headerHeight
            }
            refreshHeadScale()

            headerExpanded = headerHeight > listTopMargin
            targetHeaderHeight = headerHeight
        }
        // Skipped when action is null, but headerExpanded and headerHeight are still updated.
        action?.invoke(updateHeaderHeightByScroll, targetHeaderHeight)
    }

    /**
     * Read only by updateHeaderHeight, and only when the scroll offset is zero.
     */
    fun setTopOffset(offset: Int) {
        topOffset = offset
    }

    companion object {
        private const val TAG = "AppBarHelper"
        private const val EXTRA_PRE_STATUS_BAR_HEIGHT = "prestatusbarheight"
        private const val EXTRA_HEADER_HEIGHT = "headerHeight"

        /**
         * Resolved once, when the companion object is first initialized.
         */
        @JvmField
        val listTopMargin = ResourcesUtils.getDimensionPixelOffset(R.dimen.list_to_ex_top_padding)

        @JvmField
        val pullRefreshHeadTopPadding = ResourcesUtils.getDimensionPixelOffset(R.dimen.pull_refresh_head_top_padding)

        @JvmField
        val defaultHeaderHeight = ResourcesUtils.getDimensionPixelOffset(R.dimen.default_header_height)
    }
}
