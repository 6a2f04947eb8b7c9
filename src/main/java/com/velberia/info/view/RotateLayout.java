/*
 * A LinearLayout holding the pull indicator image, which PullListView drives through a cycle.
 * reset slides the image in once, rotate turns it with the drag, rotateAnimation spins it during a
 * refresh, and toup slides it out. isComplete lets the slide-in play only once until toup re-arms
 * it. ResetAnimationListener tracks whether the slide-in is running and holds a toup request made
 * during the slide-in, then runs it when the slide-in ends.
 */
package com.velberia.info.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.email.R;

public class RotateLayout extends LinearLayout {
	private View view;
	private ImageView imageView;
	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RotateLayout(Context context) {
		super(context);
		init();
	}

	void init() {
		// Inflating with this as the root attaches the layout directly, so the returned view is
		// this layout.
		view = LayoutInflater.from(getContext()).inflate(R.layout.info_rotatelayout, this);
		imageView = (ImageView)view.findViewById(R.id.progressBar);
	}
	
	/**
	 * Turns one full revolution per second about the image center and repeats until toup clears
	 * it.
	 */
	public void rotateAnimation(){
		RotateAnimation rotateAnimation = new RotateAnimation(
				0,360,
				Animation.RELATIVE_TO_SELF,
				0.5f,Animation.RELATIVE_TO_SELF,
				0.5f
				);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setFillAfter(true);
		imageView.startAnimation(rotateAnimation);
	}
	
	/**
	 * isComplete is true from reset until toup; isScroll is true after the slide-in ends.
	 */
	private boolean isComplete = false;
	private boolean isScroll = false;
	public class ResetAnimationListener implements Animation.AnimationListener{
	    private boolean toupAfterEnd = false;
        @Override
        public void onAnimationEnd(Animation animation) {
            isScroll = true;
            if(toupAfterEnd){
                toupAfterEnd = false;
                toup();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {
            isScroll = false;
        }
        
        public void setToupFlag(){
            toupAfterEnd = true;
        }
        
        public void cleanToupFlag(){
            toupAfterEnd = false;
        }
	}
	private ResetAnimationListener resetAnimationListener = new ResetAnimationListener();
	
	/**
	 * The listener is attached right after startAnimation; the animation starts on a later draw,
	 * so it still gets onAnimationStart and onAnimationEnd.
	 */
	public void reset() {
		if (!isComplete) {
			isComplete = true;
			Animation resetAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
			resetAnimation.setDuration(500);
			resetAnimation.setFillAfter(true);
			imageView.setVisibility(View.VISIBLE);
			imageView.startAnimation(resetAnimation);
            resetAnimation.setAnimationListener(resetAnimationListener);
		}
	}
	
	private float curDegrees = 0;
	private Matrix mt = new Matrix();
	/**
	 * Subtracts the argument from the angle. PullListView passes a negative value for downward
	 * moves; for example, a 30 px move down gives rotate(-10), which adds 10 degrees.
	 */
	public void rotate(float degress) {
		curDegrees -= degress;
		imageView.setRotation(curDegrees);
		if (isScroll) {
		}
	}
	
	public void setToupFlag(){
	    resetAnimationListener.setToupFlag();
	}
	
	public void cleanToupFlag(){
	    resetAnimationListener.cleanToupFlag();
	}
	
	public void clearAniamtion(){
	    imageView.clearAnimation();
	}
	
	/**
	 * Stops any spin and re-arms reset, then slides the image out; when the slide-out ends it
	 * scrolls to the origin and drops any pending toup request.
	 */
	public void toup(){
		clearAniamtion();
		isComplete= false;
		Animation toUpAnimation = null;
		if (toUpAnimation==null) {
			toUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
			toUpAnimation.setDuration(500);
			toUpAnimation.setFillAfter(true);
		}
		imageView.startAnimation(toUpAnimation);
		toUpAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				scrollTo(0,0);
				cleanToupFlag();
			}
		});
	}
	
}
