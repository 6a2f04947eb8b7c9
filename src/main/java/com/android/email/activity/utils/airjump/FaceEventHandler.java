/*
 * Runs the face-tracking scroll messages that SmartFaceListener posts, one at a time on the
 * handler's looper thread, and calls back into that owner for each. The owner assigns itself to
 * owner right after construction, before any message can be sent.
 */
package com.android.email.activity.utils.airjump;

import android.os.Handler;
import android.os.Message;

import com.android.email.Log;

class FaceEventHandler extends Handler {
	SmartFaceListener owner; 
	
	// Smart Scroll
    static final int SMART_SCROLL_DO_ACTION = 1;
    static final int EDGE_TOUCH_MODE_EXIT = 2;
    static final int SMART_SCROLL_CHECK_FIRST_SHAKING = 5;
    static final int SMART_SCROLL_RESUME = 6;

	@Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SMART_SCROLL_DO_ACTION:
            	owner.getSmartScrollSpeed();// refresh the speed in case the settings changed
                owner.doSmartScroll();
                break;
            case EDGE_TOUCH_MODE_EXIT:
                owner.doSmartScrollStop();
                break;
            case SMART_SCROLL_CHECK_FIRST_SHAKING:
            	// keep checking until the gesture is ready
            	if(owner.mProgressStatus != 1){
            	    // Polls itself every 500 ms and does nothing else; the chain ends once
            	    // mProgressStatus is 1 or the owner removes the message.
            	    owner.mPrivateEventHandler.sendEmptyMessageDelayed(SMART_SCROLL_CHECK_FIRST_SHAKING, 500);
            	}
                break;
            case SMART_SCROLL_RESUME:
                owner.resumeSmartScroll();
                break;
            default:
                Log.e(SmartFaceListener.TAG, "Unknown message type " + msg.what);
                break;
        }
    }
}
