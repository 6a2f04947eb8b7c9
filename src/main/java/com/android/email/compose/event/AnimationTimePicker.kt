/*
 * Shows or hides this frame by running one ValueAnimator that fades alpha and scales the layout
 * height together, between 0 and the height from MeasureUtils.measureChildHeight. setVisible
 * ignores requests that match the current visibility or arrive while an animation is running.
 * Detaching from the window cancels the animator and strips its listeners, so no callback touches
 * the view afterward.
 */
package com.android.email.compose.event

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.email.utils.MeasureUtils

/**
 * AnimationTimePicker is an extension of FrameLayout.
 * It shows/hides animated.
 */
class AnimationTimePicker protected constructor() : FrameLayout(null) {
    /**
     * A new animator is created for each transition; it is kept so setVisible can check isRunning
     * and onDetachedFromWindow can cancel it.
     */
    private var animator: ValueAnimator? = null

    /**
     * Called when view has detached from window,
     * cancels the animator and removes its listeners.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
    }

    /**
     * Show or hide this view with animation.
     */
    fun setVisible(newVisibility: Int) {
        if (newVisibility == getVisibility()) {
            return
        }

        // A request made during an animation is dropped, not queued, so the first transition
        // decides the final visibility.
        if (animator?.isRunning() == true) {
            return
        }

        val toVisible = newVisibility == View.VISIBLE
        val parent = getParent() as ViewGroup
        // The target height is measured once, before animating; the update listener scales it by
        // alpha, so a height of 200 at alpha 0.5 gives a layout height of 100.
        val height = MeasureUtils.measureChildHeight(this, parent)

        animator = when {
            toVisible -> ValueAnimator.ofFloat(0f, 1f)
            else -> ValueAnimator.ofFloat(1f, 0f)
        }
        animator?.setDuration(AD_DURATION)
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // VISIBLE is set at the start so the growing view is drawn from height 0; GONE
                // waits until the end so the shrinking view stays drawn.
                if (toVisible) {
                    // Set visible before the animation starts.
                    setVisibility(View.VISIBLE)
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!toVisible) {
                    // Set gone after the animation ends.
                    setVisibility(View.GONE)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        animator?.addUpdateListener { animation: ValueAnimator ->
            val alpha = animation.getAnimatedValue() as Float
            setAlpha(alpha)

            val lps = getLayoutParams()
            lps.height = (height * alpha).toInt()
            setLayoutParams(lps)
        }

        animator?.start()
    }

    companion object {
        /**
         * Duration in milliseconds, used for both directions.
         */
        private const val AD_DURATION = 250L
    }
}
