package com.oppo.email.handwriting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.android.email.R;

/**
 * A horizontal SeekBar drawn rotated by -90 degrees, so width and height are swapped when passed
 * to the superclass, and the maximum is at the top.
 */
public class VerticalSeekBar extends SeekBar {
	
	private Drawable mThumb;
	
	public VerticalSeekBar(Context context) {
		super(context);
		
		setThumb(context.getResources().getDrawable(R.drawable.scrollbar));
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setThumb(context.getResources().getDrawable(R.drawable.scrollbar));
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setThumb(context.getResources().getDrawable(R.drawable.scrollbar));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Swapped so the superclass lays the track out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Measures as if horizontal, then swaps the result back to vertical.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	
	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		mThumb = thumb;
		
		// Also need to set offset to make sure that the thumb is drawn relative to the bar (instead of relative to the view)
		setThumbOffset(0);
	}
	
	protected void onDraw(Canvas c) {
		// After rotating, the drawing sits above the view; shifting by the height brings it back,
		// with progress 0 at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		// A touch only starts moving the bar if the down finger lands on the thumb;
		// later events of the gesture always update the progress.
		if (isTouchThumb(event) || event.getAction() != MotionEvent.ACTION_DOWN) {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				/* Fall through */
			case MotionEvent.ACTION_MOVE:
				/* Fall through */
			case MotionEvent.ACTION_UP:
				// Top maps to max and bottom to 0; e.g. max 100, height 200, y 50 give 75. Points
				// outside the view are clamped by setProgress.
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				break;

			default:
			}
			
			return true;
		}
		
		return false;
	}
	
	private boolean isTouchThumb(MotionEvent event) {
		boolean pressedThumb = true;

		if (mThumb != null) {
			final Rect bounds = mThumb.getBounds();
			final float fingerPos = event.getY();
			final int seekHeight = getHeight();

			// Finger activates thumb if within the vertical range on the thumb.
			pressedThumb = (seekHeight - bounds.right < fingerPos) && (seekHeight - bounds.left > fingerPos);
		}

		return pressedThumb;	
	}

	@Override
	public synchronized void setProgress(int progress) {

		if (progress > getMax()) {
			progress = getMax();
		} else if (progress < 0) {
			progress = 0;
		}
		
		super.setProgress(progress);
		// Rerunning size handling makes the superclass place the track and thumb again for the new
		// progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
	
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		super.setOnSeekBarChangeListener(l);
	}
}
