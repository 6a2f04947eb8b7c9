/*
 * Recycler view that, while fullEnable is true (the default), measures itself against the display
 * height in place of the height its parent offers, keeping the parent's measure mode.
 */
package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;

public class FullMeasureListView extends OverScrollRecyclerView{
	private boolean fullEnable=true;
	
    /**
     * Read once when the instance is created, so a later rotation is not reflected.
     */
    protected final int screenHeight  = ((WindowManager) getContext()
			.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
			.getHeight();

	public FullMeasureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
    }

    public FullMeasureListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public void setFullEnable(boolean isfull){
    	fullEnable = isfull;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
    		// For example, an AT_MOST 400 spec on a 1920-high display becomes AT_MOST 1920, so the
    		// list can grow to show its content up to that height.
    		super.onMeasure(
					widthSpec,
					fullEnable ? MeasureSpec.makeMeasureSpec(screenHeight,
							MeasureSpec.getMode(heightSpec)) : heightSpec);
    }
}
