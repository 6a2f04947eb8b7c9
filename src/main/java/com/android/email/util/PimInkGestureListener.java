package com.android.email.util;

import android.app.Activity;

import com.amazon.nitro.ink.IRegion;
import com.amazon.nitro.ink.InkGestureListener;
import com.amazon.nitro.ink.NitroGesture;
import com.amazon.nitro.ink.NitroManager;
import com.amazon.nitro.ink.Stroke;
import com.amazon.nitro.ink.StylusEvent;

/**
 * Bridges Nitro pen strokes to a single abstract callback. attachToWindow creates an ink region
 * over the activity's whole window and registers this listener, and detachFromWindow unregisters
 * and removes it. In between, each recognised tap is passed to onStylusTap.
 */
public abstract class PimInkGestureListener extends InkGestureListener {

    private static String NITRO_SYSTEM_SERVICE = "nitro";
    private IRegion mRegion;
    /**
     * Guards attach and detach, so repeated calls neither create a second region nor remove one
     * twice.
     */
    private boolean mAttachedToWindow;

    public PimInkGestureListener() {
    }

    public void attachToWindow(Activity activity) {
        if (!mAttachedToWindow) {
            NitroManager mNitroManager = (NitroManager)activity.getSystemService(NITRO_SYSTEM_SERVICE);
            mRegion = mNitroManager.createRegion(activity.getWindow().getDecorView());
            mRegion.setInkListener(this);
            mAttachedToWindow = true;
        }
    }

    public void detachFromWindow() {
        if (mAttachedToWindow) {
            mAttachedToWindow = false;
            mRegion.setInkListener(null);
            mRegion.remove();
        }
    }

    @Override
    public void onStylusData(StylusEvent[] stEvents, boolean endStroke) {
    }

    @Override
    public void onStrokeData(Stroke[] strokes, NitroGesture[] gestures) {
        // gestures and strokes are read as parallel arrays, with gesture i belonging to stroke i.
        // Only TAP is handled, using the location of the stroke's first stylus event.
        int cnt = gestures.length;
        for (int i = 0; i < cnt; i++) {
            switch (gestures[i]) {
            case TAP: // single pen tap
                StylusEvent strokeEvent = strokes[i].getStylusEvent(0);
                this.onStylusTap(strokeEvent.location);
                break;
            default:
                break;
            }
        }
    }

    public abstract void onStylusTap(float[] location); 

}
