/*
 * Drives the microphone button's circle animations through entrance, idle, recording and
 * recognizing phases, switching among three view groups: the entrance circles, the record circles
 * with the radar, and the recognize masks with the loading view. onEvent receives state codes and
 * chooses recording, recognize or idle. While the entrance set is running, those requests only set
 * waitEntranceAnimFinished, and the entrance end listener replays the latest recognizeState. Each
 * start method updates the three phase flags, cancels running animators and posts a runnable that
 * sets view visibility and starts a newly built animation. Views are found in onFinishInflate, the
 * entrance starts on attach, and everything is cancelled on detach.
 */
package com.coloros.speechassist.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MicrophoneAnimationView extends RelativeLayout implements SpeechAccepterManagement.SpeechAcceptAdapter, ISpeechServiceListener {

    /**
     * Log tag, also read by the exit runnable in the same package.
     */
    static final String TAFG = "MicrophoneAnimationView";
    /**
     * Passed to accepter.accept on every release, then reset to false.
     */
    private boolean pendingAccept;
    /**
     * Assigned only by setAccepter. startOrStopRecord and onRelease dereference it, so setAccepter
     * must run before any click or release.
     */
    private SpeechAccepterManagement.SpeechAccepter accepter;
    /**
     * The entrance circles are package-private so the exit runnable can scale them.
     */
    ImageView entranceOuterCircleView;
    ImageView entranceInnerCircleView;
    ImageView entranceCenterCircleView;
    private ImageView recordOuterCircleView;
    private ImageView recordInnerCircleView;
    private RecordRadarView recordRadarView;
    private ImageView recordCenterCircleView;
    private ImageView recognizeInnerMaskView;
    private ImageView recognizeCenterMaskView;
    private BreenoLoadingView loadingView;
    /**
     * Built in the constructor from the first and second control points, and shared by the
     * entrance, idle, recognize and exit animations.
     */
    BezierInterpolator interpolator;
    private PointF firstControlPoint = new PointF(0.3f, 0);
    private PointF secondControlPoint = new PointF(0.1f, 1.0f);
    /**
     * Only the recording set uses this point, paired with firstControlPoint.
     */
    private PointF thirdControlPoint = new PointF(0.7f, 1.0f);
    /**
     * Phase flags. Entrance, idle and recording each set their own flag and clear the other two;
     * recognize clears all three.
     */
    private boolean entranceAnimState;
    private boolean recordingAnimState;
    private boolean idleAnimState;
    /**
     * Last state code accepted by onEvent. Because it starts at 1, a first event carrying state 1
     * is treated as no change and ignored.
     */
    private volatile int recognizeState = 1;
    /**
     * Starts non-null so the isRunning checks in the start methods work before the entrance
     * runnable replaces it.
     */
    private AnimatorSet entranceAnimSet = new AnimatorSet();
    /**
     * Set when a state change arrives while the entrance set is running. Only the entrance end
     * listener consumes it.
     */
    private volatile boolean waitEntranceAnimFinished;
    /**
     * Stays null until the first recording runnable runs; cancelRecordingAnim checks for that.
     */
    private AnimatorSet recordingAnimSet;
    private AnimatorSet idleAnimSet;
    private ValueAnimator recognizeAnim;
    /**
     * Starts at 0, so the first click always passes the 500 ms debounce.
     */
    private long lastClickTime;
    ExitAnimListener exitAnimListener;
    AnimatorSet exitAnimSet = new AnimatorSet();
    /**
     * Last inner-circle scale written by the recording loop, between 0.8 and 0.9. The recognize
     * mask starts from this value, which stays 1.0 if recording never ran.
     */
    private volatile float recordScale = 1.0f;
    /**
     * When true, a posted idle runnable returns without doing anything.
     */
    private volatile boolean stopped;

    public MicrophoneAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicrophoneAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInterpolator();
    }

    /**
     * Called once the exit set ends.
     */
    interface ExitAnimListener {
        void onAnimationEnd();
    }

    /**
     * Stops every phase. Listeners are removed from recognizeAnim before it is cancelled, because
     * cancel also delivers onAnimationEnd, which would otherwise hide the mask and start the
     * loading view.
     */
    private void cancelAllAnim() {
        LogUtils.logDebugTagged(TAFG, "cancelAllAnim");
        cancelEntranceAnim();
        cancelIdleAnim();
        cancelRecordingAnim();
        cancelExitAnim();
        if (recognizeAnim != null) {
            recognizeAnim.removeAllListeners();
            recognizeAnim.cancel();
        }
        if (recordRadarView != null) {
            recordRadarView.stop();
        }
    }

    /**
     * Cancelling a started AnimatorSet delivers onAnimationEnd, so the entrance end listener can
     * carry out a pending waitEntranceAnimFinished request here.
     */
    private void cancelEntranceAnim() {
        LogUtils.logDebugTagged(TAFG, "cancelEntranceAnim 1");
        if (entranceAnimSet != null) {
            LogUtils.logDebugTagged(TAFG, "cancelEntranceAnim 2");
            entranceAnimSet.cancel();
        }
    }

    /**
     * The isStarted check limits the cancel to a set that is actually playing; cancelling it still
     * reaches the exit end listener.
     */
    private void cancelExitAnim() {
        if (exitAnimSet != null && exitAnimSet.isStarted()) {
            exitAnimSet.cancel();
        }
    }

    private void cancelIdleAnim() {
        LogUtils.logDebugTagged(TAFG, "cancelIdleAnim 1");
        if (idleAnimSet != null) {
            LogUtils.logDebugTagged(TAFG, "cancelIdleAnim 2");
            idleAnimSet.cancel();
        }
    }

    private void cancelRecordingAnim() {
        LogUtils.logDebugTagged(TAFG, "cancelRecordingAnim 1");
        if (recordingAnimSet != null) {
            LogUtils.logDebugTagged(TAFG, "cancelRecordingAnim 2");
            recordingAnimSet.cancel();
        }
    }

    /**
     * Runs from the constructor, so the interpolator exists before any animation is built.
     */
    private void initInterpolator() {
        LogUtils.logDebugTagged(TAFG, "init ");
        interpolator = new BezierInterpolator(firstControlPoint, secondControlPoint);
    }

    /**
     * Runs only when the entrance flag is clear. The flag stays true until another phase starts,
     * so attaching a second time without a phase change in between does not replay the entrance.
     */
    private void startEntranceAnim() {
        LogUtils.logDebugTagged(TAFG, "startEntranceAnim");
        if (!entranceAnimState) {
            LogUtils.logDebugTagged(TAFG, "startEntranceAnim mEntranceAnimState =false");
            recordingAnimState = false;
            // Clears any previous phase's animators before the entrance flag is raised.
            cancelAllAnim();
            idleAnimState = false;
            entranceAnimState = true;
            post(new Runnable() {
                @Override
                public void run() {
                    // Another start method may clear the flag before this posted runnable runs; in
                    // that case the entrance is dropped.
                    if (!entranceAnimState) {
                        return;
                    }
                    setRecordViewVisible(GONE);
                    setRecognizeViewVisible(GONE);
                    // Each circle scales from 0 to 1 over 300 ms, starting at 0 ms (outer), 60 ms
                    // (inner) and 170 ms (center), so the set lasts 470 ms.
                    ValueAnimator outerAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
                    outerAnim.setDuration(300);
                    outerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (float) animation.getAnimatedValue();
                            // Once idle has been flagged, the remaining outer frames leave that
                            // circle's scale unchanged.
                            if (idleAnimState) {
                                return;
                            }
                            entranceOuterCircleView.setScaleX(scale);
                            entranceOuterCircleView.setScaleY(scale);
                        }
                    });
                    outerAnim.addListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            LogUtils.logDebugTagged(TAFG, "startEntranceAnim outerAnim.AnimatorEndListener.onAnimationStart");
                            // Each circle becomes visible when its animator starts, which is after
                            // that animator's own start delay.
                            entranceOuterCircleView.setVisibility(VISIBLE);
                        }
                    });

                    ValueAnimator innerAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
                    innerAnim.setDuration(300).setStartDelay(60);
                    innerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (float) animation.getAnimatedValue();
                            entranceInnerCircleView.setScaleX(scale);
                            entranceInnerCircleView.setScaleY(scale);
                        }
                    });
                    innerAnim.addListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            entranceInnerCircleView.setVisibility(VISIBLE);
                        }
                    });
                    ValueAnimator centerAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
                    centerAnim.setDuration(300).setStartDelay(170);
                    centerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (float) animation.getAnimatedValue();
                            entranceCenterCircleView.setScaleX(scale);
                            entranceCenterCircleView.setScaleY(scale);
                        }
                    });
                    centerAnim.addListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            entranceCenterCircleView.setVisibility(VISIBLE);
                        }
                    });
                    // A new set is built on every run; the isRunning checks in the other start
                    // methods read this field.
                    entranceAnimSet = new AnimatorSet();
                    entranceAnimSet.play(outerAnim).with(innerAnim).with(centerAnim);
                    entranceAnimSet.setInterpolator(interpolator);
                    // Only the first matching branch runs, because it clears the flag the later
                    // branches test. For example, onEvent(2) arriving mid-entrance sets the flag,
                    // and this listener then calls startRecordingAnim. With no pending request,
                    // nothing further starts.
                    entranceAnimSet.addListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            LogUtils.logDebugTagged(TAFG, "startEntranceAnim, end. mWaitEntranceAnimFinished = " + waitEntranceAnimFinished);
                            // state 2 plays the recording animation, state 4 the recognize animation
                            if (waitEntranceAnimFinished && recognizeState == 2) {
                                waitEntranceAnimFinished = false;
                                startRecordingAnim();
                            }
                            if (waitEntranceAnimFinished && recognizeState == 4) {
                                waitEntranceAnimFinished = false;
                                startRecognizeAnim();
                            }
                            if (waitEntranceAnimFinished && recognizeState != 2 && recognizeState != 4) {
                                waitEntranceAnimFinished = false;
                                startIdleAnim();
                            }
                        }
                    });
                    entranceAnimSet.start();
                }
            });
        }
    }

    /**
     * While entrance runs, this only sets the wait flag. The entrance end listener then resumes
     * idle.
     */
    private void startIdleAnim() {
        // Dereferences the entrance view, so this must not run before onFinishInflate.
        LogUtils.logDebugTagged(TAFG, "startIdleAnim mEntranceOuterCircleView.visible=" + (entranceOuterCircleView.getVisibility() == VISIBLE));
        if (entranceAnimSet.isRunning()) {
            LogUtils.logDebugTagged(TAFG, "startIdleAnim will return ,because mEntranceAnimatorSet.isRunning");
            waitEntranceAnimFinished = true;
        } else if (!idleAnimState) {
            LogUtils.logDebugTagged(TAFG, "startIdleAnim mIdleAnimState = false, start IdleAnim");
            entranceAnimState = false;
            recordingAnimState = false;
            idleAnimState = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (stopped) {
                        return;
                    }
                    // Cancelling happens inside the runnable here, after the stopped check.
                    cancelAllAnim();
                    LogUtils.logDebugTagged(TAFG, "post Runnable.run startIdleAnim" +
                            "mEntranceOuterCircleView.visible=" +
                            (entranceOuterCircleView.getVisibility() == VISIBLE));
                    // Outer and inner entrance circles are shown; the center circle is hidden for
                    // the idle pulse.
                    setEntranceViewVisible(VISIBLE);
                    entranceCenterCircleView.setVisibility(GONE);
                    setRecordViewVisible(GONE);
                    setRecognizeViewVisible(GONE);
                    // Runs in sequence: the loading view fades from 1 to 0 over 150 ms, then the
                    // inner circle grows from 1 to 1.2 over 230 ms and shrinks back over 400 ms,
                    // 780 ms in all.
                    ValueAnimator fadeOut = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(150);
                    fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float alpha = (float) animation.getAnimatedValue();
                            loadingView.setAlpha(alpha);
                        }
                    });
                    fadeOut.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setRecognizeViewVisible(GONE);
                        }
                    });
                    ValueAnimator amplifyAnim = ValueAnimator.ofFloat(1.0f, 1.2f).setDuration(230);
                    amplifyAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (float) animation.getAnimatedValue();
                            entranceInnerCircleView.setScaleX(scale);
                            entranceInnerCircleView.setScaleY(scale);
                        }
                    });
                    ValueAnimator shrinkAnim = ValueAnimator.ofFloat(1.2f, 1.0f).setDuration(400);
                    shrinkAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (float) animation.getAnimatedValue();
                            entranceInnerCircleView.setScaleX(scale);
                            entranceInnerCircleView.setScaleY(scale);
                        }
                    });
                    idleAnimSet = new AnimatorSet();
                    idleAnimSet.setInterpolator(interpolator);
                    idleAnimSet.playSequentially(fadeOut, amplifyAnim, shrinkAnim);
                    idleAnimSet.start();
                }
            });
        }
    }

    /**
     * Debounces clicks. With an accepted click at 1000 ms, a click at 1400 ms (difference 400) is
     * ignored, and one at 1600 ms (difference 600) is accepted. Ignored clicks do not update
     * lastClickTime. Math.abs also lets a click through after the clock moves backward.
     */
    private void startOrStopRecord() {
        LogUtils.logDebugTagged(TAFG, "startOrStopRecord 1");
        long time = System.currentTimeMillis();
        if (Math.abs(time - lastClickTime) > 500) {
            LogUtils.logDebugTagged(TAFG, "startOrStopRecord 2");
            lastClickTime = time;
            // hold and release are called back to back on each accepted click.
            accepter.hold();
            accepter.release();
        } else {
            LogUtils.logDebugTagged(TAFG, "startOrStopRecord 3 : startOrStopRecord, click too fast, ignore!");
        }
    }

    /**
     * Has no phase guard, so each call outside the entrance restarts the recognize animation from
     * recordScale. Clearing all three flags lets a later recording or idle request run again.
     */
    private void startRecognizeAnim() {
        LogUtils.logDebugTagged(TAFG, "startRecognizeAnim");
        if (entranceAnimSet.isRunning()) {
            LogUtils.logDebugTagged(TAFG, "startRecognizeAnim, wait for entrance anim finished.");
            waitEntranceAnimFinished = true;
            return;
        }
        entranceAnimState = false;
        recordingAnimState = false;
        idleAnimState = false;
        post(new Runnable() {
            @Override
            public void run() {
                cancelAllAnim();
                LogUtils.logDebugTagged(TAFG, "MicrophoneAnimationView post run startRecognizeAnim");
                setRecordViewVisible(GONE);
                setEntranceViewVisible(GONE);
                // The outer entrance circle stays visible behind the recognize views.
                entranceOuterCircleView.setVisibility(VISIBLE);
                setRecognizeViewVisible(VISIBLE);
                // The mask starts at the last recording scale. For example, at 0.85 it animates
                // from 0.85 to 1.0 over 200 ms, so the size carries on from the recording pulse.
                recognizeInnerMaskView.setScaleX(recordScale);
                recognizeInnerMaskView.setScaleY(recordScale);
                loadingView.setAlpha(1.0f);
                recognizeAnim = ValueAnimator.ofFloat(recordScale, 1.0f).setDuration(200);
                recognizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (float) animation.getAnimatedValue();
                        recognizeInnerMaskView.setScaleX(scale);
                        recognizeInnerMaskView.setScaleY(scale);
                    }
                });
                // The loading view starts only when the mask animation ends. cancelAllAnim removes
                // this listener before cancelling, so a cancelled animation never starts it.
                recognizeAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recognizeInnerMaskView.setVisibility(GONE);
                        loadingView.setLoadingStatus(1);
                        loadingView.startLoading();
                    }
                });
                recognizeAnim.setInterpolator(interpolator);
                recognizeAnim.start();
            }
        });
    }

    /**
     * The wait flag is cleared even when recording is already playing. Unlike idle and recognize,
     * this method cancels the previous animators before posting.
     */
    private void startRecordingAnim() {
        LogUtils.logDebugTagged(TAFG, "mStartRecordingAnimSet");
        if (entranceAnimSet.isRunning()) {
            LogUtils.logDebugTagged(TAFG, "startRecordingAnim, wait for entrance anim finished.");
            waitEntranceAnimFinished = true;
            return;
        }
        waitEntranceAnimFinished = false;
        if (!recordingAnimState) {
            cancelAllAnim();
            LogUtils.logDebugTagged(TAFG, "mStartRecordingAnimSet start recording Anim");
            recordingAnimState = true;
            entranceAnimState = false;
            idleAnimState = false;
            post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.logDebugTagged(TAFG, "mStartRecordingAnimSet.post.run");
                    setEntranceViewVisible(GONE);
                    setRecognizeViewVisible(GONE);
                    setRecordViewVisible(VISIBLE);
                    // The radar is started alongside the circle animation and stopped again in
                    // cancelAllAnim.
                    recordRadarView.start();
                    // For the first 150 ms, the outer circle shrinks from 1 to 0.92 and the inner
                    // and center circles from 1 to 0.8.
                    ValueAnimator scaleInAnim = ValueAnimator.ofFloat(1.0f, 0.92f).setDuration(150);
                    scaleInAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (float) animation.getAnimatedValue();
                            recordOuterCircleView.setScaleX(scale);
                            recordOuterCircleView.setScaleY(scale);
                        }
                    });
                    ValueAnimator scaleInSmaAnim = ValueAnimator.ofFloat(1, 0.8f).setDuration(150);
                    scaleInSmaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (float) animation.getAnimatedValue();
                            recordInnerCircleView.setScaleX(scale);
                            recordInnerCircleView.setScaleY(scale);
                            recordCenterCircleView.setScaleX(scale);
                            recordCenterCircleView.setScaleY(scale);
                        }
                    });
                    // These loops wait 150 ms, the length of the intro, then start from the
                    // intro's end values. The outer circle moves between 0.92 and 1.06 and the
                    // inner pair between 0.8 and 0.9, 200 ms each way, reversing until cancelled.
                    ValueAnimator upDownAnim = ValueAnimator.ofFloat(0.92f, 1.06f).setDuration(200);
                    upDownAnim.setRepeatMode(ValueAnimator.REVERSE);
                    upDownAnim.setRepeatCount(ValueAnimator.INFINITE);
                    upDownAnim.setStartDelay(150);
                    upDownAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (float) animation.getAnimatedValue();
                            recordOuterCircleView.setScaleX(scale);
                            recordOuterCircleView.setScaleY(scale);
                        }
                    });
                    ValueAnimator inSmaUndownAnim = ValueAnimator.ofFloat(0.8f, 0.9f).setDuration(200);
                    inSmaUndownAnim.setRepeatMode(ValueAnimator.REVERSE);
                    inSmaUndownAnim.setRepeatCount(ValueAnimator.INFINITE);
                    inSmaUndownAnim.setStartDelay(150);
                    inSmaUndownAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (float) animation.getAnimatedValue();
                            // Stored for startRecognizeAnim, which may read it from another
                            // thread, hence the volatile field.
                            recordScale = scale;
                            recordInnerCircleView.setScaleX(scale);
                            recordInnerCircleView.setScaleY(scale);
                            recordCenterCircleView.setScaleX(scale);
                            recordCenterCircleView.setScaleY(scale);
                        }
                    });
                    recordingAnimSet = new AnimatorSet();
                    // A separate interpolator built from the first and third control points
                    // applies to all four animators.
                    recordingAnimSet.setInterpolator(new BezierInterpolator(firstControlPoint, thirdControlPoint));
                    recordingAnimSet.playTogether(scaleInAnim, scaleInSmaAnim, upDownAnim, inSmaUndownAnim);
                    recordingAnimSet.start();
                }
            });
        }
    }

    /**
     * The three group setters are package-private so the exit runnable can switch groups.
     */
    final void setEntranceViewVisible(int visibility) {
        LogUtils.logDebugTagged(TAFG, "setEntranceViewVisible ");
        entranceOuterCircleView.setVisibility(visibility);
        entranceInnerCircleView.setVisibility(visibility);
        entranceCenterCircleView.setVisibility(visibility);
    }

    /**
     * The loading view belongs to the recognize group and is hidden or shown with the masks.
     */
    final void setRecognizeViewVisible(int visibility) {
        LogUtils.logDebugTagged(TAFG, "setRecognizeViewVisible ");
        recognizeInnerMaskView.setVisibility(visibility);
        recognizeCenterMaskView.setVisibility(visibility);
        loadingView.setVisibility(visibility);
    }

    final void setRecordViewVisible(int visibility) {
        LogUtils.logDebugTagged(TAFG, "setRecordViewVisible ");
        recordOuterCircleView.setVisibility(visibility);
        recordInnerCircleView.setVisibility(visibility);
        recordCenterCircleView.setVisibility(visibility);
        recordRadarView.setVisibility(visibility);
    }

    /**
     * Clears only recording and idle, so a later startRecordingAnim or startIdleAnim runs again.
     * Entrance and recognize animations keep playing.
     */
    public void resetAnimState() {
        LogUtils.logDebugTagged(TAFG, "mEntranceOuterCircleView.visible=" + (entranceOuterCircleView.getVisibility() == View.VISIBLE));
        recordingAnimState = false;
        cancelRecordingAnim();
        cancelIdleAnim();
        idleAnimState = false;
    }

    /**
     * A repeated state and state 16 change nothing; state 16 also leaves recognizeState unchanged.
     * The event argument is not used.
     */
    @Override
    public void onEvent(int state, int event) {
        // state 16 is ignored; 2 plays the recording animation, 4 the recognize animation, anything else the idle one
        if (recognizeState != state && state != 16) {
            LogUtils.logDebugTagged(TAFG, "onStateChanged state = " + state);
            recognizeState = state;
            switch (state) {
                case 2:
                    startRecordingAnim();
                    break;
                case 4:
                    startRecognizeAnim();
                    break;
                default:
                    startIdleAnim();
                    break;
            }
        }
    }

    @Override
    public void onHold(int revealType) {
        LogUtils.logDebugTagged(TAFG, "onHold state =" + revealType);
    }

    @Override
    public void onRelease(int action) {
        LogUtils.logDebugTagged(TAFG, "onRelease state =" + action);
        // Forwards the pending flag, then resets it to false for the next release.
        accepter.accept(pendingAccept);
        pendingAccept = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.logDebugTagged(TAFG, "onAttachedToWindow ");
        // Each attach requests the entrance, subject to the entranceAnimState guard.
        startEntranceAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The radar is released before cancelAllAnim, which then also calls stop on it.
        if (recordRadarView != null) {
            LogUtils.logDebugTagged(TAFG, "onDetachedFromWindow ");
            recordRadarView.release();
        }
        cancelAllAnim();
        super.onDetachedFromWindow();
    }

    /**
     * Assigns every view field. The start methods use these views without null checks, so the
     * layout must provide each of these ids.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtils.logDebugTagged(TAFG, "onFinishInflate ");
        entranceOuterCircleView = (ImageView) findViewById(R.id.entrance_outer_circle_view);
        entranceInnerCircleView = (ImageView) findViewById(R.id.entrance_inner_circle_view);
        entranceCenterCircleView = (ImageView) findViewById(R.id.entrance_center_circle_view);
        recordOuterCircleView = (ImageView) findViewById(R.id.record_outer_circle_view);
        recordInnerCircleView = (ImageView) findViewById(R.id.record_inner_circle_view);
        recordRadarView = (RecordRadarView) findViewById(R.id.record_radar_view);
        recordCenterCircleView = findViewById(R.id.record_center_circle_view);
        recognizeInnerMaskView = findViewById(R.id.recognize_inner_mask_view);
        recognizeCenterMaskView = (ImageView) findViewById(R.id.recognize_center_mask_view);
        loadingView = (BreenoLoadingView) findViewById(R.id.recognize_gradual_change_view);
    }

    @Override
    public void setAccepter(SpeechAccepterManagement.SpeechAccepter accepter) {
        LogUtils.logDebugTagged(TAFG, "setAccepter");
        this.accepter = accepter;
        // Clicks reach startOrStopRecord only after this listener is installed, which ensures the
        // accepter is already set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logDebugTagged(TAFG, "setAccepter,OnClickListener.onClick");
                startOrStopRecord();
            }
        });
    }

    public void setExitAnimListener(ExitAnimListener listener) {
        // Must be set before an exit set ends, because the exit runnable calls it without a null
        // check.
        exitAnimListener = listener;
    }
}
