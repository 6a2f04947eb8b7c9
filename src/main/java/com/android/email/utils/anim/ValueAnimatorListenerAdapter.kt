/*
 * Adds the update callback, which implementers must always override, to the empty-default adapter.
 */
package com.android.email.utils.anim

import android.animation.ValueAnimator

interface ValueAnimatorListenerAdapter : AnimatorListenerAdapter, ValueAnimator.AnimatorUpdateListener
