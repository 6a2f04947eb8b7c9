/*
 * Moves a view along with the keyboard while the keyboard animates. onPrepare records the view's
 * window Y before layout, and onStart records it after layout and sets a translation equal to the
 * difference. onProgress then eases that translation toward zero, so the view appears to travel
 * with the keyboard. onEnd clamps any leftover upward shift and clears the animating flag. Outside
 * an animation, onApplyWindowInsets translates the view by the keyboard inset only when the
 * keyboard is judged floating, and the flags it sets decide which path onProgress takes.
 */
package com.android.email.compose.navigation

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import androidx.annotation.VisibleForTesting
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import com.android.email.utils.LogUtils
import com.android.email.utils.ServiceUtils
import com.google.android.material.math.MathUtils

@SuppressLint("NewApi")
class NavigationWindowInsetsCallback(
    private val view: View,
    dispatchMode: Int = WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP
) : WindowInsetsAnimationCompat.Callback(dispatchMode), OnApplyWindowInsetsListener {

    private val imeType = WindowInsetsCompat.Type.ime()
    /**
     * Bottom edge of the largest window the display allows, read once on first use.
     */
    private val screenHeight: Float by lazy {
        ServiceUtils.getService<WindowManager>(Context.WINDOW_SERVICE)
            .maximumWindowMetrics.bounds.bottom.toFloat()
    }

    private var startY: Int = 0
    private var endY: Int = 0

    /**
     * While true, onApplyWindowInsets leaves the translation to the animation callbacks.
     */
    private var animating: Boolean = false
    private var imeFloating: Boolean = false
    /**
     * True when the keyboard was floating and is no longer visible.
     */
    private var imeHidden: Boolean = false

    private fun getLocationY(view: View): Int {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return location[1]
    }

    private fun isImeFloating(view: View, isVisible: Boolean): Boolean {
        val outRect = Rect()
        view.getWindowVisibleDisplayFrame(outRect)
        LogUtils.debug(
            TAG, "checkImeFloating ${outRect.bottom} $screenHeight"
        )
        // Share of the screen below the visible frame: screen 2400 and frame bottom 2000 give
        // 0.167, which is under 0.2, so a visible keyboard counts as floating; frame bottom 1400
        // gives 0.417 and does not.
        val rate = (screenHeight - outRect.bottom) / screenHeight.toFloat()
        return isVisible && rate < 0.2f
    }

    private fun updateTranslationY(translationY: Float) {
        view.setTranslationY(if (!imeFloating) 0f else translationY)
    }

    /**
     * Positive when layout moved the view up; e.g. startY 1800 and endY 1000 give 800.
     */
    val offset get() = (startY - endY).toFloat()

    @VisibleForTesting
    fun clampTranslationY() {
        // A negative offset means the view moved down, so any leftover upward translation is
        // dropped.
        if (offset < 0f && view.getTranslationY() < 0f) {
            view.setTranslationY(0f)
        }
    }

    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val isVisible = insets.isVisible(imeType)
        val bottom = insets.getInsets(imeType).bottom.toFloat()
        // Uses the previous insets' imeFloating, before the next line recomputes it.
        imeHidden = imeFloating && !isVisible
        imeFloating = isImeFloating(view, isVisible)
        LogUtils.debug(
            TAG,
            "imeFloating = $imeFloating, visible = $isVisible, bottom = $bottom"
        )
        if (!animating) {
            updateTranslationY(bottom)
        }
        return insets
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        super.onEnd(animation)
        LogUtils.debug(TAG, "animation end")
        clampTranslationY()
        animating = false
    }

    override fun onPrepare(
        animation: WindowInsetsAnimationCompat
    ) {
        super.onPrepare(animation)
        startY = getLocationY(view)
        animating = true
    }

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: List<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        runningAnimations.firstOrNull { it.typeMask == imeType }?.let {
            // A hidden keyboard resets the translation to 0 and a floating one holds the full
            // offset. Otherwise the translation runs from offset at fraction 0 to 0 at fraction 1,
            // so offset 800 at fraction 0.5 gives 400.
            val translationY = when {
                imeHidden -> 0f
                imeFloating -> offset
                else -> MathUtils.lerp(offset, 0f, it.interpolatedFraction)
            }
            view.setTranslationY(translationY)
        }
        return insets
    }

    override fun onStart(
        animation: WindowInsetsAnimationCompat,
        bounds: WindowInsetsAnimationCompat.BoundsCompat
    ): WindowInsetsAnimationCompat.BoundsCompat {
        // Read after layout, so its difference from startY is how far layout moved the view, and
        // translating by it keeps the view at its old spot.
        endY = getLocationY(view)
        view.setTranslationY(offset)
        LogUtils.debug(TAG, "offset = $offset, endBottom = $endY")
        return bounds
    }

    companion object {

        private const val TAG = "NavigationWindowInsetsCallback"
    }
}
