// Stand-in for the ColorOS framework's ColorResolverDialogViewPager (device framework, served by no registry): the share
// sheet's pager; it keeps its adapter, page, touch switch and page listener.
package com.color.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ColorResolverDialogViewPager extends FrameLayout {
    private ColorResolverPagerAdapter adapter;
    private int currentItem;
    private boolean disableTouchEvent;
    private ColorViewPager.OnPageChangeListener onPageChangeListener;

    public ColorResolverDialogViewPager(Context context) {
        super(context);
    }

    public void setAdapter(ColorResolverPagerAdapter adapter) {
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

    public void setOnPageChangeListener(ColorViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }
}
