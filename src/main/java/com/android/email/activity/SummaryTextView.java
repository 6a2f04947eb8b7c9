/*
 * A TextView that shortens long text with an ellipsis in the middle and accepts any drag that
 * enters it, passing every other drag action to the normal TextView handling.
 */
package com.android.email.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.TextView;

public class SummaryTextView extends TextView{

    public SummaryTextView(Context context) {
		super(context);
		mContext = context;
		this.setEllipsize(TextUtils.TruncateAt.MIDDLE);
	}

    public SummaryTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.setEllipsize(TextUtils.TruncateAt.MIDDLE);
	}

    public SummaryTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		this.setEllipsize(TextUtils.TruncateAt.MIDDLE);
	}

	@Override
	public boolean dispatchDragEvent(DragEvent event) {
		boolean ret;

		switch(event.getAction()) {
		case DragEvent.ACTION_DRAG_ENTERED:
			// Returning true without calling super skips TextView's own handling for a drag
			// entering the view.
			ret = true;
			break;
		default:
			ret = super.dispatchDragEvent(event);
			break;
		}

		return ret;
	}

}
