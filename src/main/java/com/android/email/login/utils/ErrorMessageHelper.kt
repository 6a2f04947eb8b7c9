package com.android.email.login.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.TextView
import com.garberex.appcompat.edittext.COUIEditText

/**
 * Helper class to manage error and tip message view states and animations
 * for a COUIEditText field.
 *
 * **Animation Details:**
 * - Uses `PathInterpolator(0.33f, 0f, 0.67f, 1f)`.
 * - Show Animation: Fade in of the error message (alpha 0 -> 1), the tip message is hidden.
 * - Hide Animation: Fade out of the error message (alpha 1 -> 0), the tip message is shown afterwards.
 */
class ErrorMessageHelper private constructor(
    private val editText: COUIEditText,
    private val errorTextView: TextView,
    private val tipTextView: TextView
) {

    private var showAnimator: ValueAnimator? = null
    private var hideAnimator: ValueAnimator? = null
    // Current alpha value driven by the animators
    private var animatedAlpha: Float = 0f
    // Listener for edit text error state changes
    private lateinit var errorStateListener: COUIEditText.OnErrorStateChangedListener

    companion object {
        /**
         * Shared by all instances. It is a cubic Bezier with control points (0.33, 0) and (0.67,
         * 1).
         */
        private val mAnimInterpolator: PathInterpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)

        /**
         * Creates and initializes an ErrorMessageHelper instance.
         *
         * @param colorEditText The COUIEditText field.
         * @param errorMessageTextView The TextView for displaying error messages.
         * @param tipMessageTextView The TextView for displaying tip messages.
         */
        fun create(
            colorEditText: COUIEditText,
            errorMessageTextView: TextView,
            tipMessageTextView: TextView
        ): ErrorMessageHelper {
            // A private constructor with a factory ensures errorStateListener is set before
            // release can read it. Skipping setupAnimators would make release throw.
            return ErrorMessageHelper(colorEditText, errorMessageTextView, tipMessageTextView).apply {
                setupAnimators()
            }
        }
    }

    private fun setupAnimators() {
        // Set up the listener for error state changes from the EditText
        errorStateListener = object : COUIEditText.OnErrorStateChangedListener {
            override fun onErrorStateChangeAnimationEnd(enable: Boolean) {
            }

            override fun onErrorStateChanged(enableErrorMessage: Boolean) {
                animateErrorState(enableErrorMessage)
            }
        }
        editText.addOnErrorStateChangedListener(errorStateListener)


        // Setup show animator
        // Animates alpha from 0 to 1
        showAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            // Showing takes 217 ms and hiding takes 283 ms.
            duration = 217L
            interpolator = mAnimInterpolator
            addUpdateListener { onShowAnimationUpdate(it) }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The tip is hidden as soon as the error starts fading in, so the two messages
                    // never appear together.
                    tipTextView.visibility = View.GONE
                }

                override fun onAnimationEnd(animation: Animator) {
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }

        // Setup hide animator
        // Animates alpha from 1 to 0
        hideAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 283L
            interpolator = mAnimInterpolator
            addUpdateListener { onHideAnimationUpdate(it) }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    tipTextView.visibility = View.VISIBLE
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) { }
            })
        }
    }

    /**
     * Handles update for show animation: updates alpha and error message visibility/alpha.
     */
    private fun onShowAnimationUpdate(animation: ValueAnimator) {
        animatedAlpha = animation.animatedValue as Float // Store the current alpha state
        applyTipAlpha() // Apply alpha and visibility to the error message
    }

    /**
     * Handles update for hide animation: updates alpha and error message visibility/alpha.
     */
    private fun onHideAnimationUpdate(animation: ValueAnimator) {
        animatedAlpha = animation.animatedValue as Float // Store the current alpha state
        // If the error view is already gone, hiding leaves it gone instead of making it visible
        // again at partial alpha.
        if (errorTextView.visibility == View.VISIBLE) { // Only apply alpha while the error message is visible
            applyTipAlpha() // Apply alpha and visibility to the error message
        }
    }

    /**
     * Applies the current animatedAlpha to errorTextView, hiding it when the alpha is 0.
     */
    private fun applyTipAlpha() {
        // Only exactly 0, the hide animator's final value, sets GONE. Any other value keeps the
        // error visible at that alpha.
        if (animatedAlpha == 0f) {
            errorTextView.visibility = View.GONE
        } else {
            errorTextView.visibility = View.VISIBLE
            errorTextView.alpha = animatedAlpha
        }
    }

    /**
     * 根据 EditText 的错误状态启动相应的动画。
     *
     * @param enableErrorMessage 是否启用错误消息（即，是否显示错误状态）。
     */
    private fun animateErrorState(enableErrorMessage: Boolean) {
        // Whichever animator is running is cancelled first, so show and hide never drive
        // animatedAlpha at the same time.
        showAnimator?.takeIf { it.isStarted }?.cancel()
        hideAnimator?.takeIf { it.isStarted }?.cancel()

        if (enableErrorMessage) {
            showAnimator?.start()
        } else {
            hideAnimator?.start()
        }
    }

    /**
     * 释放资源，例如移除监听器。
     * 当传入的此 Helper 的 EditText 不再需要管理时调用。
     */
    fun release() {
        // With the listener removed, further error state changes from the EditText no longer start
        // animations here.
        editText.removeOnErrorStateChangedListener(errorStateListener)
        showAnimator?.cancel()
        hideAnimator?.cancel()
    }

}
