package com.android.email.messageview.newlayout;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.email.R;
import com.android.email.util.EmailFeature;

/**
 * Shows a loading indicator over a background view. The indicator appears after a delay, stays up
 * for a minimum time once shown, is dismissed by a timeout, and leaves with a fade-out.
 */
public class MessageViewProgressController {
    // Animation parameters, in milliseconds.
    private static int sMinDelay = -1;
    private static int sMinShowTime = -1;
    private static int sMaxShowTime = 2000;
    private static int sRotationMaxShowTime = 700;

    // The time in ms when the loading indicator was turned on, or -1 when it is turned off.
    private long mLoadingShownTime = -1;

    private boolean mTimeOutDisable = false;
    private boolean mStartAnimation = false;

    private final Fragment mFragment;
    private final Handler mHandler;

    private final Runnable mDelayedShow;
    private final Runnable mDelayedShowAndDisable;
    private final Runnable mDelayDisable;

    private View mProgressView;
    private View mBackgroundView;

    public MessageViewProgressController(Fragment fragment, Handler handler) {
        mFragment = fragment;
        mHandler = handler;

        // Create Runnables to allow delayed state changes
        mDelayedShow = new FragmentRunnable("mDelayedShow", mFragment) {
            @Override
            public void go() {
                // The show time lets dismissLoadingStatus() enforce the minimum display time.
                mLoadingShownTime = System.currentTimeMillis();
                mProgressView.setVisibility(View.VISIBLE);
                // Restarts the timeout so the indicator is forced away after sMaxShowTime (2000
                // ms) even if nobody dismisses it.
                mHandler.removeCallbacks(mDelayDisable);
                mHandler.postDelayed(mDelayDisable, sMaxShowTime);
            }
        };

        mDelayedShowAndDisable = new FragmentRunnable("mDelayedShowAndDisable", mFragment) {
            @Override
            public void go() {
                // mLoadingShownTime is not set here, so a later dismiss hides the indicator at
                // once, and the timeout is the shorter 700 ms.
                mProgressView.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(mDelayDisable);
                mHandler.postDelayed(mDelayDisable, sRotationMaxShowTime);
            }
        };

        mDelayDisable = new FragmentRunnable("mDelayDisable", mFragment) {
            @Override
            public void go() {
                // The flag tells dismiss() that this timeout already fired, so it is not removed
                // again, and a fade already under way is not restarted.
                mTimeOutDisable = true;
                dismissLoadingStatus();
            }
        };

    }

    /**
     * Must be called before any show or dismiss, which use both views without null checks.
     */
    public void instantiateProgressIndicators(View rootView) {
        mBackgroundView = rootView.findViewById(R.id.background_view);
        mProgressView = rootView.findViewById(R.id.loading_progress_in_background_view);
    }

    public void showLoadingStatus(boolean isFragmentUserVisible) {
        if (isFragmentUserVisible) {
            if (sMinDelay == -1) {
                final Resources res = mFragment.getResources();
                int sMinDelayConf = res.getInteger(R.integer.conversationview_show_loading_delay);
                // Pattern method 0 adds 300 ms to the configured delay, e.g. a configured 200
                // gives 500 ms.
                sMinDelay = (EmailFeature.getPatternMethod() == 0 ? 300 : 0) + sMinDelayConf;
                sMinShowTime = res.getInteger(R.integer.conversationview_min_show_loading);
            }
            mTimeOutDisable = false;

            // Stop any prior animation
            mStartAnimation = false;
            mBackgroundView.clearAnimation();
            // The background appears at once while the spinner waits for sMinDelay, so quick loads
            // never flash it.
            mProgressView.setVisibility(View.GONE);
            mBackgroundView.setVisibility(View.VISIBLE);
            // If the LoadingViewRunnables are in the queue, remove it, make sure only one
            // queue contains it.
            mHandler.removeCallbacks(mDelayedShow);
            // Updates the loading progress only if the user sees the progress within
            // a reasonable time.
            mHandler.postDelayed(mDelayedShow, sMinDelay);
        }
    }

    public void showLoadingStatusForRotation(boolean isFragmentUserVisible) {
        if (isFragmentUserVisible) {

            mTimeOutDisable = false;

            // Stop any prior animation
            mStartAnimation = false;
            mBackgroundView.clearAnimation();
            mBackgroundView.setVisibility(View.VISIBLE);

            // If the LoadingViewRunnables are in the queue, remove it, make sure only one
            // queue contains it.
            mHandler.removeCallbacks(mDelayedShowAndDisable);
            // Show the progress immediately.
            mDelayedShowAndDisable.run();
        }
    }

    public void dismissLoadingStatus() {
        dismissLoadingStatus(null);
    }

    /**
     * Hide the loading indicator after it has been showing for a non-trivial amount of time.
     */
    public void dismissLoadingStatus(final Runnable doAfter) {
        if (mLoadingShownTime == -1) {
            // Loading view was never visibly realized. Remove the delayed show and proceed to
            // hiding it.
            mHandler.removeCallbacks(mDelayedShow);
            dismiss(doAfter);
        } else {
            // Example: sMinShowTime 500, shown 200 ms ago, so diff is 200 and dismissal is posted
            // 300 ms later. abs keeps the delay non-negative if the wall clock steps back.
            final long diff = Math.abs(System.currentTimeMillis() - mLoadingShownTime);
            if (diff > sMinShowTime) {
                dismiss(doAfter);
            } else {
                // Keep the loading progress a little longer (even if it is over) to
                // avoid flickers.
                mHandler.postDelayed(new FragmentRunnable("dismissLoadingStatus", mFragment) {
                            @Override
                            public void go() {
                                dismiss(doAfter);
                            }
                        }, (Math.abs(sMinShowTime - diff)));
            }
        }
    }

    private void dismiss(final Runnable doAfter) {
        if (mTimeOutDisable) {
            // Disabled by timeout: only animate out if no fade-out has been started yet.
            mLoadingShownTime = -1;
            mProgressView.setVisibility(View.GONE);
            if (mBackgroundView.getVisibility() == View.VISIBLE && !mStartAnimation) {
                animateDismiss(doAfter);
            } else if (doAfter != null) {
                doAfter.run();
            }
        } else {
            // Cancels the pending timeout so it cannot dismiss a later showing.
            mHandler.removeCallbacks(mDelayDisable);
            mLoadingShownTime = -1;
            mProgressView.setVisibility(View.GONE);
            if (mBackgroundView.getVisibility() == View.VISIBLE) {
                animateDismiss(doAfter);
            } else if (doAfter != null) {
                doAfter.run();
            }
        }
    }

    private void animateDismiss(final Runnable doAfter) {
        // A fragment that is not added gets no fade, because loading the animation needs its
        // activity. The background is simply hidden and doAfter is not run.
        if (!mFragment.isAdded()) {
            mBackgroundView.setVisibility(View.GONE);
            return;
        }
        // The layer is built before the fade starts and is dropped again in onAnimationEnd.
        enableHardwareLayer(mBackgroundView);

        // Stays true until the next show, so a timeout dismiss does not fade the view twice.
        mStartAnimation = true;
        final Animation fadeOut = AnimationUtils.loadAnimation(
                mFragment.getActivity().getApplicationContext(), R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBackgroundView.setLayerType(View.LAYER_TYPE_NONE, null /* paint */);
                if (doAfter != null) {
                    doAfter.run();
                }
            }
        });
        // The animation must be attached before the view goes GONE so it plays while the view
        // disappears.
        mBackgroundView.setAnimation(fadeOut);
        mBackgroundView.setVisibility(View.GONE);
    }

    /**
     * Does nothing for null or non-accelerated views. buildLayer() renders the layer now instead
     * of on the first animated frame.
     */
    public static void enableHardwareLayer(View v) {
        if (v != null && v.isHardwareAccelerated()) {
            v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            v.buildLayer();
        }
    }
}
