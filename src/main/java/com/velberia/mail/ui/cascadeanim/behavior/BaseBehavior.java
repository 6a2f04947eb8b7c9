/*
 * Base CoordinatorLayout behavior whose spring-back and cancel hooks do nothing unless a subclass
 * overrides them. It also provides a listener base that holds the parent and the child that an
 * animation moves.
 */
package com.velberia.mail.ui.cascadeanim.behavior;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class BaseBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public BaseBehavior() {
        super();
    }

    public BaseBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void springBack(CoordinatorLayout parent, View child) {

    }

    protected void cancelAnimation() {

    }

    /**
     * Declared as an inner, non-static class, so subclass listeners can read their behavior's
     * state, as SpringBackListener does with getOffset().
     */
    public abstract class AnimationListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

        protected CoordinatorLayout parent;
        protected View child;

        public AnimationListener(CoordinatorLayout parent, View child) {
            this.parent = parent;
            this.child = child;
        }

    }
}
