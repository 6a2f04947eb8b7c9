/*
 * Lays out a window whose one content view fills whatever height the other children leave. Header
 * and footer frames and a bottom action bar are looked up by id after inflation. The setters put a
 * single view into a frame and show it, or hide the frame when given null. Showing a footer also
 * hides the action bar. The content view is the child most recently added through the
 * three-argument addView, and onMeasure gives it exactly the height left after measuring the other
 * visible children.
 */
package com.android.email.activity.custom_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.email.R;

public class FragmentWindow extends LinearLayout {

	protected BottomActionBarView mBottomActionBarView = null;
	
	protected FrameLayout mEasyModeHeader = null;
	protected FrameLayout mEasyModeFooter = null;
	
	private View mContentView = null;
	
	public FragmentWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public FragmentWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FragmentWindow(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

	/**
	 * Inserts at index 1, and the addView override then makes this child the content view.
	 */
	public void addContentView(View v, ViewGroup.LayoutParams params) {
		addView(v, 1, params);
	}
	
	public void setEasyModeHeader (View v) {
		setEasyModeHeader(v, null);
	}
	
	public void setEasyModeFooter (View v) {
		setEasyModeFooter(v, null);
	}

	/**
	 * Does nothing before onFinishInflate has found the frame or after releaseResource; any
	 * earlier header view is removed first, so the frame holds at most one.
	 */
	public void setEasyModeHeader (View v, LinearLayout.LayoutParams linearLayoutParams) {
		if (mEasyModeHeader != null) {
			mEasyModeHeader.removeAllViews();
			if (v != null) {
				// With no params given, the view spans the width and wraps its height.
				if(linearLayoutParams == null)
					linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mEasyModeHeader.addView(v, linearLayoutParams);
				mEasyModeHeader.setVisibility(View.VISIBLE);
			} else {
				mEasyModeHeader.setVisibility(View.GONE);
			}
		}
	}
	
	public void setEasyModeFooter (View v, LinearLayout.LayoutParams linearLayoutParams) {
		if (mEasyModeFooter != null) {
			mEasyModeFooter.removeAllViews();
			if (v != null) {
				if(linearLayoutParams == null)
					linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mEasyModeFooter.addView(v, linearLayoutParams);
				mEasyModeFooter.setVisibility(View.VISIBLE);
				// The action bar is hidden here but not shown again when the footer is cleared.
				mBottomActionBarView.setVisibility(View.GONE);
			} else {
				mEasyModeFooter.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		mBottomActionBarView = (BottomActionBarView)findViewById(R.id.bottom_action_bar);
		mEasyModeHeader = (FrameLayout)findViewById(R.id.easymode_header);
		mEasyModeFooter = (FrameLayout)findViewById(R.id.easymode_footer);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Each add through this method replaces the content view, so the last child added wins.
		mContentView = child;
	}
	
    /**
     * Measures the other visible children first and gives the content view
     * the remaining height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        // Holds only the vertical padding, which becomes the used space when deriving each other
        // child's height spec.
        int contentTop = getPaddingTop() + getPaddingBottom();
        int accumulateTopHeight = 0;
        
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
			if (child != mContentView && child.getVisibility() == View.VISIBLE) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
				// getChildMeasureSpec removes padding and margins from the parent spec, then
				// applies the child's requested height.
				int childheightMesureSpec = getChildMeasureSpec(heightMeasureSpec, contentTop + lp.topMargin + lp.bottomMargin, lp.height);
				child.measure(widthMeasureSpec, childheightMesureSpec);
				accumulateTopHeight += child.getMeasuredHeight();
			}
		}
        if(mContentView != null) {
        	int height = MeasureSpec.getSize(heightMeasureSpec);
        	// Example: 1000 px tall, with a 100 px header and a 150 px action bar visible, gives
        	// the content an exact 750 px.
        	int contentViewHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height - accumulateTopHeight, MeasureSpec.EXACTLY);
        	mContentView.measure(widthMeasureSpec, contentViewHeightMeasureSpec);
        }
        
  		// Takes the full spec sizes whatever their mode.
  		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    public void setVisibleEasyHeader (boolean visible) {
    	if (visible) {
    		// Shows the header only if it holds a view, so an empty frame is never made visible.
    		if (mEasyModeHeader.getChildCount() > 0)
    			mEasyModeHeader.setVisibility(View.VISIBLE);
    	} else {
    		mEasyModeHeader.setVisibility(View.GONE);
    	}
    }
    
    public void setVisibleEasyFooter (boolean visible) {
    	if (visible) {
    		if (mEasyModeFooter.getChildCount() > 0) 
    		mEasyModeFooter.setVisibility(View.VISIBLE);
    	} else {
    		mEasyModeFooter.setVisibility(View.GONE);
    	}
    }
    public void releaseResource(){
    	// After this the header and footer setters do nothing.
    	mBottomActionBarView = null;
        mEasyModeHeader = null;
        mEasyModeFooter = null;
        mContentView = null;
    }
}
