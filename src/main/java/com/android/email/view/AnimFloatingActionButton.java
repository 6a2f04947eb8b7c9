/*
 * Animates a gradient action button in and out by sliding it along the Y axis and fading it. The
 * view's own visibility property is not changed.
 */
package com.android.email.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.meizu.common.widget.GradientLayout;

public class AnimFloatingActionButton extends GradientLayout {

    private ObjectAnimator animator;

    public AnimFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimVisibility(int visibility){
        // Cancelling first stops a half-finished show or hide from fighting the new one, which
        // starts from fixed end values.
        if (animator != null && animator.isRunning()){
            animator.cancel();
        }
        switch (visibility){
            case View.VISIBLE:
                // Showing moves the button from 240 pixels below up to its place while alpha goes
                // from 0 to 1 over 160 ms. Hiding runs the reverse with a different curve.
                animator = ObjectAnimator.ofPropertyValuesHolder(this,
                        PropertyValuesHolder.ofFloat("TranslationY", 240, 0),
                        PropertyValuesHolder.ofFloat("alpha", 0, 1)).setDuration(160);
                animator.setInterpolator(new PathInterpolator(0.66f, 0, 0.66f, 1));
                break;
            case View.GONE:
            case View.INVISIBLE:
                animator = ObjectAnimator.ofPropertyValuesHolder(this,
                        PropertyValuesHolder.ofFloat("TranslationY", 0, 240),
                        PropertyValuesHolder.ofFloat("alpha", 1, 0)).setDuration(160);
                animator.setInterpolator(new PathInterpolator(1, 0.3f, 0, 0.3f));
                break;
            default:
                break;
        }
        if (animator != null){
            animator.start();
        }
    }
}
