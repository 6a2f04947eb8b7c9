/*
 * Slides a bottom navigation view out of or into view by animating its bottom margin between 0 and
 * the negative of its full height. The full height is a resource dimension plus extra height from
 * AdaptiveNavigationView. Both directions use a 300 ms animation with the same path interpolator.
 * Hiding waits until the slide ends before it makes the view invisible, tells the fragment to fit
 * the system navigation bar and re-enables the menu. Showing makes the view visible and clears
 * that fit flag as the slide starts.
 */
package com.android.email.oplusui.utils

import com.android.email.oplusui.utils.NavigationBarUtil.applyFragmentNavigationBarFit
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator
import androidx.fragment.app.Fragment
import com.android.email.R
import com.android.email.oplusui.widget.AdaptiveNavigationView
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.garberex.appcompat.bottomnavigation.COUINavigationView

object NavigationAnimUtil {

    /**
     * Slides the navigation view out by animating its bottom margin, then hides it.
     */
    @JvmStatic
    @JvmOverloads
    fun Fragment.animateHideNavigation(navigationView: COUINavigationView) {
        val navHeight = ResourcesUtils.getDimensionPixelSize(
            R.dimen.color_bottom_tool_navigation_height
        )
        val extraHeight = AdaptiveNavigationView.getExtraNavigationHeight(navigationView)
        // The offset is the full height, negated. For example, with navHeight 150 and extraHeight
        // 30 it is -180, enough to push the whole view past the bottom edge.
        val offsetMarginApplied = (-navHeight) - extraHeight
        // The view height is pinned to the resource dimension, so the margin offset matches what
        // is drawn.
        ViewUtils.setViewHeight(navigationView, navHeight)
        // The margin is set to the end offset at once, and the animator then drives it from 0 down
        // to that offset on each frame.
        ViewUtils.setBottomMargin(navigationView, offsetMarginApplied)
        val animator = ValueAnimator.ofInt(0, offsetMarginApplied).apply {
            duration = 300L
            interpolator = PathInterpolator(0.3f, 0f, 0.1f, 1f)
        }
        animator.addUpdateListener { animation: ValueAnimator ->
            val marginOffset = animation.animatedValue as Int
            ViewUtils.setBottomMargin(navigationView, marginOffset)
        }
        // The fragment is captured here because inside the anonymous listener `this` refers to the
        // listener rather than the fragment.
        val fragment = this
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                navigationView.visibility = View.INVISIBLE
                fragment.applyFragmentNavigationBarFit(true)
                val menu = navigationView.menu
                val size = menu.size()
                // Each item index is used as a group id to enable, and any tint on that item's
                // icon is cleared before the view is shown again.
                for (i in 0 until size) {
                    menu.setGroupEnabled(i, true)
                    val icon = menu.getItem(i).icon
                    icon?.setTintList(null)
                }
            }
        })
        animator.start()
    }

    /**
     * Shows the navigation view and slides it in by animating its bottom margin.
     */
    @JvmStatic
    @JvmOverloads
    fun Fragment.animateShowNavigation(navigationView: COUINavigationView) {
        val navHeight = ResourcesUtils.getDimensionPixelSize(
            R.dimen.color_bottom_tool_navigation_height
        )
        val extraHeight = AdaptiveNavigationView.getExtraNavigationHeight(navigationView)
        // This mirrors the hide offset, so the view starts fully below the edge and the animator
        // raises its margin to 0.
        val beginMargin = (-navHeight) - extraHeight
        ViewUtils.setViewHeight(navigationView, navHeight)
        ViewUtils.setBottomMargin(navigationView, 0)
        val animator = ValueAnimator.ofInt(beginMargin, 0).apply {
            duration = 300L
            interpolator = PathInterpolator(0.3f, 0f, 0.1f, 1f)
        }
        animator.addUpdateListener { animation: ValueAnimator ->
            val marginOffset = animation.animatedValue as Int
            ViewUtils.setBottomMargin(navigationView, marginOffset)
        }
        val fragment = this
        animator.addListener(object : AnimatorListenerAdapter() {
            // The view becomes visible at the start, unlike hide, which waits for the end, so the
            // view can be seen while it slides in.
            override fun onAnimationStart(animation: Animator) {
                navigationView.visibility = View.VISIBLE
                fragment.applyFragmentNavigationBarFit(false)
            }
        })
        animator.start()
    }
}
