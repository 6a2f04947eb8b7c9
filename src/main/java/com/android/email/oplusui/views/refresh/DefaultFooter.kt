/*
 * Draws a pull-to-load footer whose animation view turns as the drag grows, with an integer state
 * that moves through pulling (1), past threshold (2), refreshing (3) and reset (4). The host feeds
 * drag offsets to onPull and asks isRefreshReady whether to switch into state 3. It then calls
 * startLoading to resume the animation and reset when loading is done. Attaching resumes the
 * animation in state 3, and detaching pauses it if it is running.
 */
package com.android.email.oplusui.views.refresh

import android.content.Context
import android.os.Parcelable
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.email.R
import com.oplus.anim.EffectiveAnimationView
import kotlin.math.abs

class DefaultFooter(context: Context) : BaseLoadingView(context, null, 0) {

    private lateinit var animationView: EffectiveAnimationView

    /**
     * Starts at 0. onPull, isRefreshReady and reset move it through 1 to 4, and once it is 3
     * onPull changes nothing but translation.
     */
    private var state = 0

    private var loadingViewHeight = 0
    /**
     * Drag distance below which the rotation stays put. It is 0 here unless it is set from
     * outside.
     */
    var mDistanceBeginAnimation = 0

    /**
     * Absolute value of the latest offset, compared against the threshold and the loading height.
     */
    private var dragDistance = 0f

    private var hapticEnabled = false

    init {
        loadingViewHeight = this.context.resources.getDimensionPixelSize(R.dimen.default_footer_loading_height)
        val footerView = LayoutInflater.from(context).inflate(R.layout.pull_refresh_footer_default, this, false)
        animationView = footerView.findViewById(R.id.pull_refresh_loading_view)
        addView(footerView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingViewHeight))
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable?>) {
        // Child view state is intentionally not restored.
    }

    override fun startLoading() {
        // Resumes the animation after a 100 ms delay, posted on the animation view so that it runs
        // on that view's thread.
        animationView.postDelayed({ startAnimation(animationView) }, 100L)
    }

    override fun reset() {
        state = 4
        var view: View = animationView
        animationView.pauseAnimation()
        view.clearAnimation()
        view.visibility = View.VISIBLE
    }

    /**
     * Works on the absolute offset, but any non-negative raw offset resets the view to state 1,
     * rotation 270 and progress 0 on every call.
     */
    override fun onPull(offsetY: Float) {
        val offsetXY = abs(offsetY)
        dragDistance = offsetXY
        if (mCanTranslation) {
            this.translationY = offsetY
        }
        if (state == 3) {
            return
        }
        if (offsetY >= 0.0f) {
            state = 1
            animationView.apply {
                visibility = View.VISIBLE
                rotation = 270f
                if (this.isAnimating()) {
                    this.pauseAnimation()
                }
                progress = 0f
            }

        }
        if (state == 1) {
            if (offsetXY > mDistanceBeginAnimation) {
                val beginDistance = mDistanceBeginAnimation
                var pull = offsetXY - beginDistance

                // Example: with begin 0 and threshold 200, an offset of 100 gives progress 0.5 and
                // rotation 315, and an offset of 200 reaches 360.
                var progress = (pull / (mDragDistanceThreshold - beginDistance)).coerceAtMost(1f).coerceAtLeast(0f)

                if (!animationView.isAnimating()) {
                    animationView.rotation = progress * 90f + 270L
                }
            }
            if (offsetXY >= mDragDistanceThreshold) {
                state = 2
                vibrateOnThreshold()
                animationView.visibility = View.VISIBLE
            }
        }
        if (state == 2) {
            // Past the threshold the rotation restarts near 0, which looks the same as 360. With
            // threshold 200, an offset of 240 gives 20 degrees.
            animationView.rotation = (offsetXY - mDragDistanceThreshold) / 2
            if (offsetXY <= mDragDistanceThreshold) {
                state = 1
                animationView.visibility = View.VISIBLE
            }
        }
    }

    override fun getLoadingViewHeight(): Int {
        return loadingViewHeight
    }

    override fun isThresholdReached(): Boolean {
        // Uses exact float equality, so this is true only in state 3 when the drag equals the
        // threshold exactly.
        return state == 3 && dragDistance == mDragDistanceThreshold.toFloat()
    }

    override fun isRefreshReady(): Boolean {
        // Succeeds from state 2, or again from state 3, once the drag covers the loading height.
        // The switch to state 3 freezes later rotation updates in onPull.
        if ((state == 2 || state == 3) && dragDistance >= getLoadingViewHeight()) {
            state = 3
            animationView.clearAnimation()
            return true
        }
        return false
    }

    override fun isTranslationEnabled(): Boolean {
        return state == 3
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val lottieAnimationView = animationView
        if (state == 3) {
            lottieAnimationView.resumeAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val lottieAnimationView = animationView
        if (lottieAnimationView.isAnimating()) {
            lottieAnimationView.pauseAnimation()
        }
    }

    override fun setParent(parent: ViewGroup?) {
        var lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.BOTTOM
        parent?.addView(this, lp)
    }

    private fun startAnimation(animationView: EffectiveAnimationView) {
        animationView.resumeAnimation()
    }

    private fun vibrateOnThreshold() {
        if (hapticEnabled) {
            performHapticFeedback(302)
        } else {
            performHapticFeedback(301)
        }
    }
    companion object {

    }
}
