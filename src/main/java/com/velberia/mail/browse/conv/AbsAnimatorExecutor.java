/*
 * Base for animation executors that track in-flight animators in a shared copy-on-write list.
 * Subclasses add an animator when it starts and remove it when it ends. isRunning() reports any
 * tracked animator, and reset() cancels and forgets them all.
 */
package com.velberia.mail.browse.conv;

import android.animation.Animator;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbsAnimatorExecutor implements IAnimationExecutor {
    protected View target;
    protected List<Animator> animators = new CopyOnWriteArrayList<Animator>();

    public AbsAnimatorExecutor(View view) {
        target = view;
    }

    @Override
    public void reset() {
        if (animators.isEmpty()) {
            return;
        }
        // Cancelling can fire end callbacks that remove entries from this same list; the
        // copy-on-write iterator walks a snapshot, so the loop still visits every animator.
        for (Animator animator : animators) {
            animator.cancel();
            animator.removeAllListeners();
        }
        animators.clear();
    }

    @Override
    public boolean isRunning() {
        return !animators.isEmpty();
    }

    public View getView() {
        return target;
    }
}
