/*
 * A recycler view whose left and top edges never fade, because both strengths are fixed at 0; the
 * right and bottom edges keep the inherited behaviour.
 */
package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;

import flyme.support.v7.widget.MzRecyclerView;

public class FadeMzRecyclerView extends MzRecyclerView {

    public FadeMzRecyclerView(Context context) {
        super(context);
    }

    public FadeMzRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeMzRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return 0.0f;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 0.0f;
    }
}
