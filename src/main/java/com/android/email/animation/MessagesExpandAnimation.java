package com.android.email.animation;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.android.email.R;
import com.android.emailcommon.utility.Utility;

/**
 * Animation for expanding a view (effectively, a drawer) to the size it should
 * be.
 */
public class MessagesExpandAnimation extends Animation {
    /**
     * Pixels added to the view's height on every frame.
     */
    private int mIncremental;
    private View mTargetView;
    private Runnable mPostTask;
    private int mExtraHeight;
    private MessagesAnimationCallback mCallback;

    public MessagesExpandAnimation(Context context, View targetView, Runnable postTask,
            MessagesAnimationCallback callback) {
        super();
        Resources resources = context.getResources();
        mIncremental = resources.getInteger(R.integer.email_expand_incremental);
        mTargetView = targetView;
        mPostTask = postTask;
        mCallback = callback;
        // The animation is linear. Just incrementing the height manually.
        setInterpolator(new LinearInterpolator());
        // We don't really know how long the animation should run. The actual
        // end is when the view reaches the extra height reported by the
        // callback; the duration is only an upper bound.
        setDuration(resources.getInteger(R.integer.email_expand_max_duration));
        setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mCallback.animationStarted();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCallback.animationEnded();
                // Returns sizing to the content, so the final height does not depend on where the
                // last step landed.
                mTargetView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                mTargetView.requestLayout();

                if (mPostTask != null) {
                    Utility.getMainHandler().post(mPostTask);
                }
            }
        });
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        int oldExtraHeight = mExtraHeight;
        // Growth is a fixed step per frame and ignores interpolatedTime: a height of 200 with an
        // increment of 30 asks for 230. Total growth therefore depends on how many frames are
        // drawn before the duration runs out.
        final int nextHeight = mTargetView.getHeight() + mIncremental;
        if ((nextHeight >= mExtraHeight) && (mExtraHeight != 0) && (oldExtraHeight == mExtraHeight)) {
            cancel();
        }
        mExtraHeight = mCallback.getExtraHeight();
        mTargetView.getLayoutParams().height = nextHeight;
        mTargetView.requestLayout();
    }
}
