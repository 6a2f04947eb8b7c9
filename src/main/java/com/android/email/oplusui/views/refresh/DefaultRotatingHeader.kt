/*
 * Draws a pull-to-refresh header whose animation view turns from 270 toward 360 degrees as the
 * user drags, following pulling (1), past threshold (2), refreshing (3) and reset (4) states. Its
 * begin distance is the header height and its threshold is twice that, both set in init. onPull
 * drives the state, isRefreshReady enters refreshing, startLoading resumes the animation and reset
 * stops it. The whole header is hidden while the offset is within 44 of zero.
 */
package com.android.email.oplusui.views.refresh

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.email.R
import com.android.email.utils.ResourcesUtils
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.vibrateutil.VibrateUtils
import com.oplus.anim.EffectiveAnimationDrawable
import com.oplus.anim.EffectiveAnimationView
import kotlin.math.abs

class DefaultRotatingHeader(
    context: Context?, attrs: AttributeSet?, defStyleAttr: Int
) : BaseLoadingView(context!!, attrs, defStyleAttr) {

    constructor(context: Context?) : this(context, null, 0)

    private lateinit var animationView: EffectiveAnimationView

    private var dragOffset = 0f
    /**
     * Starts at 1, so the first pull is handled as pulling.
     */
    private var state = 0

    private var loadingViewHeight = 0
    var mDistanceBeginAnimation = 0

    private var hasLinearMotor = false

    init {
        loadingViewHeight = this.context.resources.getDimensionPixelSize(R.dimen.default_header_height)
        mDistanceBeginAnimation = loadingViewHeight
        // Example: a height of 60 gives a begin distance of 60 and a threshold of 120.
        mDragDistanceThreshold = loadingViewHeight * 2
        state = 1
        val headerView = LayoutInflater.from(context).inflate(R.layout.pull_refresh_header_default, this, false)
        animationView = headerView.findViewById(R.id.pull_refresh_loading_view)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingViewHeight)
        addView(headerView, lp)
        hasLinearMotor = VibrateUtils.isLinearMotorVersion(context)

        // Forced dark is turned off for this view, and the day or night asset pair chosen below is
        // used instead.
        COUIDarkModeUtil.setForceDarkAllow(this, false)
        if (ResourcesUtils.isNightMode()) {
            animationView.setImageAssetsFolder("images_night")
            animationView.setAnimation("loading_night.json")
        } else {
            animationView.setImageAssetsFolder("images")
            animationView.setAnimation("loading.json")
        }
        // The starting rotation and an offset of 0 match the reset branch of onPull, so the header
        // starts out hidden.
        animationView.rotation = 270f
        updateVisibility(0f)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable?>) {
        // Child view state is intentionally not restored.
    }

    override fun startLoading() {
        animationView.postDelayed({ startAnimation(animationView) }, 100L)
    }

    override fun reset() {
        state = 4
        var view = animationView
        val drawable = view.drawable
        // Stops the drawable when it is an EffectiveAnimationDrawable, and otherwise clears any
        // view animation.
        if (drawable is EffectiveAnimationDrawable) {
            drawable.stop()
        }else{
            view.clearAnimation()
        }
        view.visibility = View.VISIBLE
    }

    /**
     * Uses the signed offset: zero or a negative value resets to state 1. In state 3 only
     * translation and visibility are updated.
     */
    override fun onPull(offsetY: Float) {
        dragOffset = offsetY
        if (mCanTranslation) {
            this.translationY = offsetY
        }
        if (state == 3) {
            updateVisibility(offsetY)
            return
        }
        if (offsetY <= 0.0f) {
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
            if (offsetY > mDistanceBeginAnimation) {
                val beginDistance = mDistanceBeginAnimation
                var pull = offsetY - beginDistance

                // With height 60, an offset of 90 gives (90-60)/(120-60) = 0.5 and rotation 315.
                // The rotation is left alone while the animation is running.
                var progress = (pull / (mDragDistanceThreshold - beginDistance)).coerceAtMost(1f).coerceAtLeast(0f)

                if (!animationView.isAnimating()) {
                    animationView.rotation = progress * 90f + 270L
                }
            }
            if (offsetY >= mDragDistanceThreshold) {
                state = 2
                vibrateOnThreshold()
                animationView.visibility = View.VISIBLE
            }
        }
        if (state == 2) {
            // With threshold 120, an offset of 140 gives 10 degrees, which visually continues past
            // 360.
            animationView.rotation = (offsetY - mDragDistanceThreshold) / 2
            if (offsetY <= mDragDistanceThreshold) {
                state = 1
                animationView.visibility = View.VISIBLE
            }
        }
        updateVisibility(offsetY)
    }

    override fun getLoadingViewHeight(): Int {
        return loadingViewHeight
    }

    override fun isThresholdReached(): Boolean {
        return state == 3 && dragOffset == mDragDistanceThreshold.toFloat()
    }

    override fun isRefreshReady(): Boolean {
        if ((state == 2 || state == 3) && dragOffset >= getLoadingViewHeight()) {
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
        // Detaches from any current parent first, because adding a view that already has a parent
        // throws.
        val oldParent = this.parent as ViewGroup?
        if (oldParent != null) {
            oldParent.removeView(this)
        }
        parent?.addView(this, lp)
    }

    private fun startAnimation(animationView: EffectiveAnimationView) {
        animationView.resumeAnimation()
    }

    /**
     * Uses one feedback constant when the device reports a linear motor and the other constant
     * otherwise.
     */
    private fun vibrateOnThreshold() {
        if (hasLinearMotor) {
            performHapticFeedback(302)
        } else {
            performHapticFeedback(301)
        }
    }

    private fun updateVisibility(offsetY: Float) {
        // An offset within 44 either way hides the whole header with GONE, so it takes no layout
        // space.
        val threshold = 44
        visibility = if (abs(offsetY) <= threshold) View.GONE else View.VISIBLE
    }

    companion object {

    }
}
