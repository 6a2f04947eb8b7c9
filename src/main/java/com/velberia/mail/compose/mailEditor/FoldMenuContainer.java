/*
 * Horizontal scroll view that opens or closes a row of menu items by changing its own layout width
 * frame by frame. A Scroller serves only as a clock: fold and unfold start it over a long fixed
 * distance, and run, which posts itself again after each step, reads the current x as a pixel
 * width. Every addView overload places children in an inner horizontal LinearLayout. When the
 * scroller reports it has finished, the listener is told and the loop stops.
 */
package com.velberia.mail.compose.mailEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class FoldMenuContainer extends HorizontalScrollView implements Runnable {
	private static final int SCROLL_DURATION = 10000;
	private static final int SCROLL_MAX_DIST = 0x7fff;

	private Scroller scroller;
	private LinearLayout container;

	private int expectWidth;
	private boolean isUnfold;

	private OnAnimateFinishListener listener;
	
	public interface OnAnimateFinishListener{
		void onAnimateFinish();
	}

	public FoldMenuContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setOnFoldFinishListener(OnAnimateFinishListener listener) {
		this.listener = listener;
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// This calls the superclass directly because this class's addView overloads forward to
		// container and would add it into itself.
		super.addView(container, -1, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		isUnfold = false;
		setVisibility(View.GONE);
		setHorizontalScrollBarEnabled(false);
	}

	public void unfold(int width) {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		// The width starts at 0, so the menu grows in from nothing on each unfold, even if it was
		// already open.
		getLayoutParams().width = 0;
		isUnfold = true;
		expectWidth = width;
		scroller.startScroll(0, 0, SCROLL_MAX_DIST, 0, SCROLL_DURATION);
		requestLayout();
		invalidate();
		post(this);
	}

	public void fold() {
		if (getVisibility() != View.VISIBLE) {
			return;
		}
		isUnfold = false;
		expectWidth = getWidth();
		scroller.startScroll(0, 0, SCROLL_MAX_DIST, 0, SCROLL_DURATION);
		requestLayout();
		invalidate();
		post(this);
	}

	public boolean isUnfold() {
		return isUnfold;
	}

	@Override
	public void addView(View child) {
		container.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		container.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		container.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		container.addView(child, index, params);
	}

	@Override
	public void run() {
		// After abortAnimation, the next call finds the scroller finished. The listener then fires
		// one frame after the final width is set, and the loop ends.
		if (!scroller.computeScrollOffset()) {
			if (listener != null) {
				listener.onAnimateFinish();
			}
			return;
		}
		int currentdist = scroller.getCurrX();
		int currentWidth = 0;
		if (isUnfold) {
			if (currentdist >= expectWidth) {
				// When the distance reaches the measured target, the width is handed back to the
				// content.
				currentWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
				scroller.abortAnimation();
			} else {
				currentWidth = currentdist;
			}
		} else {
			// Example: folding from 200, a distance of 150 gives a width of 50. At 200 or more,
			// the width is clamped to 0 and the view is hidden.
			currentWidth = expectWidth - currentdist;
			if (currentWidth <= 0) {
				currentWidth = 0;
				scroller.abortAnimation();
				setVisibility(View.GONE);
			}
		}
		getLayoutParams().width = currentWidth;
		requestLayout();
		invalidate();
		post(this);
	}

}
