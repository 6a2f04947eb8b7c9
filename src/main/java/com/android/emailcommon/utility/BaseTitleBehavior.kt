/*
 * Drives a collapsing app-bar title from the scroll of a RecyclerView inside a CoordinatorLayout.
 * bindTo looks up the toolbar, title, subtitle and divider views once, derives scrollRange from
 * the title and subtitle sizes, and attaches scroll and spring listeners to the list. Each scroll
 * change is passed to the subclass through onListScroll. When the list comes to rest partway
 * through the range, a rebound Spring is aimed at the fully collapsed or fully expanded position,
 * and its updates scroll the list step by step. After every spring step and every list layout, the
 * list's top padding is recomputed so that a list shorter than the screen sits lower under the app
 * bar.
 */
package com.android.emailcommon.utility

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.email.R
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ToolbarUtils
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.toolbar.COUIToolbar
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringSystem
import com.google.android.material.appbar.AppBarLayout

/**
 * Subclasses supply onListScroll and read the protected sizes, views and spring to animate the
 * title; the sizes are read once from resources in init.
 */
abstract class BaseTitleBehavior(context: Context, attr: AttributeSet?) :
    CoordinatorLayout.Behavior<AppBarLayout>(context, attr) {
    private val tag = "BaseTitleBehavior"

    protected var appBarWidth: Int = 0
        private set
    protected var scrollRange: Float = 0f
        private set
    /**
     * Last integer spring value already applied to the list, so each spring update scrolls only by
     * the difference.
     */
    protected var scrollPosition: Int = 0

    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var reboundListener: ReboundListener? = null

    protected var dividerLineParams: LinearLayout.LayoutParams? = null
        private set

    protected var subtitleVisible: Boolean = false
        private set
    protected var stateFlag: Boolean = false
        private set
    /**
     * Fixed at true, so isScrollable never blocks the snap on idle.
     */
    val isEnabled: Boolean = true

    var toolbar: COUIToolbar? = null
    protected var contentView: View? = null
    protected var recyclerView: RecyclerView? = null
        private set
    protected var titleText: TextView? = null
        private set
    protected var subtitleText: TextView? = null
        private set
    private var appBarLayout: AppBarLayout? = null
    protected var contentLayout: LinearLayout? = null
        private set
    protected var dividerLine: View? = null
        private set

    private val springSystem = SpringSystem.create()
    /**
     * One spring shared by the idle-snap logic and ReboundListener; its value counts pixels
     * scrolled since the snap started.
     */
    protected val spring: Spring = springSystem.createSpring()

    var primaryColor: Int = 0
    var secondaryColor: Int = 0

    /**
     * Reused buffer for getLocationInWindow; index 1 holds the window y.
     */
    protected val location = IntArray(2)

    private var context: Context = context

    private var responsiveGutter: Int
    protected var margin: Int
        private set

    protected var dividerWidthChangeOffset: Int
        private set

    protected var lineAlphaRangeChangeOffset: Int
        private set

    protected var dividerHeight: Int
        private set

    private var expandedOffset: Int = 0
    protected var titleMarginTop: Float
        private set
    protected var titleWithSubtitleMarginTop: Float
        private set
    protected var titleInitHeight: Int
        private set
    protected var titleFinalHeight: Int
        private set
    private var subtitleHeight: Int

    protected var subtitleFinalMarginBottom: Int
        private set
    protected var titleInitMarginBottom: Int
        private set
    protected var titleEditModeMargin: Int
        private set

    protected var titleInitTextSize: Int
        private set
    protected var titleFinalTextSize: Int
        private set
    protected var titleInitFontVariation: Int
        private set
    protected var titleFinalFontVariation: Int
        private set
    protected var titleWidthDiff: Int
        private set

    protected var contentTopOffset: Int
        private set

    /**
     * Posting defers the padding update until the current layout pass is done, so child positions
     * are final when they are read.
     */
    private val layoutChangeListener =
        View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            v.post {
                adjustListPadding()
            }
        }

    init {
        responsiveGutter =
            ResourcesUtils.getDimensionPixelOffset(com.oplus.sauaar.R.dimen.responsive_ui_gutter)
        val resources = context.resources
        margin = resources.getDimensionPixelOffset(R.dimen.common_margin)

        dividerWidthChangeOffset =
            resources.getDimensionPixelOffset(R.dimen.divider_width_change_offset)

        lineAlphaRangeChangeOffset =
            resources.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset)

        dividerHeight = resources.getDimensionPixelOffset(R.dimen.divider_height)

        titleMarginTop = resources.getDimensionPixelOffset(R.dimen.toolbar_title_margin_top)
            .toFloat()
        titleWithSubtitleMarginTop =
            resources.getDimensionPixelOffset(R.dimen.toolbar_title_with_subtitle_margin_top)
                .toFloat()
        titleInitHeight = resources.getDimensionPixelOffset(R.dimen.toolbar_title_init_height)
        titleFinalHeight = resources.getDimensionPixelOffset(R.dimen.toolbar_title_final_height)
        subtitleHeight = resources.getDimensionPixelOffset(R.dimen.toolbar_subtitle_height)

        titleInitMarginBottom =
            resources.getDimensionPixelOffset(R.dimen.toolbar_title_init_margin_bottom)
        subtitleFinalMarginBottom =
            resources.getDimensionPixelOffset(R.dimen.toolbar_subtitle_final_margin_bottom)

        titleInitTextSize = resources.getDimensionPixelSize(R.dimen.toolbar_title_init_text_size)
        titleFinalTextSize = resources.getDimensionPixelSize(R.dimen.toolbar_title_final_text_size)
        titleInitFontVariation = resources.getInteger(R.integer.toolbar_title_init_font_variation)
        titleFinalFontVariation = resources.getInteger(R.integer.toolbar_title_final_font_variation)
        titleEditModeMargin = resources.getDimensionPixelOffset(R.dimen.toolbar_title_edit_mode_margin)
        titleWidthDiff = resources.getDimensionPixelOffset(R.dimen.toolbar_title_width_diff)

        primaryColor =
            COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorPrimaryNeutral)
        secondaryColor =
            COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorSecondNeutral)
        expandedOffset = resources.getDimensionPixelOffset(R.dimen.appbar_category_top_padding) +
            resources.getDimensionPixelOffset(R.dimen.appbar_layout_height)
        // List-space y where content starts below the expanded title: app-bar height plus top
        // padding, plus the title's initial height and bottom margin.
        contentTopOffset =
            expandedOffset + titleInitHeight + titleInitMarginBottom
    }

    /**
     * Collapsible distance in pixels, for example a 60 px title with a 10 px margin gives 70, or
     * 100 with a visible 30 px subtitle.
     */
    private fun computeTitleOffset(): Float {
        return (
            if (subtitleVisible) {
                titleInitHeight + titleInitMarginBottom + subtitleHeight
            } else {
                titleInitHeight + titleInitMarginBottom
            }
            ).toFloat()
    }

    /**
     * Registers the scroll-change callback, the idle snap listener and the spring listener; the
     * listener objects are created only once and then reused.
     */
    private fun attachListeners() {
        recyclerView?.setOnScrollChangeListener { _, _, _, _, _ ->
            onListScroll()
        }

        if (scrollListener == null) {
            scrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            val topOffset = computeTopOffset(
                                this@BaseTitleBehavior.recyclerView
                            )
                            // A topOffset of -1 from computeTopOffset falls outside
                            // 0..scrollRange, so lists with one child or fewer never snap.
                            if (isScrollable() &&
                                topOffset in 0..scrollRange.toInt()
                            ) {
                                // Snaps toward whichever end is nearer: with scrollRange 100 and
                                // topOffset 70 the spring ends at 30, scrolling 30 px further to
                                // collapse; with topOffset 30 it ends at -30, scrolling back to
                                // expanded.
                                if (topOffset.toFloat() / scrollRange > 0.5) {
                                    scrollPosition = 0
                                    spring.setCurrentValue(0.0)
                                    spring.setEndValue(scrollRange.toDouble() - topOffset)
                                } else {
                                    scrollPosition = 0
                                    spring.setCurrentValue(0.0)
                                    spring.setEndValue(-topOffset.toDouble())
                                }
                            }
                        }

                        else -> {}
                    }
                }
            }
        }
        scrollListener?.let {
            recyclerView?.addOnScrollListener(it)
        }

        if (reboundListener == null) {
            reboundListener = ReboundListener()
        }
        // Called from bindTo only while toolbar is still null, so the listener is normally added
        // once.
        spring.addListener(reboundListener!!)
    }

    /**
     * Keeps the normal top padding unless the last child ends above the list's height, meaning the
     * whole content fits on screen.
     */
    private fun adjustListPadding() {
        recyclerView?.let { recyclerView ->
            var targetPadding = contentTopOffset
            val recyclerHeight = recyclerView.measuredHeight
            val bottomRect = Rect()
            val lastItem = recyclerView.getChildAt(recyclerView.childCount - 1)
            lastItem?.getGlobalVisibleRect(bottomRect)
            if (bottomRect.bottom < recyclerHeight) {
                // 滑动到底部后的最后一条和第一条的距离，其中可能包括了paddingTop
                val topRect = Rect()
                val firstItem = recyclerView.getChildAt(0)
                if (firstItem != null) {
                    firstItem.getGlobalVisibleRect(topRect)
                    val startBottom = bottomRect.bottom - topRect.top
                    val appBarHeight = appBarLayout?.measuredHeight ?: expandedOffset
                    // Free space left after the content span and the app bar; for example a height
                    // of 2000, a span of 800 and an app bar of 500 leave 700.
                    val spaceHeight = recyclerHeight - startBottom - appBarHeight
                    if (spaceHeight > 0) {
                        // Places a third of the free space above the content, below the app bar
                        // and less the gutter: 700 gives 233 + 500 - gutter.
                        targetPadding = (spaceHeight / 3 + appBarHeight - responsiveGutter)
                        LogUtils.debug(tag, "set paddingTop:$targetPadding by spaceHeight:$spaceHeight")
                    }
                }
            }
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                targetPadding,
                recyclerView.paddingRight,
                recyclerView.paddingBottom
            )
        }
    }

    /**
     * Only the first call with toolbar still null looks up views and attaches listeners; later
     * calls only replace recyclerView and add another layout listener.
     */
    fun bindTo(
        appBarLayout: AppBarLayout,
        target: View
    ) {
        // Any target that is not a RecyclerView leaves the list null, so scroll, padding and snap
        // logic all do nothing.
        recyclerView = if (target is RecyclerView) {
            target
        } else {
            null
        }

        recyclerView?.addOnLayoutChangeListener(layoutChangeListener)

        if (toolbar == null) {
            this.appBarLayout = appBarLayout
            toolbar = appBarLayout.findViewById(com.oplus.sauaar.R.id.toolbar)
            ToolbarUtils.setTitleAccessibility(toolbar, true)
            titleText = appBarLayout.findViewById(R.id.toolbar_title)
            appBarWidth = this.appBarLayout?.width ?: 0
            subtitleText = appBarLayout.findViewById(R.id.toolbar_subtitle)
            // Subtitle visibility is sampled once here and fixes scrollRange; later visibility
            // changes do not update it.
            subtitleText?.run { subtitleVisible = this.visibility == View.VISIBLE }
            contentLayout = appBarLayout.findViewById(com.oplus.anim.R.id.content)

            scrollRange = computeTitleOffset()

            dividerLine = appBarLayout.findViewById(com.oplus.sauaar.R.id.divider_line)
            // Other layout param types leave dividerLineParams null for subclasses to check.
            dividerLineParams = if (dividerLine?.layoutParams is LinearLayout.LayoutParams) {
                dividerLine?.layoutParams as LinearLayout.LayoutParams
            } else {
                null
            }

            attachListeners()

            titleText?.let { TitleTypeface.applyTitleTypeface(it) }
        }
    }

    fun isScrollable(): Boolean {
        return isEnabled
    }

    protected abstract fun onListScroll()

    /**
     * Measures how far the first visible child has scrolled into the collapsible range, in pixels.
     */
    fun computeTopOffset(view: RecyclerView?): Int {
        if (view == null || view.childCount <= 1) {
            return -1
        }

        val offset = if (view.childCount > 0) {
            var curOffset = 0
            for (i in 0 until view.childCount) {
                val childView = view.getChildAt(i)
                if (childView != null && childView.visibility == View.VISIBLE) {
                    view.getChildAt(i).getLocationInWindow(location)
                    // For example, a contentTopOffset of 400 and a child at window y 350 give 50.
                    curOffset = contentTopOffset - location[1]
                    break
                }
                view.getChildAt(0).getLocationInWindow(location)
                curOffset = contentTopOffset - location[1]
            }
            curOffset
        } else {
            view.getChildAt(0).getLocationInWindow(location)
            contentTopOffset - location[1]
        }
        // Children still below the content top produce negative values, which are clamped to 0.
        return if (offset >= 0) {
            offset
        } else {
            0
        }
    }

    /**
     * Converts spring motion into list scrolling and stops the spring once the target is reached.
     */
    inner class ReboundListener : SimpleSpringListener() {
        override fun onSpringUpdate(spring: Spring) {
            // Compares against the integer end value because scrollPosition is truncated, so a
            // fractional end such as 29.6 still stops at 29.
            if (scrollPosition != this@BaseTitleBehavior.spring.endValue.toInt()) {
                // Scrolls only by the delta since the last update; a current value of 12.7 with
                // scrollPosition 5 scrolls 7 px.
                recyclerView?.scrollBy(0, (spring.currentValue - scrollPosition).toInt())
            } else {
                this@BaseTitleBehavior.spring.setAtRest()
            }
            // Truncation drops the fraction on each step, and the lost part is picked up in the
            // next delta.
            scrollPosition = this@BaseTitleBehavior.spring.currentValue.toInt()
            adjustListPadding()
        }
    }

    companion object
}
