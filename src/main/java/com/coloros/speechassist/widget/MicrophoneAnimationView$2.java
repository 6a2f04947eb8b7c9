/*
 * Plays the exit transition of the microphone view by hiding the record and recognize groups,
 * showing the three entrance circles and shrinking each one from scale 1 to 0 inside the outer
 * view's shared exitAnimSet. The start delays run in reverse of the entrance order: the center
 * circle starts at once, the inner circle at 60 ms and the outer circle at 170 ms. When the set
 * ends, the outer view's exitAnimListener is called.
 */
package com.coloros.speechassist.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

class MicrophoneAnimationView$2 implements Runnable {
    /**
     * Enclosing view; its package-private circles, interpolator, exit set and listener are read on
     * every run.
     */
    MicrophoneAnimationView outerView;

    MicrophoneAnimationView$2(MicrophoneAnimationView microphoneAnimationView) {
        outerView = microphoneAnimationView;
    }

    @Override
    public void run() {
        outerView.setRecordViewVisible(View.GONE);
        outerView.setRecognizeViewVisible(View.GONE);
        outerView.setEntranceViewVisible(View.VISIBLE);
        // The outer circle starts last, after 170 ms, and then runs for 300 ms, so the whole set
        // lasts 470 ms.
        ValueAnimator outerAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
        outerAnim.setDuration(300).setStartDelay(170);
        outerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = ((Float) animation.getAnimatedValue()).floatValue();
                outerView.entranceOuterCircleView.setScaleX(scale);
                outerView.entranceOuterCircleView.setScaleY(scale);
            }
        });
        outerAnim.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.logDebugTagged(MicrophoneAnimationView.TAFG, "startExitAnim outerAnim.AnimatorEndListener.onAnimationStart");
                // Visibility is set only when the delayed animator actually starts, not when the
                // runnable runs.
                outerView.entranceOuterCircleView.setVisibility(View.VISIBLE);
            }
        });

        ValueAnimator innerAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
        innerAnim.setDuration(300).setStartDelay(60);
        innerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = ((Float) animation.getAnimatedValue()).floatValue();
                outerView.entranceInnerCircleView.setScaleX(scale);
                outerView.entranceInnerCircleView.setScaleY(scale);
            }
        });
        innerAnim.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                outerView.entranceInnerCircleView.setVisibility(View.VISIBLE);
            }
        });
        ValueAnimator centerAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
        centerAnim.setDuration(300);
        centerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = ((Float) animation.getAnimatedValue()).floatValue();
                outerView.entranceCenterCircleView.setScaleX(scale);
                outerView.entranceCenterCircleView.setScaleY(scale);
            }
        });
        centerAnim.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                outerView.entranceCenterCircleView.setVisibility(View.VISIBLE);
            }
        });
        // Animators go into the same exitAnimSet field on every run; no new set is created.
        outerView.exitAnimSet.play(outerAnim).with(innerAnim).with(centerAnim);
        outerView.exitAnimSet.setInterpolator(outerView.interpolator);
        // Each run adds one more end listener to that shared set.
        outerView.exitAnimSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.logDebugTagged(MicrophoneAnimationView.TAFG, "startExitAnim, end.");
                // There is no null check, so setExitAnimListener must have been called before the
                // set ends. Cancelling a started set through cancelAllAnim also delivers this end
                // callback.
                outerView.exitAnimListener.onAnimationEnd();
            }
        });
        outerView.exitAnimSet.start();
    }
}
