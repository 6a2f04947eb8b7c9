/*
 * Registers a lambda for one Animator event by wrapping it in an anonymous
 * AnimatorListenerAdapter. addListener and addPauseListener append, so each call adds another
 * listener and earlier ones keep firing. Each lambda receives the animator the event came from.
 */
package com.android.email.utils.anim

import android.animation.Animator

inline fun Animator.addAnimatorStartListener(
    crossinline startAction: (animator: Animator) -> Unit
) {
    // The listener object is not returned, so the caller has no handle to pass to removeListener
    // later.
    addListener(object : AnimatorListenerAdapter {
        override fun onAnimationStart(animator: Animator) {
            startAction(animator)
        }
    })
}

inline fun Animator.addAnimatorEndListener(
    crossinline endAction: (animator: Animator) -> Unit
) {
    addListener(object : AnimatorListenerAdapter {
        override fun onAnimationEnd(animator: Animator) {
            endAction(animator)
        }
    })
}

inline fun Animator.addAnimatorCancelListener(
    crossinline cancelAction: (animator: Animator) -> Unit
) {
    addListener(object : AnimatorListenerAdapter {
        override fun onAnimationCancel(animator: Animator) {
            cancelAction(animator)
        }
    })
}

inline fun Animator.addAnimatorRepeatListener(
    crossinline repeatAction: (animator: Animator) -> Unit
) {
    addListener(object : AnimatorListenerAdapter {
        override fun onAnimationRepeat(animator: Animator) {
            repeatAction(animator)
        }
    })
}

inline fun Animator.addAnimatorPauseListener(
    crossinline pauseAction: (animator: Animator) -> Unit
) {
    // Pause and resume events reach only pause listeners, so these two helpers register through
    // addPauseListener instead of addListener.
    addPauseListener(object : AnimatorListenerAdapter {
        override fun onAnimationPause(animator: Animator) {
            pauseAction(animator)
        }
    })
}

inline fun Animator.addAnimatorResumeListener(
    crossinline resumeAction: (animator: Animator) -> Unit
) {
    addPauseListener(object : AnimatorListenerAdapter {
        override fun onAnimationResume(animator: Animator) {
            resumeAction(animator)
        }
    })
}
