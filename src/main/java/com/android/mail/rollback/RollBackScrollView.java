package com.android.mail.rollback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The Huawei build's scroll view that rolls back (written from its subclass, the reading view's
 * browse.CustomScrollView): a drag past either end pulls the content by up to a quarter of the
 * view's height, and on release the content springs back to the end.
 */
public class RollBackScrollView extends ScrollView {

    public RollBackScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, isTouchEvent ? getHeight() / 4 : maxOverScrollY, isTouchEvent);
    }
}
