/*
 * Receives face-tracking results from SmartFaceManager and hands them to its owner
 * SmartFaceListener, which must be assigned before the first callback.
 */
package com.android.email.activity.utils.airjump;

import com.android.email.Log;
import com.samsung.android.smartface.FaceInfo;
import com.samsung.android.smartface.SmartFaceManager;

class FaceInfoListener implements SmartFaceManager.SmartFaceInfoListener {
	SmartFaceListener	owner;
	
    @Override
    public void onInfo(FaceInfo data, int service_type) {
        Log.d(SmartFaceListener.TAG, "setListener this:" + this + ",service_type:" + service_type);
        final int deltaX = data.horizontalMovement;
        final int deltaY = data.verticalMovement;
        final int processStatus = data.processStatus;
        final int guideDirction = data.guideDir;
        // Frames are dropped while the owner is paused, and a frame's movement counts only if
        // checkSmartScrollStatus accepts its status first.
        if (owner.mSmartScrollOn) {
            if (owner.checkSmartScrollStatus(processStatus, guideDirction)) {
                owner.checkSmartScrollDirection(deltaX, deltaY);
            }
        }
    }
    
}
