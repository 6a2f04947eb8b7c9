/*
 * A LinearLayout that shows a spinning image with optional text. Its child views are looked up in
 * onFinishInflate, so until inflation finishes they are null and every method does nothing through
 * safe calls. One RotateAnimation is shared: showLoading attaches or restarts it, and hideLoading
 * clears it.
 */
package com.android.email.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import com.android.email.R
import com.android.email.view.AnimationImageView

class ProgressLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var container: ProgressLoadingView? = null
    private var loadingView: AnimationImageView? = null
    private var loadingText: TextView? = null

    /**
     * One full turn per second around the image centre, with linear speed, repeating forever,
     * starting 10 ms after it is attached.
     */
    private val rotateAnimation: RotateAnimation =
        RotateAnimation(
            0f, 360f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            interpolator = LinearInterpolator()
            duration = 1000L
            repeatCount = RotateAnimation.INFINITE
            fillAfter = true
            startOffset = 10L
        }

    fun hideLoading() {
        container?.visibility = View.GONE
        // Clearing detaches the animation, so the next showLoading attaches it again through
        // startAnimation.
        loadingView?.clearAnimation()
    }

    fun hideLoadingText() {
        loadingText?.visibility = View.GONE
    }

    fun showLoading() {
        container?.visibility = View.VISIBLE
        // maybe the animation is not start first.
        if (loadingView?.animation == null) {
            loadingView?.startAnimation(rotateAnimation)
        } else {
            // The animation is already attached, so the same object is started again from the
            // beginning.
            rotateAnimation.start()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        container = findViewById(R.id.progress_loading_view_container)
        loadingView = findViewById(R.id.loading_view)
        loadingText = findViewById(R.id.loading_text)
    }

    fun setLoadingText(loadingText: String) {
        this.loadingText?.text = loadingText
    }

    companion object
}
