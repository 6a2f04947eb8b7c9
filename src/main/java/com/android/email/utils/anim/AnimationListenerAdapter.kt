/*
 * Gives every Animation.AnimationListener callback an empty default body, so implementers override
 * only the events they need.
 */
package com.android.email.utils.anim

import android.view.animation.Animation

interface AnimationListenerAdapter : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}
}
