/*
 * Plays the delete animation for a conversation page: the current page shrinks, fades and moves
 * toward a target point while a next view fades in and a coating view fades out. startDeleteAnim
 * first cancels any earlier run, then starts the two fades on their own and the four current-page
 * animators together in one AnimatorSet. Only that set reports to the optional
 * ConversationDelAnimListener. When it ends, all three views get full opacity back and the current
 * view its normal scale and position, so the same views can be animated again.
 */
package com.android.mail.browse;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.PathInterpolator;

public class ConversationViewDeleteAnim {
    private View mCurrentView;
    private View mNextView;
    private View mCoatingView;
    private int mDuration;
    /**
     * A new set is made on every run.
     */
    private AnimatorSet mCurrentPageAnim = new AnimatorSet();
    private ObjectAnimator mNextPageAlphaAnim;
    private ObjectAnimator mCoatingPageAlphaAnim;
    /**
     * Each interpolator is a cubic Bézier easing curve given by its two control points, shared by
     * all instances.
     */
    private static PathInterpolator CURRENT_PAGE_TRANSLATIONX_IP = new PathInterpolator(
            0.33f, 0.59f, 0.84f, 0.95f);
    private static PathInterpolator CURRENT_PAGE_TRANSLATIONY_IP = new PathInterpolator(
            0.99f, 0.32f, 0.88f, 0.93f);
    private static PathInterpolator CURRENT_PAGE_SCALE_IP = new PathInterpolator(
            0.33f, 0.59f, 0.84f, 0.95f);
    private static PathInterpolator CURRENT_PAGE_ALPHA_IP = new PathInterpolator(
            0.39f, 0.17f, 0.7f, 0.91f);
    private static PathInterpolator NEXT_PAGE_ALPHA_IP = new PathInterpolator(
            0.99f, -0.01f, 0.90f, 1.01f);
    private static float MIN_CURRENT_PAGE_SCLAE = 0.25f;
    private ConversationDelAnimListener mDelAnimListener;

    public ConversationViewDeleteAnim(View currentView, View nextView, View coatingView,
            int duration) {
        mCurrentView = currentView;
        mNextView = nextView;
        mCoatingView = coatingView;
        mDuration = duration;

    }

    /**
     * start the delete animation.
     * @param destX coordinate of x for delete icon target
     * @param destY coordinate of y for delete icon target
     */
    public void startDeleteAnim(float destX, float destY) {
        // By the platform's Animator rules, cancelling a running set also calls its end callback,
        // so the views are restored before the new run starts from them. If a view is missing,
        // nothing runs after the cancel.
        resetAnim();
        if (mCurrentView == null || mNextView == null || mCoatingView == null) {
            return;
        }
        int currHeight = mCurrentView.getHeight();
        int currWidth = mCurrentView.getWidth();
        // Each target is the destination coordinate minus half the view's size on that axis: the X
        // animator ends at destX - width/2, the Y animator at destY - height/2. Example: width
        // 1000, left edge at 0, destX 900 gives translation 400, moving the centre from 500 to
        // 900.
        float translationXOfCurrentView = destY - currHeight / 2f;
        float translationYOfCurrentView = destX - currWidth / 2f;
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X,
                MIN_CURRENT_PAGE_SCLAE);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                MIN_CURRENT_PAGE_SCLAE);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(
                mCurrentView, pvhScaleX, pvhScaleY);
        scaleAnim.setDuration(mDuration);
        scaleAnim.setInterpolator(CURRENT_PAGE_SCALE_IP);
        ObjectAnimator translationXAnim = ObjectAnimator
                .ofFloat(mCurrentView, View.TRANSLATION_X, 0, translationYOfCurrentView);
        // The X move ends 10 ms before the others, so mDuration should be at least 10, since
        // ObjectAnimator rejects a negative duration.
        translationXAnim.setDuration(mDuration - 10);  // speed up on X direction
        translationXAnim.setInterpolator(CURRENT_PAGE_TRANSLATIONX_IP);
        ObjectAnimator translationYAnim = ObjectAnimator
                .ofFloat(mCurrentView, View.TRANSLATION_Y, 0, translationXOfCurrentView);
        translationYAnim.setDuration(mDuration);
        translationYAnim.setInterpolator(CURRENT_PAGE_TRANSLATIONY_IP);
        ObjectAnimator currentPageAlphaAnim = ObjectAnimator.ofFloat(mCurrentView,
                View.ALPHA, 1, 0.3f);
        currentPageAlphaAnim.setDuration(mDuration);
        currentPageAlphaAnim.setInterpolator(CURRENT_PAGE_ALPHA_IP);

        // The next and coating fades are not in the set, so the listener's callbacks follow only
        // the current-page animation.
        mNextPageAlphaAnim = ObjectAnimator.ofFloat(mNextView, View.ALPHA, 0, 1);
        mNextPageAlphaAnim.setDuration(mDuration);
        mNextPageAlphaAnim.setInterpolator(NEXT_PAGE_ALPHA_IP);
        mNextPageAlphaAnim.start();

        mCoatingPageAlphaAnim = ObjectAnimator.ofFloat(mCoatingView, View.ALPHA, 1, 0);
        mCoatingPageAlphaAnim.setDuration(mDuration);
        mCoatingPageAlphaAnim.start();

        mCurrentPageAnim = new AnimatorSet();
        mCurrentPageAnim.play(translationXAnim)
                .with(translationYAnim).with(scaleAnim).with(currentPageAlphaAnim);
        mCurrentPageAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mDelAnimListener != null) {
                    mDelAnimListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (mDelAnimListener != null) {
                    mDelAnimListener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The next view is reset before the listener runs, but the current and coating
                // views only after it, so the listener still sees the current view shrunk and
                // moved.
                resetNextView();
                if (mDelAnimListener != null) {
                    mDelAnimListener.onAnimationEnd(animation);
                }
                resetCurrentView();
                resetCoatingView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (mDelAnimListener != null) {
                    mDelAnimListener.onAnimationCancel(animation);
                }
            }
        });
        mCurrentPageAnim.start();
    }

    private void resetAnim() {
       cancleAnim(mCurrentPageAnim);
       cancleAnim(mNextPageAlphaAnim);
       cancleAnim(mCoatingPageAlphaAnim);
    }

    private void cancleAnim(Animator anim) {
        if (anim != null) {
            anim.cancel();
        }
    }

    /**
     * Empty bodies let a caller override only the callbacks it needs; each receives the
     * current-page AnimatorSet.
     */
    abstract static class ConversationDelAnimListener {
        public void onAnimationStart(Animator animation) {}
        public void onAnimationRepeat(Animator animation) {}
        public void onAnimationEnd(Animator animation) {}
        public void onAnimationCancel(Animator animation) {}
    }

    /**
     * The set's listener reads this field at each callback, so a change takes effect mid-run and
     * null silences the callbacks.
     */
    public void setConversationDelAnimListener(ConversationDelAnimListener callback) {
        mDelAnimListener = callback;
    }

    private void resetCurrentView() {
        if (mCurrentView == null) {
            return;
        }
        mCurrentView.setAlpha(1);
        mCurrentView.setScaleX(1);
        mCurrentView.setScaleY(1);
        mCurrentView.setTranslationX(0);
        mCurrentView.setTranslationY(0);
    }

    private void resetNextView() {
        if (mNextView == null) {
            return;
        }
        mNextView.setAlpha(1);
    }

    private void resetCoatingView() {
        if (mCoatingView == null) {
            return;
        }
        mCoatingView.setAlpha(1);
    }
}
