/*
 * A ScrollView that notifies a registered Callback when a new measure pass offers it less height
 * at the same width. A no-op callback fills the slot until setCallback supplies one, so onMeasure
 * can call it without a null check.
 */
package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class AccountSigTempEditorScrollView extends ScrollView {

    private Callback mCallback = EmptyCallback.INSTANCE;

    public AccountSigTempEditorScrollView(Context context) {
        super(context);
    }

    public AccountSigTempEditorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountSigTempEditorScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // onMeasure may change getHeight() function value after calling super.onMeasure(). so need to store height before calling super.onMeasure().
        final int heightAfterUpdate = View.MeasureSpec.getSize(heightMeasureSpec);
        final int heightBeforeUpdate = getHeight();

        final int widthAfterUpdate = View.MeasureSpec.getSize(widthMeasureSpec);
        final int widthBeforeUpdate = getWidth();

        // Example: a view 1200 tall offered 700 at an unchanged width of 720 fires the callback.
        // Growth, or any change in width, does not fire it. The callback runs before
        // super.onMeasure, so it still sees the old size.
        if (heightBeforeUpdate > heightAfterUpdate && widthBeforeUpdate == widthAfterUpdate) {
            mCallback.onViewHeightChanged();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setCallback(Callback callback) {
        // Passing null restores the no-op callback.
        mCallback = callback == null ? EmptyCallback.INSTANCE : callback;
    }

    private static class EmptyCallback implements Callback {

        /**
         * The no-op callback holds no state, so one shared instance serves every view.
         */
        public static final Callback INSTANCE = new EmptyCallback();
        @Override
        public void onViewHeightChanged() {}
    }

    public interface Callback {

        void onViewHeightChanged();

    }

}
