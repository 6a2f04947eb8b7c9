package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

/**
 * Stand-in for Samsung's pen SDK setting panels (pen, eraser, text, selection), plain frames: a
 * panel keeps the canvas it sets, its view mode and its settings; it draws no controls of its own.
 */
class SpenSettingPanel extends FrameLayout {
    final String mCustomImagePath;
    final RelativeLayout mCanvasLayout;
    SpenSurfaceView mCanvasView;
    int mViewMode;

    SpenSettingPanel(Context context, String customImagePath, RelativeLayout canvasLayout) {
        super(context);
        mCustomImagePath = customImagePath;
        mCanvasLayout = canvasLayout;
    }

    public void setCanvasView(SpenSurfaceView canvasView) {
        mCanvasView = canvasView;
    }

    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
    }

    /** Lets go of the canvas. */
    public void close() {
        mCanvasView = null;
    }

    int mIndicatorPosition;

    /** Places the panel at that point of its parent. */
    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    /** Where along the panel's top its pointer to the tool button stands. */
    public void setIndicatorPosition(int x) {
        mIndicatorPosition = x;
    }
}
