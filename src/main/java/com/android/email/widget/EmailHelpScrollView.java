/*
 * Wraps a ScrollView so that touch events and a per-frame Choreographer loop drive external
 * smart-scroll listeners. A touch down pauses the face listener. A touch up resets the motion
 * listener's angle and asks the face listener to resume after a delay. The VSync methods share
 * mChoreographer and mInVSync: setInitVSync clears the flag and fetches the Choreographer, then
 * setEnableVSync(true) posts mFrameCallback once. On each frame, doAnimation calls
 * setStartSmartScroll and posts the callback again while the scroll listener reports smart scroll
 * as enabled.
 */
package com.android.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.android.email.Log;
import com.android.email.activity.utils.airjump.SmartFaceListener;
import com.android.email.activity.utils.airjump.SmartMotionListener;

public class EmailHelpScrollView extends ScrollView {

	private static String TAG = "TwHelpScrollView";
	
	
	private Choreographer mChoreographer;	
	private int mScrollMode = 0;
	
	private SmartMotionListener mSmartMotionListener = null;
	private SmartFaceListener mSmartFaceListener = null;
	private ScrollListener mScrollTryListener = null;
	/**
	 * Stays true until the first smartScrollBy, so the scroll guide is shown only once for each
	 * view instance.
	 */
	private boolean bcheckIsFirstScroll=true;
	/**
	 * Starts true, so setEnableVSync(true) posts nothing until setInitVSync or stopVSync clears
	 * it. While a loop is running, it also keeps updateVSync from posting a second callback.
	 */
	private boolean mInVSync = true;
	final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
		@Override
		public void doFrame(long frameTimeNanos) {
			doAnimation(frameTimeNanos);
		}
	};
	
	public EmailHelpScrollView(Context context) {
		super(context);
	}
	
	public EmailHelpScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	@Override
	public void scrollBy(int x, int y) {

		super.scrollBy(x, y);
	}
	
	public void showEdgeEffect(int y){
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.i(TAG, "HelpScrollView - onTouchEvent() - ACTION_DOWN ");
			if(mSmartFaceListener!=null)
				mSmartFaceListener.pauseSmartScroll();
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "HelpScrollView - onTouchEvent() - ACTION_UP ");
			if(mSmartMotionListener!=null){
				mSmartMotionListener.setSmartMotionScrollAngle(1);
				
			}
			if(mSmartFaceListener!=null)
				mSmartFaceListener.delayResumeSmartScroll();
			break;
		}
		// The base class still handles every event, so normal dragging and flinging keep working
		// after the listener hooks run.
		return super.onTouchEvent(event);
	}
    
	public void smartScrollBy(int scrollContentSize){
		scrollBy(0, scrollContentSize);
		if(bcheckIsFirstScroll){
			mScrollTryListener.showScrollGuide();
			bcheckIsFirstScroll=false;
		}
	}
	public void smartScrollReady(){
		mScrollTryListener.showScrollReadyGuide();
	}
	public int getMaxScrollContentSize(){
		return mScrollTryListener.getMaxScrollSize();
	}
	
	/*
	 *  Smart Scroll 
	 */
	public interface IScrollListener{

	}
	public static class ScrollListener implements IScrollListener{
		int mMaxScroll=0;
		public boolean isSmartScrollEnabled(){
			return true;
		}
		public void showScrollGuide(){
		}
		public void showScrollReadyGuide(){
		}
		public int getMaxScrollSize(){
			return mMaxScroll;
		}
	}	
	
	
	// Vsync
	public void setInitVSync(){
		mInVSync=false;
		initVSync();
	}
	public void setEnableVSync(boolean status){
		if(status==true){
			updateVSync();
		}else{
			stopVSync();
		}
	}
	private void initVSync(){
		// VSync - start
		if (mChoreographer == null) {
			mChoreographer = Choreographer.getInstance();
		}
	}
	private void updateVSync() {
		// VSync - update
		if (! mInVSync) {
			mInVSync = true;

			initVSync();

			mChoreographer.postFrameCallback(mFrameCallback);
		}		
	}	
	/**
	 * Removing the callback ends the doAnimation loop. Dropping the Choreographer means the next
	 * updateVSync fetches it again through initVSync.
	 */
	private void stopVSync(){
		// VSync - stop
		mInVSync = false;
		
		if(mChoreographer != null){
			mChoreographer.removeFrameCallback(mFrameCallback);
			mChoreographer = null;
		}		
	}
	
	public void setStartSmartScroll(){
		if(mSmartMotionListener!=null)
			mSmartMotionListener.setStartSmartScroll();
		if(mSmartFaceListener!=null)
			mSmartFaceListener.setStartSmartScroll();
	}
	/**
	 * When the listener is null or disabled, the callback is not posted again, so the loop ends
	 * but mInVSync stays true. A later setEnableVSync(true) then posts nothing until stopVSync or
	 * setInitVSync clears the flag.
	 */
	void doAnimation(long frameTimeNanos) {
		if(mScrollTryListener!=null && mScrollTryListener.isSmartScrollEnabled()){
			setStartSmartScroll();
			mChoreographer.postFrameCallback(mFrameCallback);
			
		}
	}
}
