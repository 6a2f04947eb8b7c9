// Stand-in for Samsung's TouchWiz list view (see TwAdapterView): the platform's ListView with an add/delete animator
// (see TwAddDeleteListAnimator); TouchWiz's double fling and scroll-bar padding are switches that change nothing here.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sec.android.touchwiz.animator.TwAddDeleteListAnimator;

public class TwListView extends TwAbsListView {
    private TwAddDeleteListAnimator mAddDeleteListAnimator;

    public TwListView(Context context) {
        super(context);
    }

    public TwListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAddDeleteListAnimator(TwAddDeleteListAnimator animator) {
        mAddDeleteListAnimator = animator;
    }

    public void setEnableDoubleFling(boolean enable) {
    }

    // The platform list has no pen drag: the listener is kept and hears no drag on this host.
    private TwAdapterView.OnTwMultiSelectedListener mTwMultiSelectedListener;
    private boolean mEnableDragBlock;

    public void setEnableDragBlock(boolean enable) {
        mEnableDragBlock = enable;
    }

    public void setTwMultiSelectedListener(TwAdapterView.OnTwMultiSelectedListener listener) {
        mTwMultiSelectedListener = listener;
    }

    public void setVerticalScrollBarPadding(boolean padding) {
    }

    public void setVerticalScrollBarPaddingPosition(int position) {
    }
}
