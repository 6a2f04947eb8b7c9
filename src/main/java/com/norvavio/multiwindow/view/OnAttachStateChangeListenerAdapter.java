package com.norvavio.multiwindow.view;

import android.view.View;

/** An attach-state listener that does nothing on either change: a subclass overrides the one it needs. */
public class OnAttachStateChangeListenerAdapter implements View.OnAttachStateChangeListener {
    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
