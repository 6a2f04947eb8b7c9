package com.coloros.speechassist.widget;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks do nothing unless overridden.
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
}
