/*
 * Registers a lambda run on each animation frame update; addUpdateListener appends, so repeated
 * calls stack listeners.
 */
package com.android.email.utils.anim

import android.animation.ValueAnimator

inline fun ValueAnimator.addAnimatorUpdateListener(
    crossinline updateAction: (animator: ValueAnimator) -> Unit
) {
    addUpdateListener(object : ValueAnimatorListenerAdapter {
        override fun onAnimationUpdate(animator: ValueAnimator) {
            updateAction(animator)
        }
    })
}
