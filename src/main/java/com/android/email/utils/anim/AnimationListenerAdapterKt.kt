/*
 * Attaches a listener that reacts to a single Animation event by wrapping the lambda in an
 * anonymous AnimationListenerAdapter whose other callbacks stay empty.
 */
package com.android.email.utils.anim

import android.view.animation.Animation

/**
 * crossinline is needed because the lambda runs inside the anonymous object, not directly in the
 * inlined body.
 */
inline fun Animation.setAnimationStartListener(
    crossinline startAction: (animation: Animation?) -> Unit,
) {
    // An Animation holds one listener, so any of these helpers replaces whatever listener was set
    // before.
    setAnimationListener(object : AnimationListenerAdapter {
        override fun onAnimationStart(animation: Animation?) {
            startAction(animation)
        }
    })
}

inline fun Animation.setAnimationEndListener(
    crossinline endAction: (animation: Animation?) -> Unit,
) {
    setAnimationListener(object : AnimationListenerAdapter {
        override fun onAnimationEnd(animation: Animation?) {
            endAction(animation)
        }
    })
}

inline fun Animation.setAnimationRepeatListener(
    crossinline repeatAction: (animation: Animation?) -> Unit,
) {
    setAnimationListener(object : AnimationListenerAdapter {
        override fun onAnimationRepeat(animation: Animation?) {
            repeatAction(animation)
        }
    })
}
