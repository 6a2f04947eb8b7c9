/*
 * Drives face-tracked vertical scrolling of an EmailHelpScrollView. FaceInfoListener passes each
 * tracking frame to checkSmartScrollStatus, which acts on the tracking status and decides whether
 * the frame's movement counts; checkSmartScrollDirection then records a direction and speed. A
 * scroll step runs only when setStartSmartScroll or doSmartScrollStop posts SMART_SCROLL_DO_ACTION
 * to FaceEventHandler, which calls doSmartScroll on the handler's thread. pauseSmartScroll and
 * resumeSmartScroll flip mSmartScrollOn, which gates both incoming frames and the steps, and many
 * state changes cancel any queued step.
 */
package com.android.email.activity.utils.airjump;

import android.content.Context;
import android.os.Handler;

import com.android.email.Log;
import com.android.email.widget.EmailHelpScrollView;
import com.samsung.android.smartface.SmartFaceManager;

public class SmartFaceListener {

    // Smart Face
    static String TAG = "TrySmartFaceListener";

    protected EmailHelpScrollView mVScrollView;
    private SmartFaceManager mFaceManager;

    // smart scroll
    boolean mSmartScrollOn;
    /**
     * 0 means no movement. doSmartScroll acts only on 1 and 2, so the horizontal directions 3 and
     * 4 never move the view.
     */
    private int mSmartScrollDirection;
    private int mSmartScrollSpeed;
    /**
     * Holds the FaceEventHandler created in the constructor, so it is bound to the Looper of the
     * thread that constructs this object.
     */
    Handler mPrivateEventHandler;
    /**
     * True once a direction has been chosen; setStartSmartScroll posts a step only while it is
     * set.
     */
    private boolean mDoScrollMove;
    /**
     * Set when tracking reports status 1 or a new status 2; a later status 3 consumes it to start
     * the 500 ms readiness poll.
     */
    private boolean mCheckFirstShaking;
    /**
     * Last tracking status seen. FaceEventHandler polls it, and the status 1 and status 2 branches
     * compare against it so they act only on a change.
     */
    int mProgressStatus;

    private int mSmartScrollSpeedNormalX;

    private int mSmartScrollSpeedNormalY;

    private int mSmartScrollSpeedFastX;

    private int mSmartScrollSpeedFastY;
    /**
     * Created in the constructor; its checks read system settings on every call, so setting
     * changes take effect without recreating this object.
     */
    private SmartScrollSettings mSmartScrollSettings;

    public SmartFaceListener(Context context) {
        mSmartScrollSettings = new SmartScrollSettings(context, 0);
        FaceEventHandler handler = new FaceEventHandler();
        handler.owner = this;
        mPrivateEventHandler = handler;
    }

    /**
     * Both the smart_scroll and smart_scroll_adv_web system settings must be 1; pause and resume
     * do nothing otherwise.
     */
    public boolean isEnableFaceView() {
        return (mSmartScrollSettings != null) && (mSmartScrollSettings.checkSmartScroll());
    }

    /**
     * Get default smart scroll speed from its settings.
     */
    final void getSmartScrollSpeed() {
        // A settings speed of 0 or less leaves both fields unchanged, so a sensitivity of 0 keeps
        // the previous speed, while smart_scroll off yields the default of 15. mSmartScrollSpeed
        // is overwritten too, so the step that follows uses this value in place of the speed
        // chosen by checkSmartScrollDirection.
        if (mSmartScrollSettings != null && mSmartScrollSettings.getSpeed() > 0) {
            mSmartScrollSpeedNormalY = mSmartScrollSettings.getSpeed();
            mSmartScrollSpeed = mSmartScrollSettings.getSpeed();
        }
    }

    public void pauseSmartScroll() {
        if (isEnableFaceView()) {
            Log.d(TAG, "pauseSmartScroll this:" + this + ",mFaceManager:" + mFaceManager);
            // Clearing this makes FaceInfoListener drop frames and doSmartScroll do nothing until
            // resumeSmartScroll runs.
            mSmartScrollOn = false;
            mDoScrollMove = false;
            if (mVScrollView != null)
                mVScrollView.setEnableVSync(false);

            // A pending delayed resume is dropped so it cannot undo this pause.
            if (mPrivateEventHandler.hasMessages(FaceEventHandler.SMART_SCROLL_RESUME)) {
                mPrivateEventHandler.removeMessages(FaceEventHandler.SMART_SCROLL_RESUME);
            }
            if (mPrivateEventHandler.hasMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION)) {
                mPrivateEventHandler.removeMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION);
            }
            mSmartScrollDirection = 0;
            if (mFaceManager != null)
                mFaceManager.pause();
        }
    }

    public void delayResumeSmartScroll() {
        // Restarting the 500 ms timer coalesces rapid calls, so the resume runs once, 500 ms after
        // the last call. Whether it takes effect is decided later by the enabled check in
        // resumeSmartScroll.
        if (mPrivateEventHandler.hasMessages(FaceEventHandler.SMART_SCROLL_RESUME)) {
            mPrivateEventHandler.removeMessages(FaceEventHandler.SMART_SCROLL_RESUME);
        }
        mPrivateEventHandler.sendEmptyMessageDelayed(
            FaceEventHandler.SMART_SCROLL_RESUME, 500);

    }

    public void resumeSmartScroll() {
        if (isEnableFaceView()) {
            Log.d(TAG, "resumeSmartScroll this:" + this + ",mFaceManager:" + mFaceManager);
            mSmartScrollOn = true;

            // A step queued before the resume is dropped; scrolling restarts only after a new
            // direction is set and setStartSmartScroll is called.
            if (mPrivateEventHandler.hasMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION)) {
                mPrivateEventHandler.removeMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION);
            }
            if (mFaceManager != null) {
                mFaceManager.resume();
            }
        }
    }

    public void setStartSmartScroll() {
        Log.d(TAG, "MOTION - setStartSmartScroll : mDoScrollMove=" + mDoScrollMove);
        // Posts one step for immediate handling. doSmartScroll posts nothing further, so each
        // later step needs another call here or to doSmartScrollStop.
        if (mDoScrollMove) {
            mPrivateEventHandler
                .sendMessage(mPrivateEventHandler
                    .obtainMessage(FaceEventHandler.SMART_SCROLL_DO_ACTION));
        }
    }

    private void handleSmartScrolling(int direction, int speed) {
        // The same direction at the same speed is a no-op, so steady frames leave the queue and
        // VSync state alone. Example: direction 2 at speed 15 followed by 2 at 15 returns here,
        // while 2 at 30 drops the queued step and continues.
        if (mSmartScrollDirection == direction) {
            if (mSmartScrollSpeed == speed) {
                return;
            }
            // same direction with a new speed: remove the already queued scroll
            if (mPrivateEventHandler.hasMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION))
                mPrivateEventHandler.removeMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION);
        }
        mSmartScrollDirection = direction;
        mSmartScrollSpeed = speed;
        if (mVScrollView != null) {
            mVScrollView.setInitVSync();
            mVScrollView.setEnableVSync(true);
        }
        // Nothing is posted here; this flag only allows setStartSmartScroll to post the step.
        mDoScrollMove = true;
    }

    final boolean checkSmartScrollStatus(int processStatus, int guideDirction) {
        boolean ret = true;
        // With visual feedback off, only status 1 lets a frame through, and none of the state
        // below changes.
        if (mSmartScrollSettings != null && mSmartScrollSettings.checkVisualFeedbackEnabled() == false) {
            if (processStatus != 1) {
                ret = false;
            }
        } else {
            if (processStatus == 2) {
                // Repeated status 2 frames are ignored; only the first one resets scrolling.
                if (mProgressStatus == processStatus) {
                    ret = false;
                } else {
                    // Arms the readiness poll for a later status 3.
                    mCheckFirstShaking = true;
                    mSmartScrollDirection = 0;
                    // reset before moved.
                    if (mVScrollView != null) {
                        mVScrollView.setEnableVSync(false);
                    }
                    if (mPrivateEventHandler.hasMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION)) {
                        mPrivateEventHandler
                            .removeMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION);
                        mDoScrollMove = false;
                    }
                    if (mPrivateEventHandler
                        .hasMessages(FaceEventHandler.SMART_SCROLL_CHECK_FIRST_SHAKING)) {
                        mPrivateEventHandler
                            .removeMessages(FaceEventHandler.SMART_SCROLL_CHECK_FIRST_SHAKING);
                    }
                    mProgressStatus = processStatus;
                    ret = false;
                }
            } else if (processStatus == 0) {

                // Status 0 disarms the poll and cancels any queued step.
                mCheckFirstShaking = false;
                if (mVScrollView != null) {
                    mVScrollView.setEnableVSync(false);
                }
                if (mPrivateEventHandler.hasMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION)) {
                    mPrivateEventHandler.removeMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION);
                    mDoScrollMove = false;
                }
                if (mPrivateEventHandler
                    .hasMessages(FaceEventHandler.SMART_SCROLL_CHECK_FIRST_SHAKING)) {
                    mPrivateEventHandler
                        .removeMessages(FaceEventHandler.SMART_SCROLL_CHECK_FIRST_SHAKING);
                }

                mProgressStatus = processStatus;
                ret = false;
            } else if (processStatus == 3) {
                // stop
                if (mVScrollView != null) {
                    mVScrollView.setEnableVSync(false);
                }
                if (mPrivateEventHandler.hasMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION)) {
                    mPrivateEventHandler.removeMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION);
                    mDoScrollMove = false;
                }
                // restart
                if (mCheckFirstShaking) {
                    // A delay of 0 runs the first poll as soon as the handler reaches it; the
                    // handler then re-posts every 500 ms until mProgressStatus is 1.
                    mPrivateEventHandler.sendEmptyMessageDelayed(
                        FaceEventHandler.SMART_SCROLL_CHECK_FIRST_SHAKING, 0);
                    mCheckFirstShaking = false;
                }

                mProgressStatus = processStatus;
                ret = false;
            } else if (processStatus == 1) {
                // init
                mCheckFirstShaking = true;
                // smartScrollReady is reported only on the change into status 1. Later status 1
                // frames skip this and go straight to the direction check, since ret stays true.
                if (mProgressStatus != processStatus) {
                    if (mPrivateEventHandler
                        .hasMessages(FaceEventHandler.SMART_SCROLL_CHECK_FIRST_SHAKING)) {
                        mPrivateEventHandler
                            .removeMessages(FaceEventHandler.SMART_SCROLL_CHECK_FIRST_SHAKING);
                    }
                    mProgressStatus = processStatus;
                    Log.d(TAG, "TRACKING - onSmartScrollReady");
                    if (mVScrollView != null) {
                        mVScrollView.smartScrollReady();
                    }
                }
            } else {
                // Any other status is recorded and blocks the frame.
                mProgressStatus = processStatus;
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Set a smart scroll direction by motion/gesture. The direction is 1 (up), 2 (down),
     * 3 or 4 (horizontal), or 0 when there is no movement.
     */
    final void checkSmartScrollDirection(int horizondal, int vertical) {
        // Vertical movement takes precedence: vertical -1 with horizontal 2 gives direction 1 at
        // the normal Y speed. A value outside -2..2 on the chosen axis changes nothing, not even
        // the stop case below.
        if (vertical != 0) {
            switch (vertical) {
                case -2:
                    handleSmartScrolling(1, mSmartScrollSpeedFastY);
                    break;
                case -1:
                    handleSmartScrolling(1, mSmartScrollSpeedNormalY);
                    break;
                case 1:
                    handleSmartScrolling(2, mSmartScrollSpeedNormalY);
                    break;
                case 2:
                    handleSmartScrolling(2, mSmartScrollSpeedFastY);
                    break;
            }
        } else if (horizondal != 0) {
            switch (horizondal) {
                case -2:
                    handleSmartScrolling(3, mSmartScrollSpeedFastX);
                    break;
                case -1:
                    handleSmartScrolling(3, mSmartScrollSpeedNormalX);
                    break;
                case 1:
                    handleSmartScrolling(4, mSmartScrollSpeedNormalX);
                    break;
                case 2:
                    handleSmartScrolling(4, mSmartScrollSpeedFastX);
                    break;
            }
        } else if (vertical == 0 && horizondal == 0) {
            // When both axes are zero, scrolling stops: no step stays queued, setStartSmartScroll
            // posts nothing, and VSync is turned off.
            mDoScrollMove = false;
            mSmartScrollDirection = 0;
            if (mPrivateEventHandler.hasMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION)) {
                mPrivateEventHandler.removeMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION);
            }
            if (mVScrollView != null) {
                mVScrollView.setEnableVSync(false);
            }
        }
    }

    /**
     * Do smart scrolling by Content frame.
     */
    final synchronized void doSmartScroll() {
        // Copies speed and direction into locals before acting. Example: direction 1 at speed 15
        // calls smartScrollBy(-15), and direction 2 calls smartScrollBy(15).
        if (mSmartScrollOn) {
            final int speed = mSmartScrollSpeed;
            final int checkDirection = mSmartScrollDirection;
            // Drops any other step still queued before moving once.
            if (mPrivateEventHandler.hasMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION)) {
                mPrivateEventHandler.removeMessages(FaceEventHandler.SMART_SCROLL_DO_ACTION);
            }

            switch (checkDirection) {
                case 1: {
                    final int offset = -speed;
                    Log.d(TAG, "doSmartScroll : SMART_SCROLL_UP - offset=" + offset);
                    if (mVScrollView != null) {
                        mVScrollView.smartScrollBy(offset);
                    }
                }
                    break;
                case 2: {
                    final int offset = speed;
                    Log.d(TAG, "doSmartScroll : SMART_SCROLL_DOWN - offset=" + offset);
                    if (mVScrollView != null) {
                        mVScrollView.smartScrollBy(offset);
                    }
                }
                    break;
                default:
                    break;
            }
        }
    }

    public void doSmartScrollStop() {
        // Schedules one more step 16 ms later for any direction from 1 to 4; direction 0 posts
        // nothing. Steps for 3 and 4 reach doSmartScroll but do not move the view.
        final int checkDirection = mSmartScrollDirection;
        switch (checkDirection) {
            case 1:
            case 2: {
                mPrivateEventHandler.sendEmptyMessageDelayed(FaceEventHandler.SMART_SCROLL_DO_ACTION, 16);
            }
                break;
            case 3:
            case 4: {
                mPrivateEventHandler.sendEmptyMessageDelayed(FaceEventHandler.SMART_SCROLL_DO_ACTION, 16);
            }
        }
    }

}
