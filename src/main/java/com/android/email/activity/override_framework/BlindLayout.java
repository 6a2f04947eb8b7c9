/*
 * Lets a "blind" view slide vertically over the layout's first child. BlindViewWrap shifts the
 * blind upward by scrolling its content. mBlindViewOffset runs from 0, fully shown, down to minus
 * the blind height less the handle height, where only the handle stays visible. dispatchTouchEvent
 * feeds touchEvent, which tracks drags. On release, touchEvent either starts a BlindScroller
 * stepping 40 px per animation frame or snaps in place. moveBlind applies the offset, and
 * resizePadding sets the first child's top padding to the visible blind height so the content sits
 * below the blind.
 */
package com.android.email.activity.override_framework;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.email.Log;
import com.android.email.R;
import com.sec.android.touchwiz.widget.TwHorizontalListView;

/**
 * class for handling handle view
 * 
 */
public class BlindLayout extends FrameLayout {
	private final String TAG = "BlindLayout";

	/**
	 * wrap blind view. this wrapper is used for upward moving.
	 */
	private static class BlindViewWrap extends ViewGroup {
		final View org;

		public BlindViewWrap(Context context, View blindView) {
			super(context);
			org = blindView;
			addView(org);
		}

		public void destory(){
			removeView(org);
		}
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			org.layout(l, t, r, b);
			this.setLeft(l);
			this.setRight(r);
			this.setTop(t);
			this.setBottom(b);
		}

		View getBlindView() {
			return org;
		}

		/**
		 * Offsets below minus the measured height are clamped there, and positive offsets give no
		 * scroll; e.g. offset -120 sets scrollY 120, drawing the blind 120 px higher.
		 */
		private void setOffsetY(int offset) {
			int offsetY = offset;

			if (offsetY < -getMeasuredHeight()) {
				offsetY = -getMeasuredHeight();
			}

			setScrollY(-(offsetY > 0 ? 0 : offsetY));
			invalidate();
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			org.draw(canvas);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			org.measure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(org.getMeasuredWidth(),
					org.getMeasuredHeight());
		}

	}

	/**
	 * animation for auto moving
	 * 
	 */
	private class BlindScroller implements Runnable {
		final int mUpperLimit;
		final int mBelowLimit;
		final int mDelta;
		final View mDestView;

		private BlindScroller(final int upperlimit, final int belowlimit,
				int delta, View destView) {
			mUpperLimit = upperlimit;
			mBelowLimit = belowlimit;
			mDelta = delta;
			mDestView = destView;

			// Clamps the current offset into the limits, then applies one step at once.
			if (mBlindViewOffset > mBelowLimit) {
				mBlindViewOffset = mBelowLimit;
			} else if (mBlindViewOffset <= mUpperLimit) {
				mBlindViewOffset = mUpperLimit;
			}

			mBlindViewOffset += mDelta;
		}

		private void start() {
			if (mBlindView != null) {
				if (mBlindViewOffset > mBelowLimit) {
					mBlindViewOffset = mBelowLimit;
				} else if (mBlindViewOffset <= mUpperLimit) {
					mBlindViewOffset = mUpperLimit;
				}

				// Applies the offset without invalidating the wrapper, and posts the next frame
				// only while the offset is strictly between the limits.
				moveBlind(false, mDelta > 0);

				if (mBlindViewOffset < mBelowLimit
						&& mBlindViewOffset > mUpperLimit) {
					BlindLayout.this.postOnAnimation(this);
					mDestView.invalidate();
				}
			}
		}

		private void stop() {
			BlindLayout.this.removeCallbacks(this);
		}

		@Override
		public void run() {
			int offset = 0;

			if (mBlindView != null) {
				offset = mDelta;

				// A zero delta picks a direction: with more than half the blind hidden it closes
				// by 40 px per frame, otherwise it opens by 40.
				if (mDelta == 0) {
					if (-mBlindViewOffset > mBlindView.getMeasuredHeight() / 2) {
						offset = -40;
					} else {
						offset = 40;
					}
				}

				mBlindViewOffset += offset;

				// Passing a limit clamps to it, marks the blind idle and stops; e.g. upper -200,
				// offset -190, delta -40 gives -230, clamped to -200. Landing exactly on a limit
				// reposts once more, and the next frame passes it and stops.
				if (mBlindViewOffset > mBelowLimit) {
					mBlindViewOffset = mBelowLimit;
					mBlindScrollState = BLIND_NONE_MOVE;
					BlindLayout.this.removeCallbacks(BlindScroller.this);
				} else if (mBlindViewOffset < mUpperLimit) {
					mBlindViewOffset = mUpperLimit;
					mBlindScrollState = BLIND_NONE_MOVE;
					BlindLayout.this.removeCallbacks(BlindScroller.this);
				} else {
					BlindLayout.this.postOnAnimation(BlindScroller.this);
				}

				if (mBlindView != null) {
					moveBlind(true, mDelta > 0 ? true : false);
				}
			}
		}
	}

	private BlindViewWrap mBlindView = null;
	/**
	 * 0 means fully shown; negative values move the blind up.
	 */
	private int mBlindViewOffset = 0;
	private int mPrevY = 0;
	private int mDeltaY;
	private int mDownY = 0;
	private BlindScroller mBlindScroller = null;
	private View mChildView = null;

	/**
	 * A drag begins once the finger has moved more than twice this slop from the down point.
	 */
	int mDragSlop = 0;
	/**
	 * The part of the blind that stays visible when closed; e.g. a 300 px blind with a 60 px
	 * handle ranges from -240 to 0.
	 */
	int mHandleHeight = 0;
	private boolean mBlindScrollEnabled = true;
	private boolean mLocked = false;
	private int mBlindScrollState = BLIND_NONE_MOVE;

	private static final int BLIND_NONE_MOVE = 0;
	private static final int BLIND_USER_MOVE = 1;
	private static final int BLIND_CLOSING = 3;
	private static final int BLIND_OPENING = 4;

	/**
	 * constructor
	 * 
	 * @param context
	 */
	public BlindLayout(Context context) {
		super(context);

		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mDragSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public BlindLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		ViewConfiguration configuration = ViewConfiguration.get(getContext());

		mDragSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public BlindLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ViewConfiguration configuration = ViewConfiguration.get(getContext());

		mDragSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * set the blind shown
	 * 
	 * @param blindView
	 * @param lp
	 * @param shown
	 * @param handleHeight
	 */
	public void setBlindView(View blindView, ViewGroup.LayoutParams lp, boolean shown, int handleHeight) {
		// save handle height
		mHandleHeight = handleHeight;
		
		// no blind view
		if (blindView == null) {
			// A null view stops any animation, detaches the current blind and removes the child's
			// top padding.
			if (mBlindScroller != null) {
				mBlindScroller.stop();
				mBlindScroller = null;
			}
			if (mBlindView != null) {
				mBlindView.destory();
				removeView(mBlindView);
			}

			mBlindView = null;
			resizePadding(0);

			Log.d(TAG, "blind removed");

			// not same blindview was added
		} else if (mBlindView != blindView) {
			// A different view replaces the current one; passing the same view again changes only
			// the handle height.
			if (mBlindView != null) {
				mBlindView.destory();
				removeView(mBlindView);
			}

			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}

			// The first child is captured before the wrapper is added, so the content view must
			// already be child 0.
			mChildView = getChildAt(0);
			mBlindView = new BlindViewWrap(blindView.getContext(), blindView);
			mBlindView.setBackgroundColor(0);
			addView(mBlindView, lp);

			if (shown) {
				mBlindViewOffset = SHOWN;
			} else {
				mBlindViewOffset = HIDDEN;
			}

			// Measures the blind at this layout's current size so its height is known for the
			// padding before the next layout pass.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(getWidth(),
					View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(getHeight(),
					View.MeasureSpec.EXACTLY);

			measureChildWithMargins(mBlindView, widthSpec, 0, heightSpec, 0);

			int height = mBlindViewOffset + mBlindView.getMeasuredHeight();

			if (height < 0) {
				height = 0;
			}

			resizePadding(height);

			invalidate();
			
			TwHorizontalListView priorityListView = (TwHorizontalListView) findViewById(R.id.priority_listview);
            if (priorityListView != null) {
			    priorityListView.setFocusable(true);
            }

			Log.d(TAG, "blind added");
		}
	}

	/**
	 * return blind view
	 * 
	 * @return blind view
	 */
	public View getBlindView() {
		return (mBlindView != null) ? mBlindView.getBlindView() : null;
	}

	/**
	 * HIDDEN lies far below any real offset, so offset plus blind height stays negative and
	 * setBlindView clamps the padding to 0.
	 */
	private static final int HIDDEN = Integer.MIN_VALUE + 1;
	private static final int SHOWN = 0;

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// check lock
		if (mLocked == false) {
			// check enable
			if (mBlindScrollEnabled == true) {
				// check blind view exist
				if (mBlindView != null) {
					// touchEvent only ever returns false, so it observes drags without consuming
					// them and the event still reaches the views below.
					if (touchEvent(me) == true) {
						return true;
					}
				}
			}
		}

		// child disabled: route the event to the blind view
		if ((mChildView != null && mChildView.isEnabled() == false)
				&& (mBlindView != null)) {
			// While the content child is disabled, events go only to the blind.
			return mBlindView.dispatchTouchEvent(me);
		} else {
			return super.dispatchTouchEvent(me);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Stops any running animation so a new touch takes over from it.
	 */
	private synchronized void cancelScroll() {
		if (mBlindScroller != null) {
			mBlindScroller.stop();
			mBlindScroller = null;
		}

		mBlindScrollState = BLIND_NONE_MOVE;
	}

	private boolean touchEvent(MotionEvent me) {
		if (mBlindView != null) {
			final int action = me.getAction() & MotionEvent.ACTION_MASK;

			// down
			if (action == MotionEvent.ACTION_DOWN) {
				mPrevY = mDownY = (int) me.getY();
				cancelScroll();
			}

			// move
			if (action == MotionEvent.ACTION_MOVE) {
				final int y = (int) me.getY();
				mDeltaY = y - mPrevY;
				mPrevY = y;
				final int slopStrong = mDragSlop * 2;

				if (mDeltaY != 0) {
					switch (mBlindScrollState) {
					case BLIND_NONE_MOVE:
						// The offset starts following the finger only after the total movement
						// from the down point exceeds twice the slop.
						final int absDis = y - mDownY;
						if (Math.abs(absDis) > slopStrong) {
							mBlindScrollState = BLIND_USER_MOVE;
							mBlindViewOffset += mDeltaY;
							moveBlind(true, mDeltaY > 0);
						}
						break;
					case BLIND_USER_MOVE:
						mBlindViewOffset += mDeltaY;
						moveBlind(true, mDeltaY > 0);
						break;
					}
				}
			}

			// cancel or up
			if (action == MotionEvent.ACTION_CANCEL
					|| action == MotionEvent.ACTION_UP) {

				// bh is the closed offset, -240 for a 300 px blind with a 60 px handle. Offsets in
				// (-160, 0) animate open, and offsets in (-240, -160] animate closed; the first
				// test wins where the ranges overlap. An offset already at 0, or at -240 or below,
				// is applied directly. The priority list is focusable only when opening.
				final int bh = -(mBlindView.getHeight() - mHandleHeight);
				TwHorizontalListView priorityListView = (TwHorizontalListView) findViewById(R.id.priority_listview);
				if (mBlindViewOffset > Integer.valueOf((bh * 2) / 3)
						&& mBlindViewOffset < 0) {
					mBlindScroller = new BlindScroller(bh, 0, 40, mBlindView);
					mBlindScroller.start();
					mBlindScrollState = BLIND_OPENING;
				    if (priorityListView != null) {
						priorityListView.setFocusable(true);
					}
				} else if (mBlindViewOffset <= (bh / 3)
						&& mBlindViewOffset > bh) {
					mBlindScroller = new BlindScroller(bh, 0, -40, mBlindView);
					mBlindScroller.start();
					mBlindScrollState = BLIND_CLOSING;
				    if (priorityListView != null) {
						priorityListView.setFocusable(false);
					}
				} else {
					if (mBlindViewOffset <= bh) {
						mBlindScrollState = BLIND_CLOSING;
					    if (priorityListView != null) {
							priorityListView.setFocusable(false);
						}
					} else {
						mBlindScrollState = BLIND_OPENING;
					    if (priorityListView != null) {
							priorityListView.setFocusable(true);
						}
					}
					moveBlind(true, false);
				}

			}

		}

		return false;
	}

	/**
	 * move blind view
	 * 
	 * @param invalidate
	 * @param opening
	 */
	private void moveBlind(boolean invalidate, boolean opening) {
		if (mBlindView != null) {

			// Clamps the offset into [-bh, 0] before applying it.
			final int bh = mBlindView.getMeasuredHeight() - mHandleHeight;

			if (mBlindViewOffset < -bh) {
				mBlindViewOffset = -bh;
			}

			if (mBlindViewOffset > 0) {
				mBlindViewOffset = 0;
			}

			// When closing, the child's padding follows every step; when opening, it changes only
			// once the blind is fully open and not being dragged, so until then the blind overlaps
			// the content.
			if (opening == false) {
				resizePadding(mBlindViewOffset + mBlindView.getMeasuredHeight());
			} else {
				if (mBlindViewOffset == 0 && mBlindScrollState != BLIND_USER_MOVE) {
					resizePadding(mBlindViewOffset
							+ mBlindView.getMeasuredHeight());
				}
			}

			mBlindView.setOffsetY(mBlindViewOffset);

			if (invalidate == true) {
				mBlindView.invalidate();
			}

		}
	}

	/**
	 * resize view for blind layout
	 * 
	 * @param height
	 */
	private void resizePadding(int height) {
		if (mChildView != null) {
			final View view = mChildView;

			// Only the top padding changes; the other sides are kept.
			view.setPadding(view.getPaddingLeft(), height,
					view.getPaddingRight(), view.getPaddingBottom());
		}
	}

	/**
	 * enable / disable blind scroll
	 * 
	 * @param enable
	 */
	public void enableBlindScroll(boolean enable) {
		mBlindScrollEnabled = enable;
	}

	/**
	 * lock / unlock
	 * 
	 * @param lock
	 */
	public void lock(boolean lock) {
		// Locking and disabling blind scroll each turn drag handling off, but the disabled-child
		// routing in dispatchTouchEvent still applies.
		mLocked = lock;
	}

	/**
	 * show blind view
	 */
	public void makeVisible() {
		if (mBlindView != null) {

			// Jumps to fully shown without animation and without changing the scroll state.
			mBlindViewOffset = SHOWN;
			mBlindView.setOffsetY(mBlindViewOffset);

			int height = mBlindViewOffset + mBlindView.getMeasuredHeight();

			resizePadding(height);

			invalidate();
		}
	}

}
