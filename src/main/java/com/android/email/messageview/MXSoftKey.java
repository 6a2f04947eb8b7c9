/*
 * Base layout for a two-button soft-key bar; it keeps the context for subclasses and exposes the
 * buttons, which subclasses assign.
 */
package com.android.email.messageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

abstract class MXSoftKey extends RelativeLayout { 

	protected Button mLeftButton; 
	protected Button mRightButton;
	protected Context mContext;
	public MXSoftKey(Context context) { 
		super(context); 
		mContext = context;
	} 

	public MXSoftKey(Context context, AttributeSet attrs) { 

		super(context, attrs); 
		mContext = context;
	} 

	public MXSoftKey(Context context, AttributeSet attrs, int defStyle) { 

		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Returns null until a subclass has bound the button, for example before its inflation runs.
	 */
	public Button getLeftButton() { 
		return mLeftButton; 
	} 

	public Button getRightButton() { 
		return mRightButton; 
	} 

}
