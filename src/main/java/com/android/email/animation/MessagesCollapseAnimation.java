package com.android.email.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.android.email.R;
import com.android.emailcommon.utility.Utility;

/**
 * This is an animation for collapsing the message list upwards.
 * Use the constructor to set up the collapsing animation and then call
 * {@link View#startAnimation(Animation)}.
 */
public class MessagesCollapseAnimation extends Animation {

    private View mTargetView;
    private int mHeight;
    private MessagesAnimationCallback mCallback;

    /**
     * Constructor for the animation, but you still need to pass it to
     * {@link View#startAnimation(Animation)} to actually start it.
     * @param context
     * @param targetView
     * @param postTask a {@link Runnable} that can be run after the animation
     */
    public MessagesCollapseAnimation(final Context context, final View targetView,
            final Runnable postTask, final MessagesAnimationCallback callback, int startDelay) {
        super();
        this.mTargetView = targetView;
        this.mCallback = callback;
        // Runs before the height is read, so any preparation the callback does is in place before
        // the view is measured for the collapse.
        mCallback.onPrepareAnimation();
        mHeight = mTargetView.getHeight();
        // Pins the view to its current pixel size so each frame can shrink the height from a fixed
        // value; mOnAnimationEnd puts MATCH_PARENT and WRAP_CONTENT back.
        mTargetView.getLayoutParams().height = mHeight;
        mTargetView.getLayoutParams().width = mTargetView.getWidth();
        setStartOffset(startDelay);
        setInterpolator(new LinearInterpolator());
        setDuration(context.getResources().getInteger(R.integer.email_collapse_duration));
        setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mCallback.animationStarted();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (postTask != null) {
                    Utility.getMainHandler().post(postTask);
                }
                // Both runnables go to the main thread in this order, so postTask runs before the
                // callback's animationEnded and the layout reset.
                Utility.getMainHandler().post(mOnAnimationEnd);
            }
        });
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Shrinks linearly to zero: with mHeight 400 and interpolatedTime 0.25 the height is 300.
        // The cast truncates.
        int newHeight = (int) ((mHeight) * (1 - interpolatedTime));
        mTargetView.getLayoutParams().height = newHeight;
        mTargetView.requestLayout();
    }

    /**
     * Undoes the fixed width and height set in the constructor once the collapse is over.
     */
    private Runnable mOnAnimationEnd = new Runnable() {

        @Override
        public void run() {
            mCallback.animationEnded();
            mTargetView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            mTargetView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            mTargetView.requestLayout();
        }
    };
}
