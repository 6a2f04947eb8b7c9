/*
 * Turns motion-recognition events into scroll state on its owner SmartMotionListener. The two tilt
 * events pick a direction at the normal vertical speed. The two stop events clear the direction
 * and cancel any queued step. They differ in the face-detected flag: one sets it and reports
 * readiness to the view once, and the other clears it. Other motion codes are ignored.
 */
package com.android.email.activity.utils.airjump;

import android.hardware.motion.MREvent;
import android.hardware.motion.MRListener;

import com.android.email.Log;

class MotionEventListener implements MRListener{
	SmartMotionListener owner;
	
	public void onMotionListener(MREvent motionEvent) {
        switch (motionEvent.getMotion()) {
            case 103:
                Log.i(SmartMotionListener.TAG, "MOTION - SMART_SCROLL_TILT_UP_START");
                if (owner.mVScrollView != null) {
                    owner.mVScrollView.setEnableVSync(true);
                }
                // The code logs 103 as tilt up and selects direction 1 here, but posts nothing, so
                // the view scrolls only after setStartSmartScroll queues a step.
                owner.handleSmartMotionScrolling(1, owner.mSmartScrollSpeedNormalY);
                break;
            case 104:
                Log.i(SmartMotionListener.TAG, "MOTION - SMART_SCROLL_TILT_DOWN_START");
                if (owner.mVScrollView != null) {
                    owner.mVScrollView.setEnableVSync(true);
                }
                owner.handleSmartMotionScrolling(2, owner.mSmartScrollSpeedNormalY);
                break;
            case 105:
                Log.i(SmartMotionListener.TAG, "MOTION - SMART_SCROLL_TILT_FACE_IN_STOP : listener="  + owner.mCheckStartMotionListener + ", mCheckFaceDetected=" + owner.mCheckFaceDetected);
                if (owner.mVScrollView != null) {
                    owner.mVScrollView.setEnableVSync(false);
                }
                owner.mSmartScrollDirection = 0;
                owner.getSmartScrollSpeed();// refresh the speed in case the settings changed
                if (owner.mPrivateEventHandler.hasMessages(MotionEventHandler.SMART_SCROLL_DO_ACTION)) {
                    owner.mPrivateEventHandler.removeMessages(MotionEventHandler.SMART_SCROLL_DO_ACTION);
                    owner.mDoScrollMove = false;
                }
                // Clearing this lets isEdgeScrolling send the angle reset again on the next tilt
                // that reaches an edge.
                owner.mCheckSendResetEvent = false;
                if (owner.mCheckStartMotionListener) {
                    // smartScrollReady is called only on the first stop after the face was lost,
                    // since mCheckFaceDetected stays true until a 106 event clears it.
                    if (!owner.mCheckFaceDetected) {
                        owner.mCheckFaceDetected = true;
                        Log.i(SmartMotionListener.TAG, "MOTION - SMART_SCROLL_TILT_FACE_IN_STOP - onSmartScrollReady");
                        if (owner.mVScrollView != null) {
                            owner.mVScrollView.smartScrollReady();
                        }
                    }
                }
                break;
            case 106:
                Log.i(SmartMotionListener.TAG, "MOTION - SMART_SCROLL_TILT_FACE_OUT_STOP");
                if (owner.mVScrollView != null) {
                    owner.mVScrollView.setEnableVSync(false);
                }
                owner.mSmartScrollDirection = 0;
                if (owner.mPrivateEventHandler.hasMessages(MotionEventHandler.SMART_SCROLL_DO_ACTION)) {
                    owner.mPrivateEventHandler.removeMessages(MotionEventHandler.SMART_SCROLL_DO_ACTION);
                    owner.mDoScrollMove = false;
                }
                owner.mCheckFaceDetected = false;
                owner.mCheckSendResetEvent = false;
                break;
        }
    }
}
