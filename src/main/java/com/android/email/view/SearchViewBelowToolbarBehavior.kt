/*
 * Moves and shrinks a search view that sits below an app bar as a list scrolls, and springs the
 * list into place when scrolling stops. The first nested scroll start finds the search view,
 * derives pixel thresholds from the app bar and dimension resources, and hooks the list's
 * scroll-change and scroll-state listeners. Each scroll change measures the first visible row's
 * window position and passes the resulting offset to applyOffset. On idle, onScrollIdle may start
 * the spring, and ReboundListener turns each spring step into a scrollBy on the list.
 */
package com.android.email.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.VisibleForTesting
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView

import com.android.email.R
import com.android.email.utils.ResourcesUtils
import com.garberex.appcompat.searchview.COUISearchViewAnimate
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringSystem
import com.google.android.material.appbar.AppBarLayout

class SearchViewBelowToolbarBehavior(
    private val context: Context,
    attrs: AttributeSet?
) : CoordinatorLayout.Behavior<AppBarLayout>(context, attrs) {

    /**
     * Integer spring position already applied to the list; ReboundListener scrolls by the
     * difference from it, so it is reset to 0 whenever the spring restarts from 0.
     */
    var springValue = 0
    private var animatedIcon: ImageView? = null
    var searchView: COUISearchViewAnimate? = null
    var scrollView: View? = null
    private var scrollChild: View? = null

    private var currentOffset = 0
    private var limitOffset = 0
    private var thresholdOffset = 0
    private var thirtyDPMaxHeight = 0
    private var halfScrollHeight = 0
    private var searchViewMarginOffset = 0
    private var minOffset = 0
    private var restOffset = 0
    private var pinnedOffset = 0

    var toolbarHeight = 0
    var collapsedOffset = 0
    var layoutParams: CoordinatorLayout.LayoutParams? = null
    private var windowTop = 0
    private var paddingStart = 0
    private var topMargin = 0
    private var dividerWidthOffset = 0
    private var commonMargin = 0
    private var scrollHeight = 0
    private var lineAlphaRangeOffset = 0

    var animateHeight = 0
    private val mSpringSystem: SpringSystem by lazy { SpringSystem.create() }
    val mLocation: IntArray by lazy { IntArray(2) }
    val mSpring: Spring by lazy { this.mSpringSystem.createSpring() }
    /**
     * When false, both scroll changes and idle states are ignored; set through updateListening.
     */
    var isListening = true

    init {
        this.commonMargin = ResourcesUtils.getDimensionPixelSize(R.dimen.common_margin)
        this.scrollHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.standard_scroll_height)
        this.halfScrollHeight = this.scrollHeight / 2
        this.thirtyDPMaxHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.thirty_dp_below_max_height)
        this.searchViewMarginOffset = ResourcesUtils.getDimensionPixelSize(R.dimen.searchview_margin_offset)
        this.lineAlphaRangeOffset = ResourcesUtils.getDimensionPixelSize(R.dimen.line_alpha_range_change_offset)
        this.dividerWidthOffset = ResourcesUtils.getDimensionPixelSize(R.dimen.divider_width_change_offset)
    }

    private var reboundListener: ReboundListener? = ReboundListener()

    /**
     * Example with toolbarHeight 200 and halfScrollHeight 50: minOffset is 150, so a row at window
     * Y 170 gives offset 30, one at 120 gives 50, and one at 230 gives 0.
     */
    private fun onListScroll() {
        this.scrollChild = null
        val view = this.scrollView
        if (view is ViewGroup && view.childCount > 0) {
            // use the first visible child as the reference for the list position
            for (index in 0 until view.childCount) {
                if (view.getChildAt(index).visibility == View.VISIBLE) {
                    this.scrollChild = view.getChildAt(index)
                    break
                }
            }
        }
        if (this.scrollChild == null) {
            this.scrollChild = this.scrollView
        }

        val windowLocation = IntArray(2)
        val child = this.scrollChild
        if (child != null) {
            child.getLocationInWindow(windowLocation)
        }
        // With no list yet the buffer stays zero, so windowTop reads 0.
        this.windowTop = windowLocation[1]
        if (this.searchView != null) {
            this.currentOffset = Math.abs(
                if (this.windowTop < this.minOffset) this.halfScrollHeight else (
                    if (this.windowTop > this.toolbarHeight) 0
                    else this.toolbarHeight - this.windowTop)
            )
            this.applyOffset(this.currentOffset)
            // Because thresholdOffset is limitOffset minus searchViewMarginOffset, this second
            // value rises from 0 to searchViewMarginOffset without a jump; it is stored in
            // currentOffset but not passed to applyOffset.
            val top = this.windowTop
            val offset: Int
            if (top < this.thresholdOffset) {
                offset = this.searchViewMarginOffset
            } else {
                if (top > this.limitOffset) {
                    offset = 0
                } else {
                    offset = this.limitOffset - top
                }
            }
            this.currentOffset = offset
        }
    }

    @VisibleForTesting
    fun applyOffset(offset: Int) {
        // Percent falls linearly and the view moves up by half the offset: with animateHeight 100
        // and offset 30, percent is 0.7 and translationY is -15.
        this.searchView?.setSearchViewAnimateHeightPercent(1.0f - offset.toFloat() / this.animateHeight)
        this.searchView?.setTranslationY(-(offset.toFloat() / this.animateHeight * this.animateHeight / 2))
    }

    // When scrolling stops with the list partly under the search view, animate it back into place.
    @VisibleForTesting
    fun onScrollIdle(scrollState: Int) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // Uses the child at index 1; with fewer than two children it is null and nothing
            // animates.
            val child: View? = (scrollView as ViewGroup).getChildAt(1)
            if (child != null && this.isListening) {
                child.getLocationInWindow(this.mLocation)
                if (mLocation[1] < toolbarHeight) {
                    val heightPercent: Float = this.searchView?.getSearchViewAnimateHeightPercent() ?: 0.0f
                    // Search view still partly open: the spring ends at the negative gap, e.g. a
                    // row at 170 with toolbarHeight 200 gives -30, scrolling the list back 30
                    // pixels.
                    if (heightPercent > 0.01f) {
                        springValue = 0
                        this.mSpring.setCurrentValue(0.0)
                        this.mSpring.setEndValue(mLocation[1].toDouble() - toolbarHeight)
                    } else {
                        // Search view collapsed: a row between collapsedOffset and toolbarHeight
                        // is scrolled up to collapsedOffset only when the layout height is under
                        // half the full height; animateHeight 100 with paddingTop 20 gives a limit
                        // of 60.
                        if (mLocation[1] > this.collapsedOffset) {
                            val params = this.layoutParams
                            val height: Int
                            if (params != null) {
                                height = params.height
                            } else {
                                height = 0
                            }

                            val animateHeight = this.animateHeight
                            val view = searchView
                            val paddingTop: Int
                            if (view != null) {
                                paddingTop = view.paddingTop
                            } else {
                                paddingTop = 0
                            }

                            if (height < (animateHeight + paddingTop) / 2) {
                                this.springValue = 0
                                this.mSpring.setCurrentValue(0.0)
                                this.mSpring.setEndValue(mLocation[1].toDouble() - collapsedOffset)
                            }
                        }

                    }
                }
            }
        }
    }

    fun updateListening(isListening: Boolean) {
        this.isListening = isListening
    }

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        appBarLayout: AppBarLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int,
    ): Boolean {
        this.mSpring.addListener(this.reboundListener)
        this.scrollView = target
        // A view holds one scroll-change listener, so each gesture replaces the previous one
        // instead of stacking.
        this.scrollView?.setOnScrollChangeListener { _, _, _, _, _ ->
            if (this.isListening) {
                this.onListScroll()
            }
        }

        // Setup runs only while no search view is cached, and thresholds are derived only when the
        // target is a COUIRecyclerView.
        if (this.searchView == null) {
            this.searchView =
                parent.findViewById<View>(R.id.searchView) as COUISearchViewAnimate
            if (this.searchView != null && scrollView is COUIRecyclerView) {
                // toolbarHeight is the app bar plus one search view height, so collapsedOffset
                // equals the app bar height, and limitOffset and minOffset both equal
                // toolbarHeight minus halfScrollHeight.
                this.toolbarHeight =
                    appBarLayout.height + ResourcesUtils.getDimensionPixelSize(com.oplus.sauaar.R.dimen.coui_search_view_height)
                this.collapsedOffset =
                    this.toolbarHeight - ResourcesUtils.getDimensionPixelSize(com.oplus.sauaar.R.dimen.coui_search_view_height)
                this.limitOffset = this.toolbarHeight - this.halfScrollHeight
                this.thresholdOffset = this.limitOffset - this.searchViewMarginOffset
                this.minOffset = this.toolbarHeight - this.halfScrollHeight
                this.restOffset = this.minOffset + this.halfScrollHeight / 2
                this.pinnedOffset = this.toolbarHeight - this.thirtyDPMaxHeight

                (this.scrollView as COUIRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    }

                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        this@SearchViewBelowToolbarBehavior.onScrollIdle(newState)
                    }
                })
                this.animatedIcon =
                    this.searchView?.findViewById<ImageView>(com.oplus.sauaar.R.id.animated_search_icon)
                this.layoutParams =
                    this.searchView?.layoutParams as CoordinatorLayout.LayoutParams

                val view: COUISearchViewAnimate? = this.searchView
                val start =
                    if (view != null) {
                        view.paddingStart
                    } else {
                        0
                    }
                this.paddingStart = start

                this.topMargin = this.layoutParams?.topMargin ?: 0

                this.animateHeight = this.searchView?.height ?: 0
            }
        }

        // Declining the nested scroll means CoordinatorLayout sends no further nested-scroll
        // callbacks for this gesture; the list listeners do the work.
        return false
    }

    // Scrolls the list along with the spring until it reaches its end value.
    private inner class ReboundListener : SimpleSpringListener() {
        override fun onSpringUpdate(spring: Spring) {
            // Example: springValue 0 and currentValue -12.7 scroll by -12, since toInt truncates
            // toward zero, and springValue becomes -12; once it reaches the integer end value the
            // spring is forced to rest.
            if (springValue != mSpring.endValue.toInt() && scrollView is COUIRecyclerView) {
                (scrollView as COUIRecyclerView).scrollBy(0, (spring.currentValue - springValue).toInt())
            } else {
                mSpring.setAtRest()
            }
            springValue = mSpring.currentValue.toInt()
        }
    }

    companion object
}
