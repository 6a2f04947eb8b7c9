/*
 * Moves a view during a window insets animation by translating it, then turns the final
 * translation into a bottom margin when the animation ends. onProgress saves the persistent bottom
 * inset in bottomInset and sets translationY on each frame. onEnd reads that saved value, so if
 * onProgress never ran, the margin falls back to 0. The view's layout params must be
 * MarginLayoutParams, or the casts throw.
 */
package com.android.email.activity.setup

import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.max
import kotlin.math.min

class TranslateDeferringInsetsAnimationCallback(
    private val view: View,
    private val persistentInsetTypes: Int,
    private val deferredInsetTypes: Int,
    dispatchMode: Int,
) : WindowInsetsAnimationCompat.Callback(dispatchMode) {

    private var bottomInset = 0

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        // Read before the reset below, which would otherwise lose the final offset.
        val currentTranslationYPosition = view.translationY
        // Finish animation
        view.translationX = 0f
        view.translationY = 0f

        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // For example, with translationY -300 and bottomInset 48, bottomMargin becomes 348. With a
        // translation of zero or more, the margin is just 48.
        if (currentTranslationYPosition >= 0)
            layoutParams.bottomMargin = bottomInset
        else
            layoutParams.bottomMargin = bottomInset - currentTranslationYPosition.toInt()

        view.layoutParams = layoutParams
    }

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: List<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        val insetsDeferredInsetType = insets.getInsets(deferredInsetTypes)
        val insetsPersistentInsetTypes = insets.getInsets(persistentInsetTypes)

        // Save the bottom inset for later
        bottomInset = insetsPersistentInsetTypes.bottom

        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

        view.translationX = 0f
        // Small margin: lift the view by the deferred inset; otherwise offset it from the enlarged margin
        if (layoutParams.bottomMargin < 500) {
            // Example: deferred bottom 800 and persistent 48 give translationY -752. If the
            // deferred inset is smaller, it clamps to 0, so the view never moves down.
            val max = max(
                insetsDeferredInsetType.bottom - insetsPersistentInsetTypes.bottom,
                0
            ).toFloat()
            view.translationY = -max
        } else {
            // Example: margin 900, deferred 800 and persistent 48 give min(100, 852) = 100, so
            // translationY is 100.
            val targetedY = min(
                layoutParams.bottomMargin - insetsDeferredInsetType.bottom,
                layoutParams.bottomMargin - insetsPersistentInsetTypes.bottom
            ).toFloat()
            view.translationY = targetedY
        }

        return insets
    }
}
