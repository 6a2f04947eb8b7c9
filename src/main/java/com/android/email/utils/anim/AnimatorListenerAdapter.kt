/*
 * Empty defaults for the start, end, cancel, repeat, pause and resume callbacks, so one object can
 * serve as both Animator listener and pause listener while overriding only what it needs.
 */
package com.android.email.utils.anim

import android.animation.Animator

interface AnimatorListenerAdapter : Animator.AnimatorListener, Animator.AnimatorPauseListener {
    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {}

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationPause(animator: Animator) {}

    override fun onAnimationResume(animator: Animator) {}
}
