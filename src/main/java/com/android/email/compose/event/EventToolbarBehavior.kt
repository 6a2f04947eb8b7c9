/*
 * Drives the event toolbar's divider from scrolling without ever taking part in the nested scroll
 * itself. onStartNestedScroll captures the scroll target, the divider and the Y thresholds, then
 * installs a scroll listener on the target. Each scroll calls onListScroll, which reads the
 * on-screen Y of the target's first visible child and maps it to the divider's alpha and side
 * margins. The dimensions are loaded only by the two-argument constructor, and the thresholds are
 * set once from the toolbar's measured height.
 */
package com.android.email.compose.event

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import com.android.email.R
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * EventToolbarBehavior is a behavior for event toolbar, to deal with the scroll observer.
 */
class EventToolbarBehavior : CoordinatorLayout.Behavior<AppBarLayout> {
    /**
     * A value of 0 means setup has not run; the first qualifying scroll start sets it to the
     * toolbar's measured height.
     */
    private var childHeight: Int = 0
    private var scrollTarget: View? = null

    private lateinit var divider: View

    private lateinit var resources: Resources
    private var dividerLayoutParams: AppBarLayout.LayoutParams? = null
    /**
     * Equals childHeight - lineAlphaRangeOffset; at or above this Y the divider is fully opaque.
     */
    private var collapseStartY: Int = 0
    private var lineAlphaRangeOffset: Int = 0
    /**
     * dividerWidthStart and dividerWidthEnd bound the Y window in which the divider margins
     * change; the window spans dividerWidthChangeOffset.
     */
    private var dividerWidthStart: Int = 0
    private var dividerWidthEnd: Int = 0
    private var dividerWidthChangeOffset: Int = 0
    private var margin: Int = 0

    private var dividerAlpha = 0f
    private var widthFraction = 0f

    /**
     * Constructor
     */
    constructor() : super() {}

    /**
     * Constructor
     * @param context The context.
     * @param attrs The attribute set.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    /**
     * Init resources.
     */
    private fun init(context: Context) {
        resources = context.getResources()
        margin = resources.getDimensionPixelOffset(R.dimen.common_margin)
        lineAlphaRangeOffset = resources.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset)
        dividerWidthChangeOffset = resources.getDimensionPixelOffset(
            R.dimen.divider_width_change_offset
        )
    }

    /**
     * Updates divider's alpha by the [scrollTarget]'s first visible child view.
     */
    private fun onListScroll() {
        // If no visible child is found, the array stays zeroed, so currentY is 0.
        val yLocation = IntArray(2)
        var theFirstVisibleView: View? = null
        if (scrollTarget is ViewGroup) {
            val groupView: ViewGroup = scrollTarget as ViewGroup
            if (groupView.getChildCount() > 0) {
                val childCount: Int = groupView.getChildCount()
                var index: Int = 0
                while (index < childCount) {
                    if (groupView[index].getVisibility() == View.VISIBLE) {
                        theFirstVisibleView = groupView[index]
                        break
                    }
                    ++index
                }
            }
        }
        theFirstVisibleView?.getLocationOnScreen(yLocation)
        val currentY: Int = yLocation.get(1)
        var newLineAlpha: Int
        // With childHeight 200 and lineAlphaRangeOffset 40, collapseStartY is 160. A Y of 180
        // gives 20/40 = alpha 0.5, a Y of 220 gives 0 (hidden), and any Y up to 160 gives alpha 1.
        if (currentY < collapseStartY) {
            newLineAlpha = lineAlphaRangeOffset
        } else if (currentY > childHeight) {
            newLineAlpha = 0
        } else {
            newLineAlpha = childHeight - currentY
        }

        if (currentY > collapseStartY) {
            dividerAlpha = abs(newLineAlpha).toFloat() / lineAlphaRangeOffset
            divider.setAlpha(dividerAlpha)
        } else {
            divider.setAlpha(1f)
        }

        // With dividerWidthEnd 150 and a change offset of 30 (start 120), a Y of 135 gives offset
        // 15 and fraction 0.5, so each side margin is half of margin. Below 120 the margins are 0,
        // so the divider is full width; above 150 the full margin applies.
        val offsetWidth: Int
        if (currentY < dividerWidthStart) {
            offsetWidth = dividerWidthChangeOffset
        } else {
            if (currentY <= dividerWidthEnd) {
                offsetWidth = dividerWidthEnd - currentY
            } else {
                offsetWidth = 0
            }
        }
        widthFraction = abs(offsetWidth).toFloat() / dividerWidthChangeOffset
        // The layout params are set during setup in onStartNestedScroll, which runs before any
        // listener calling this method is installed. Only the start and end margins change; top
        // and bottom are kept.
        dividerLayoutParams!!.setMargins(
            (margin * (1.0F - widthFraction)).toInt(), dividerLayoutParams!!.topMargin,
            (margin * (1.0F - widthFraction)).toInt(), dividerLayoutParams!!.bottomMargin
        )
        divider.setLayoutParams(dividerLayoutParams)
    }

    /**
     * Starts observing the scroll in target view.
     * @param coordinatorLayout The coordinator layout.
     * @param child The child view.
     * @param directTargetChild The direct target child view.
     * @param target The target view.
     * @param axes Supported nested scroll axes.
     * @param type The type of input which cause this scroll event.
     * @return always false.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout, directTargetChild: View, target: View,
        axes: Int, type: Int,
    ): Boolean {
        // Only the AppBarLayout with id event_toolbar is handled.
        if (child.getId() != R.id.event_toolbar) {
            return false
        }

        val inset: Boolean = coordinatorLayout.getFitsSystemWindows()
        val isScrollDirectionV: Boolean = (axes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0
        // Requires a vertical scroll axis and either fitsSystemWindows on the coordinator, or a
        // scrolling child that leaves at most the toolbar's height of room.
        if (isScrollDirectionV && (inset || (coordinatorLayout.getHeight()
                - directTargetChild.getHeight() <= child.getHeight()))
        ) {
            // Setup runs once, so later starts keep the first scroll target, which onListScroll
            // still reads, while the listener is reinstalled on each new target.
            if (childHeight <= 0) {
                childHeight = child.getMeasuredHeight()
                scrollTarget = target
                divider = child.findViewById(R.id.divider_toolbar)
                dividerLayoutParams = divider.getLayoutParams() as AppBarLayout.LayoutParams
                collapseStartY = childHeight - lineAlphaRangeOffset
                dividerWidthEnd = childHeight -
                    resources.getDimensionPixelOffset(R.dimen.divider_width_start_count_offset)
                dividerWidthStart = dividerWidthEnd - dividerWidthChangeOffset
            }
            // NestedScrollView uses its own listener type; other views get
            // View.OnScrollChangeListener. Either call replaces any listener already on the
            // target.
            if (target is NestedScrollView) {
                target.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                    override fun onScrollChange(
                        v: NestedScrollView,
                        scrollX: Int,
                        scrollY: Int,
                        oldScrollX: Int,
                        oldScrollY: Int,
                    ) {
                        onListScroll()
                    }
                })
            } else {
                target.setOnScrollChangeListener(object : View.OnScrollChangeListener {
                    override fun onScrollChange(
                        v: View?,
                        scrollX: Int,
                        scrollY: Int,
                        oldScrollX: Int,
                        oldScrollY: Int,
                    ) {
                        onListScroll()
                    }
                })
            }
        }
        // Returning false means the behavior never accepts the nested scroll; this call is used
        // only to install the listener.
        return false
    }
}
