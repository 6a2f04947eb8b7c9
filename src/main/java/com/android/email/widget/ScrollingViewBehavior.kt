/*
 * A CoordinatorLayout behavior that places a view below an AppBarLayout header it depends on.
 * onMeasureChild sizes a wrap- or match-height child from the parent's height and the header's
 * measured height. layoutChild positions the child in the area starting at the header's bottom,
 * applying horizontal window insets and the child's gravity. With no header among the
 * dependencies, layout falls back to CoordinatorLayout's own.
 */
package com.android.email.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import com.google.android.material.appbar.AppBarLayout

class ScrollingViewBehavior : CoordinatorLayout.Behavior<View> {
    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Declaring the header as a dependency makes CoordinatorLayout lay the header out before this
     * child.
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        // Always true, so CoordinatorLayout never applies its default layout on top of
        // layoutChild.
        this.layoutChild(parent, child, layoutDirection)
        return true
    }

    override fun onMeasureChild(
        parent: CoordinatorLayout,
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int
    ): Boolean {
        val childLpHeight = child.layoutParams.height
        // A fixed height returns false so
        // CoordinatorLayout measures the child itself.
        if (childLpHeight != ViewGroup.LayoutParams.WRAP_CONTENT && childLpHeight != ViewGroup.LayoutParams.MATCH_PARENT) {
            return false
        }
        parent.getDependencies(child).findFirstDependency()?.let { ablDependency ->
            // Let the child handle system window insets like its header does, then re-measure
            if (ablDependency.fitsSystemWindows && !child.fitsSystemWindows) {
                child.fitsSystemWindows = true
                // The child is remeasured in a later pass; returning true keeps the parent from
                // measuring it now.
                if (child.fitsSystemWindows) {
                    child.requestLayout()
                    return true
                }
            }
            var availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec)
            // An UNSPECIFIED spec carries size 0, so the parent's current height is used instead.
            if (availableHeight == 0) {
                availableHeight = parent.height
            }
            val heightWithAblOverlap = availableHeight - ablDependency.measuredHeight
            // Example: 2000 available with a header 200 tall gives 1800, plus a scroll range of
            // 200, so 2000; the mode is EXACTLY for MATCH_PARENT and AT_MOST for WRAP_CONTENT.
            val heightSpec =
                View.MeasureSpec.makeMeasureSpec(
                    heightWithAblOverlap + getScrollRange(ablDependency),
                    if (childLpHeight == -1) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST,
                )
            parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, heightSpec, heightUsed)
            return true
        }
        return false
    }

    /**
     * Returns the first AppBarLayout among the dependencies, or null if there is none.
     */
    private fun List<View>.findFirstDependency(): AppBarLayout? =
        firstOrNull { it is AppBarLayout } as AppBarLayout?

    private fun getScrollRange(child: View): Int {
        // The scroll range is taken as the header's full measured height.
        return child.measuredHeight
    }

    private fun layoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int) {
        val dependencies = parent.getDependencies(child)
        val ablDependency = dependencies.findFirstDependency()
        if (ablDependency == null) {
            parent.onLayoutChild(child, layoutDirection)
            return
        }
        val lp = child.layoutParams as CoordinatorLayout.LayoutParams
        val parentRight = parent.width - parent.paddingRight - lp.rightMargin
        val parentTop = ablDependency.bottom + lp.topMargin
        val parentLeft = parent.paddingLeft + lp.leftMargin
        // With a 2000-pixel parent, no padding or margins and a header bottom of 200, the area
        // runs from 200 to 1800.
        val parentBottom = parent.height - parent.paddingBottom - lp.bottomMargin - ablDependency.bottom
        val parentRect = Rect(parentLeft, parentTop, parentRight, parentBottom)
        // Only the left and right system window insets shift the area.
        val lastInsets = parent.lastWindowInsets
        if (lastInsets != null &&
            parent.fitsSystemWindows &&
            !child.fitsSystemWindows
        ) {
            parentRect.left += lastInsets.systemWindowInsetLeft
            parentRect.right -= lastInsets.systemWindowInsetRight
        }
        val outRect = Rect()
        GravityCompat.apply(resolveGravity(lp.gravity), child.measuredWidth, child.measuredHeight, parentRect, outRect, layoutDirection,)
        // The child's bottom edge is raised by the header's bottom
        child.layout(outRect.left, outRect.top, outRect.right, outRect.bottom - ablDependency.bottom)
    }

    /**
     * NO_GRAVITY is treated as start and top.
     */
    private fun resolveGravity(gravity: Int): Int =
        if (gravity == Gravity.NO_GRAVITY) GravityCompat.START or Gravity.TOP else gravity
}
