package com.android.email.activity.override_framework;

import android.view.MotionEvent;

/**
 * 
 *Interface definition for a view
 *that supports swiping.
 *
 */
public interface ISwipeView {
	
	/**
	 * @param event the event of the swipe.
	 * @return true if the swipe is canceled.
	 */
	boolean isSwipeCanceled(MotionEvent event);

	/**
	 * @return true if the view can be swiped.
	 */
	boolean isSwipeEnable();
	
	/**
	 * Called when a swipe begins.
	 * @param event the start event of the swipe.
	 */
	void swipStarted(MotionEvent event);
	
	/**
	 * Called when a swipe ends.
	 */
	void swipStoped();
	
	/**
	 * Called as the swipe moves along the x axis.
	 * @param event the current event of the swipe.
	 */
	void swipX(MotionEvent event);

}
