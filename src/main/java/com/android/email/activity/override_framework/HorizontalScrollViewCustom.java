/*
 * A HorizontalScrollView whose scrolling can be switched off: while disabled it neither intercepts
 * nor consumes touch events, so they go on to child or parent views.
 */
package com.android.email.activity.override_framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewCustom extends HorizontalScrollView {
	
	private boolean mIsDisabled = false;

	public HorizontalScrollViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizontalScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollViewCustom(Context context) {
		super(context);

	}
	
	public void setScrollEnable(boolean set) {
		// Stored inverted, so scrolling stays enabled until this is called with false.
		this.mIsDisabled = !set;
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets children keep the touch stream.
		return mIsDisabled ? false : super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mIsDisabled ? false : super.onTouchEvent(ev);
	}
	

}
