// Stand-in for the OPLUS framework's OplusResolverDialogViewPager (device framework, served by no registry): the share
// sheet's pager; it keeps its adapter, page, touch switch and page listener.
package com.oplus.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class OplusResolverDialogViewPager extends FrameLayout {
    private OplusResolverPagerAdapter adapter;
    private int currentItem;
    private boolean disableTouchEvent;
    private OplusViewPager.OnPageChangeListener onPageChangeListener;

    public OplusResolverDialogViewPager(Context context) {
        super(context);
    }

    public void setAdapter(OplusResolverPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
    }

    public void setDisableTouchEvent(boolean disable) {
        disableTouchEvent = disable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return disableTouchEvent || super.onInterceptTouchEvent(event);
    }

    public void setOnPageChangeListener(OplusViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }
}
