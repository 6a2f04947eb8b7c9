/*
 * ViewPager whose touch paging can be switched off with setCanScroll. While paging is off, both
 * touch methods return false, so the pager neither intercepts nor handles touches, and the pages
 * inside it still receive them.
 */
package com.android.email.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ConversationPager extends ViewPager {

    private boolean canScroll = true;
    
    public ConversationPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canScroll ? super.onInterceptTouchEvent(event) : false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canScroll ? super.onTouchEvent(event) : false;
    }
    
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

}
