/*
 * Runs the scroll-step message that SmartMotionListener posts, on the handler's looper thread:
 * each step reloads the speed from settings and then moves the view once. The owner must be
 * assigned before any message is sent.
 */
package com.android.email.activity.utils.airjump;

import android.os.Handler;
import android.os.Message;

import com.android.email.Log;

class MotionEventHandler extends Handler {
	SmartMotionListener owner;
	
    static final int SMART_SCROLL_DO_ACTION = 1;

	@Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SMART_SCROLL_DO_ACTION:
            	owner.getSmartScrollSpeed();// refresh the speed in case the settings changed
                owner.doSmartMotionScroll();
                break;
            default:
                Log.e(SmartMotionListener.TAG, "Unknown message type " + msg.what);
                break;
        }
    } 
}
