/*
 * Animates the width of the conversation checkbox area between 0 and the
 * conversation_checkbox_size dimension over 200 ms. One ValueAnimator is built up front and reused
 * by every animate call. Each frame's int value goes to the Callback if one is set, and the start,
 * end and each update are also logged.
 */
package com.norvavio.multiwindow.main.ui.selection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;

import com.android.email.R;
import com.velberia.log.utils.LogUtils;

public class SelectionAnimator {
    public static final String TAG = "SelectionAnimator";

    private ValueAnimator mAnimator;
    private final int mExpandedWidth;
    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Callback for updating the width/etc. of the checkbox container.
     */
    public interface Callback {
        void onValueUpdated(ValueAnimator animation, int value);
    }

    public SelectionAnimator(Context context) {
        // This pixel offset of the dimension is used as the fully shown width.
        mExpandedWidth = context.getResources().getDimensionPixelOffset(R.dimen.conversation_checkbox_size);
        buildAnimator();
    }

    private void buildAnimator() {
        mAnimator = new ValueAnimator();
        mAnimator.setDuration(200);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogUtils.d(TAG,"[%s]onAnimationEnd...",animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LogUtils.d(TAG,"[%s]onAnimationStart...",animation);
            }
        });
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LogUtils.d(TAG,"[%s]onAnimationUpdate... %s",animation,animation.getAnimatedValue());
                // Without a callback the frames still run and are logged, but they change nothing.
                if (mCallback == null) {
                    return;
                }

                // The cast holds because animate only ever sets int values.
                mCallback.onValueUpdated(animation, (Integer) animation.getAnimatedValue());
            }
        });
    }
    public void animate(boolean show) {
        // A call made while the animator is running takes over from the current width,
        // so a quick show-then-hide still ends at the requested end.
        int from = show ? 0 : mExpandedWidth;
        // If the full width were 48 px and a hide call came while showing had reached 30, the new
        // run would go from 30 to 0. The 200 ms duration stays the same however short the
        // distance.
        if (mAnimator.isRunning()) {
            from = (Integer) mAnimator.getAnimatedValue();
            mAnimator.cancel();
        }

        if (show) {
            // Show grows to the full width; hide shrinks to 0.
            mAnimator.setIntValues(from, mExpandedWidth);
        } else {
            mAnimator.setIntValues(from, 0);
        }

        mAnimator.start();
    }

}
