/*
 * On message 0, runs the converter's frame-producing processShare on this handler's thread and
 * then quits that thread's Looper so its message loop ends. Other message codes are ignored.
 */
package com.sec.android.secvision.sef;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ShareHandler extends Handler {
    VirtualTourConverter converter;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            converter.processShare();
            // Stop this Looper here
            Looper.myLooper().quit();
            break;
        default:
            break;
        }
    }
}
