/*
 * Concrete soft-key bar: each constructor lets the parent store the context, then inflates the
 * saveas_softkey layout into this view and binds its two buttons as left and right.
 */
package com.android.email.messageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;

import com.android.email.R;

class MXBaseSoftKey extends MXSoftKey{
	public MXBaseSoftKey(Context context) { 
		super(context);

		initViews();
	}

	public MXBaseSoftKey(Context context, AttributeSet attrs) { 
		super(context, attrs);

		initViews();
	}

	public MXBaseSoftKey(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	/**
	 * Reads mContext, which the superclass constructor sets, so it must run after super.
	 */
	private void initViews() {
		LayoutInflater Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Inflater.inflate(R.layout.saveas_softkey, this);
		mLeftButton = (Button) findViewById(R.id.mx_button1); 
		mRightButton = (Button) findViewById(R.id.mx_button2); 		
	}
}
