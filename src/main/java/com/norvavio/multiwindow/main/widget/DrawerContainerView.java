/*
 * A FrameLayout that measures itself wider than its parent offers and, when its parent is a
 * DrawerLayout, turns each hover-enter into a synthetic hover-exit followed by the real
 * hover-enter.
 */
package com.norvavio.multiwindow.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerContainerView extends FrameLayout {

    private final int extraWidth;

    public DrawerContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Converts 64dp to pixels, rounded to the nearest pixel; at density 2.0 this is 128.5,
        // truncated to 128.
        extraWidth = (int) (density * 64.0f + 0.5f);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if ((getParent() instanceof DrawerLayout) && ev.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            // The copy is dispatched as HOVER_EXIT before the real event, so children see an exit
            // and then the enter; it is recycled right after because obtain takes it from a shared
            // pool.
            MotionEvent event = MotionEvent.obtain(ev);
            event.setAction(MotionEvent.ACTION_HOVER_EXIT);
            super.dispatchGenericMotionEvent(event);
            event.recycle();
        }
        return super.dispatchGenericMotionEvent(ev);
    }

    // Measures wider than the given width by 64dp.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int newSize = size + extraWidth;
        int newWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(newSize, mode);
        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
    }
}
