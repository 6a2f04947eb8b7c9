/*
 * Keeps an AttachmentStateButton drawing visualProgress while an animator runs, and switches it
 * back to stored progress when the animator ends or is cancelled.
 */
package com.android.email.widget

import android.animation.Animator

class RefreshProgressAnimatorListener : Animator.AnimatorListener {

    /**
     * Must be assigned before the animator starts, or the first callback throws.
     */
    lateinit var button: AttachmentStateButton

    override fun onAnimationCancel(animation: Animator) {
        button.setUpdateWithAnimation(false)
    }

    override fun onAnimationEnd(animation: Animator) {
        button.setUpdateWithAnimation(false)
        // Posts an accessibility event once the animated progress has settled.
        button.postAccessibilityEventIfNeeded()
    }

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {
        button.setUpdateWithAnimation(true)
    }
}
