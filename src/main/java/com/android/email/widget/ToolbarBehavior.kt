/*
 * A CoordinatorLayout behavior for an AppBarLayout that fades and resizes a divider inside it as
 * the scrolling content moves. On the first qualifying vertical nested scroll, onStartNestedScroll
 * records the toolbar height, the scroll target and the divider, derives the thresholds, and
 * attaches a scroll change listener to the target. Each scroll then calls onListScroll, which
 * reads the window y of the target's first visible child and maps it to the divider's alpha and
 * side margins. The behavior itself never accepts nested scrolls.
 */
package com.android.email.widget

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.get
import com.android.email.R
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

class ToolbarBehavior : CoordinatorLayout.Behavior<AppBarLayout>, AbsListView.OnScrollListener {
    private var scrollTarget: View? = null
    private lateinit var divider: View
    private var dividerLayoutParams: AppBarLayout.LayoutParams? = null
    /**
     * Assigned only through init from the two-argument constructor; onStartNestedScroll reads it.
     */
    private lateinit var resources: Resources
    private var commonMargin = 0
    private var toolbarHeight = 0
    private var scrollStartOffset = 0
    private var lineAlphaRangeOffset = 0
    private var dividerWidthChangeStart = 0
    private var dividerWidthStart = 0
    private var dividerWidthChangeOffset = 0

    private var dividerAlpha = 0f
    private var dividerWidthRatio = 0f

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }


    private fun init(context: Context) {
        resources = context.resources
        commonMargin = resources.getDimensionPixelOffset(R.dimen.common_margin)
        lineAlphaRangeOffset = resources.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset)
        dividerWidthChangeOffset = resources.getDimensionPixelOffset(R.dimen.divider_width_change_offset)
    }

    // Fades the divider and narrows its side margins by the position of the first visible list child
    private fun onListScroll() {
        var firstVisibleView: View? = null
        val firstVisibleViewRect = IntArray(2)
        val listView = scrollTarget
        if (listView is ViewGroup && listView.childCount > 0) {
            for (i in 0 until listView.childCount) {
                if (listView[i].visibility == View.VISIBLE) {
                    firstVisibleView = listView[i]
                    break
                }
            }
        }
        firstVisibleView?.getLocationInWindow(firstVisibleViewRect)
        // With no visible child the location stays 0, which falls below both thresholds when they
        // are positive, giving full alpha and zero side margins.
        val listViewTop = firstVisibleViewRect[1]
        val verticalOffset =
            if (listViewTop < scrollStartOffset) {
                -lineAlphaRangeOffset
            } else if (listViewTop > toolbarHeight) {
                0
            } else {
                -(listViewTop - toolbarHeight)
            }
        if (listViewTop > scrollStartOffset) {
            // Example: a toolbar of 150 and a range of 30 give a start of 120; a top at 135 yields
            // offset 15 and alpha 0.5, and a top above 150 yields 0.
            dividerAlpha = abs(verticalOffset).toFloat() / lineAlphaRangeOffset
            divider.alpha = dividerAlpha
        } else {
            divider.alpha = 1f
        }
        val widthChangeOffset =
            if (listViewTop < dividerWidthChangeStart) {
                -dividerWidthChangeOffset
            } else if (listViewTop > dividerWidthStart) {
                0
            } else {
                -(listViewTop - dividerWidthStart)
            }
        // The ratio runs from 0 at dividerWidthStart to 1 at dividerWidthChangeStart; with
        // commonMargin 24 and ratio 0.5, both side margins become 12.
        dividerWidthRatio = abs(widthChangeOffset).toFloat() / dividerWidthChangeOffset
        dividerLayoutParams!!.setMargins(
            (commonMargin * (1 - dividerWidthRatio)).toInt(),
            dividerLayoutParams!!.topMargin,
            (commonMargin * (1 - dividerWidthRatio)).toInt(),
            dividerLayoutParams!!.bottomMargin,
        )
        // Reassigning the layout params makes the view apply the new margins.
        divider.layoutParams = dividerLayoutParams
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        if ((nestedScrollAxes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0) {
            val hasSystemWindowInsets: Boolean = coordinatorLayout.fitsSystemWindows
            // Applies only when the layout fits system windows
            // or the toolbar covers the height left beside the scrolling child
            if (hasSystemWindowInsets ||
                coordinatorLayout.height - directTargetChild.height <= child.height
            ) {
                // The setup runs once, while toolbarHeight is still unset; later calls only
                // reattach the listener.
                if (toolbarHeight <= 0) {
                    toolbarHeight = child.measuredHeight
                    scrollTarget = target
                    divider = child.findViewById<View>(R.id.divider_toolbar)
                    dividerLayoutParams = divider.layoutParams as AppBarLayout.LayoutParams
                    scrollStartOffset = toolbarHeight - lineAlphaRangeOffset
                    dividerWidthStart = toolbarHeight - resources.getDimensionPixelOffset(R.dimen.divider_width_start_count_offset)
                    dividerWidthChangeStart = dividerWidthStart - dividerWidthChangeOffset
                }
                // Replaces any earlier scroll change listener on the target.
                target.setOnScrollChangeListener { _, _, _, _, _ ->
                    onListScroll()
                }
            }
        }
        // Returning false declines the nested scroll, so divider updates come only from the scroll
        // listeners.
        return false
    }

    override fun onScrollStateChanged(absListView: AbsListView, i: Int) {}
    /**
     * Runs the same update when this behavior is registered as an AbsListView scroll listener.
     */
    override fun onScroll(absListView: AbsListView, i: Int, i2: Int, i3: Int) {
        onListScroll()
    }
}
