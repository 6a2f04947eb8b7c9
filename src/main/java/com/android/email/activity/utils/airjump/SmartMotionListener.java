/*
 * Drives tilt-based vertical scrolling of an EmailHelpScrollView. MotionEventListener turns motion
 * events into calls to handleSmartMotionScrolling and into the face and reset flags kept here.
 * setStartSmartScroll then posts a step to MotionEventHandler, which calls doSmartMotionScroll on
 * the handler's thread. When the view reaches the top or bottom, isEdgeScrolling triggers
 * setSmartMotionScrollAngle(2) once per gesture, until a stop event clears mCheckSendResetEvent.
 */
package com.android.email.activity.utils.airjump;

import android.content.Context;
import android.hardware.motion.MRListener;
import android.hardware.motion.MotionRecognitionManager;
import android.os.Handler;

import com.android.email.Log;
import com.android.email.widget.EmailHelpScrollView;

public class SmartMotionListener {

    // Smart Motion
    static String TAG = "TrySmartMotionListener";

    protected EmailHelpScrollView mVScrollView;
    /**
     * Static, so every instance shares it; setSmartMotionScrollAngle does nothing while it is
     * null.
     */
    private static MotionRecognitionManager mMotionSensorManager = null;
    private MRListener mMotionListener;

    // smart motion scroll
    int mSmartScrollDirection;
    private int mSmartScrollSpeed;
    Handler mPrivateEventHandler;
    boolean mDoScrollMove;
    boolean mCheckFaceDetected;
    boolean mCheckStartMotionListener;
    /**
     * True once the angle reset has been sent for the current gesture; only the 105 and 106 stop
     * events clear it.
     */
    boolean mCheckSendResetEvent;

    /**
     * Read by MotionEventListener as the speed for both tilt directions.
     */
    int mSmartScrollSpeedNormalY;
    
    private SmartScrollSettings mSmartScrollSettings;

    public SmartMotionListener(Context context) {
        mSmartScrollSettings = new SmartScrollSettings(context, 0);
        MotionEventHandler handler = new MotionEventHandler();
        handler.owner = this;
        mPrivateEventHandler = handler;
        MotionEventListener listener = new MotionEventListener();
        listener.owner = this;
        mMotionListener = listener;
    }

    public boolean isEnableSmartMotionListener() {
        return (mSmartScrollSettings != null) &&
            (mSmartScrollSettings.checkSmartScroll());
    }

    /**
     * Get default smart scroll speed from its settings.
     */
    final void getSmartScrollSpeed() {
        // A settings speed of 0 or less leaves both fields as they are. Otherwise
        // mSmartScrollSpeed is replaced right before each step, so the step moves by the settings
        // speed.
        if (mSmartScrollSettings != null && mSmartScrollSettings.getSpeed() > 0) {
            mSmartScrollSpeedNormalY = mSmartScrollSettings.getSpeed();
            mSmartScrollSpeed = mSmartScrollSettings.getSpeed();
        }
    }

    public void setSmartMotionScrollAngle(int status) {
        if (isEnableSmartMotionListener()) {
            Log.d(TAG, "setSmartMotionScrollAngle this:" + this + ",mMotionSensorManager:" + mMotionSensorManager + ",status:" + status);
            if ((mMotionSensorManager != null) && (mMotionListener != null)) {
                mMotionSensorManager.setSmartMotionAngle(mMotionListener, status);
            }
        }
    }

    final void handleSmartMotionScrolling(int direction, int speed) {
        // reset the motion angle when the content edge is reached
        if (isEdgeScrolling(direction)) {
            setSmartMotionScrollAngle(2);
        }

        if (mSmartScrollDirection == direction) {
            if (mSmartScrollSpeed == speed) {
                return;
            }
            // same direction with a new speed: remove the already queued scroll
            if (mPrivateEventHandler.hasMessages(MotionEventHandler.SMART_SCROLL_DO_ACTION)) {
                mPrivateEventHandler.removeMessages(MotionEventHandler.SMART_SCROLL_DO_ACTION);
                mDoScrollMove = false;
            }
        }

        mSmartScrollDirection = direction;
        mSmartScrollSpeed = speed;
        // No VSync change happens here; MotionEventListener enables VSync itself before calling.
        mDoScrollMove = true;
    }

    /**
     * Reports an edge only once per gesture: direction 1 at scrollY 0, or direction 2 at scrollY
     * equal to getMaxScrollContentSize. Example: direction 2, scrollY 800, max 800 and the flag
     * clear set the flag and return true, and the next call at the same position returns false.
     * Any other direction returns false and leaves the flag alone.
     */
    private boolean isEdgeScrolling(int checkDirection) {

        boolean ret = false;

        Log.i(TAG, "isEdgeScrolling direction:" + checkDirection);

        if (checkDirection == 1) {
            if (!mCheckSendResetEvent) {
                if ((mVScrollView != null) && (mVScrollView.getScrollY() == 0)) {
                    mCheckSendResetEvent = true;
                    ret = true;
                }
                else {
                    ret = false;
                }
            }
            else {
                ret = false;
            }
        }
        else if (checkDirection == 2) {
            if (!mCheckSendResetEvent) {
                if ((mVScrollView != null) && (mVScrollView.getScrollY() == mVScrollView.getMaxScrollContentSize())) {
                    mCheckSendResetEvent = true;
                    ret = true;
                }
                else {
                    ret = false;
                }
            }
            else {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Do smart scroll by Content frame.
     */
    final synchronized void doSmartMotionScroll() {
        // Unlike doSmartScroll, no on/off flag gates this step; it copies speed and direction
        // first, then resets the angle if the view sits at an edge.
        final int speed = mSmartScrollSpeed;
        final int checkDirection = mSmartScrollDirection;
                
        if (isEdgeScrolling(mSmartScrollDirection)) {
            setSmartMotionScrollAngle(2);
        }
        
        // Drops any queued step. This method posts none, so further steps need
        // setStartSmartScroll.
        if (mPrivateEventHandler.hasMessages(MotionEventHandler.SMART_SCROLL_DO_ACTION)) {
            mPrivateEventHandler.removeMessages(MotionEventHandler.SMART_SCROLL_DO_ACTION);
        }

        switch (checkDirection) {
            case 1: {
                int offset = -speed;
                Log.d(TAG, "MOTION - doSmartMotionScroll : SMART_MOTION_SCROLL_UP - offset=" + offset);
                if (mVScrollView != null) {
                    mVScrollView.smartScrollBy(offset);
                }
            }
                break;
            case 2: {
                int offset = speed;
                Log.d(TAG, "MOTION - doSmartMotionScroll : SMART_MOTION_SCROLL_DOWN - offset=" + offset);
                if (mVScrollView != null) {
                    mVScrollView.smartScrollBy(offset);
                }
            }
                break;
            default:
                break;
        }
    }

    public void setStartSmartScroll() {
        Log.d(TAG, "MOTION - setStartSmartScroll : mDoScrollMove=" + mDoScrollMove);
        // Posts only once a direction has been chosen; the 105 and 106 stop events clear
        // mDoScrollMove only when they find a queued step to remove.
        if (mDoScrollMove) {
            mPrivateEventHandler.sendMessage(mPrivateEventHandler.obtainMessage(MotionEventHandler.SMART_SCROLL_DO_ACTION));
        }
    }
}
