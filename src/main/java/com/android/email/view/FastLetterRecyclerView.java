/*
 * A recycler view that serves a fast-scroll letter index by scrolling the chosen position to the
 * top with zero offset.
 */
package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meizu.common.fastscrollletter.IFastScrollLetterListView;

import flyme.support.v7.widget.MzRecyclerView;

public class FastLetterRecyclerView extends MzRecyclerView implements IFastScrollLetterListView{
    private LinearLayoutManager layoutManager;
    public FastLetterRecyclerView(Context context) {
        super(context);
    }


    /**
     * The layout manager is looked up once and cached. It must be a LinearLayoutManager set before
     * the first call, and a later replacement is not picked up.
     */
    @Override
    public void setSelection(int position) {
        if(layoutManager == null){
            layoutManager = (LinearLayoutManager) getLayoutManager();
        }
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    public FastLetterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastLetterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
