/*
 * Base for an editor toolbar panel that slides its root layout open or shut by animating the
 * layout's width. The constructor stores the editor manager and then calls the subclass's init.
 * While mRootView is null, setVisible and isVisible do nothing. setVisible keeps at most one
 * animator in mRunningAnimator and cancels the previous one before it starts the next.
 */
package com.velberia.mail.compose.mailEditor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;

import com.velberia.email.view.AnimatedLinearLayout;

public abstract class AbstractMailEditorToolsBarPanel {
    protected AnimatedLinearLayout mRootView;
    protected HorizontalScrollView mScrollView;
    protected View mCurrentView;
    protected AbstractMailEditorManager mMailEditorManager;
    private ValueAnimator mRunningAnimator;

    /**
     * init runs inside this constructor, before any subclass field initializers. Values from those
     * initializers are not yet set during init, and they can overwrite what init assigned.
     */
    public AbstractMailEditorToolsBarPanel(View rootView, AbstractMailEditorManager mEditorManager) {
        this.mMailEditorManager = mEditorManager;
        init(rootView);

    }

    protected abstract void init(View rootView);

    public void setVisible(boolean visible) {
        if (mRootView != null) {
            // Cancelling an earlier hide fires its cancel callback, which sets GONE. The
            // visibility check below runs after that, so a quick hide followed by a show still
            // ends VISIBLE.
            if (mRunningAnimator != null) {
                mRunningAnimator.cancel();
            }
            if (mRootView.getVisibility() == View.GONE && visible) {
                mRootView.setVisibility(View.VISIBLE);
            }
            ValueAnimator mAnimator = null;
            if (visible) {
                // Showing grows the width from 0 to getOraWidth(). Hiding shrinks it from the
                // current width, so an interrupted show collapses from wherever it stopped.
                mAnimator = ObjectAnimator.ofInt(mRootView, "width", 0,
                        mRootView.getOraWidth());
                mAnimator.setInterpolator(new DecelerateInterpolator());
            } else {
                mAnimator = ObjectAnimator.ofInt(mRootView, "width", mRootView.getWidth(),
                        0);
                mAnimator.setInterpolator(new AccelerateInterpolator());
                mAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // GONE is set on cancel as well as on end, so an interrupted hide never
                        // leaves a zero-width panel VISIBLE.
                        mRootView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mRootView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                });
            }

            mAnimator.setDuration(350);
            mAnimator.start();
            mRunningAnimator = mAnimator;
        }

    }

    public boolean isVisible() {
        // This stays true while a hide is animating, because GONE is set only when that animation
        // ends or is cancelled.
        return mRootView != null && mRootView.getVisibility() == View.VISIBLE;
    }
}
