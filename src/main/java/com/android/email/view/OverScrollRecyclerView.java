package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * The Meizu screens' list that scrolls past its ends (not in the tree; written from FullMeasureListView): Flyme's
 * recycler view with its over-scroll on.
 */
public class OverScrollRecyclerView extends MzRecyclerView {

    public OverScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollEnable(true);
    }
}
