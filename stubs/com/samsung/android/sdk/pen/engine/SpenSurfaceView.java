package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for Samsung's pen SDK drawing canvas, a renderer of the pen's strokes that this host
 * does not have: a plain surface that the setting panels are pointed at.
 */
public class SpenSurfaceView extends SurfaceView {
    public SpenSurfaceView(Context context) {
        super(context);
    }
}
