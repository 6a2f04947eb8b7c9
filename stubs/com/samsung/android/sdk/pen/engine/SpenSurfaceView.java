package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

/**
 * Stand-in for Samsung's pen SDK drawing canvas, a renderer of the pen's strokes that this host
 * does not have: a plain surface that the setting panels are pointed at.
 */
public class SpenSurfaceView extends SurfaceView {
    public SpenSurfaceView(Context context) {
        super(context);
    }

    // The canvas's page, settings and listeners. It draws no strokes (no renderer here); capturePage draws the
    // page's background and pictures.
    private SpenPageDoc mPageDoc;
    private SpenSettingPenInfo mPenInfo = new SpenSettingPenInfo();
    private SpenSettingRemoverInfo mRemoverInfo = new SpenSettingRemoverInfo();
    private final SparseIntArray mToolTypeActions = new SparseIntArray();
    private SpenControlListener mControlListener;
    private SpenTouchListener mPreTouchListener;
    private SpenPenDetachmentListener mPenDetachmentListener;
    private SpenColorPickerListener mColorPickerListener;
    private SpenFlickListener mFlickListener;
    private SpenPenChangeListener mPenChangeListener;
    private SpenRemoverChangeListener mRemoverChangeListener;
    private boolean mZoomable;
    private boolean mToolTipEnabled;

    public void setPageDoc(SpenPageDoc pageDoc, boolean update) {
        mPageDoc = pageDoc;
        if (update) {
            update();
        }
    }

    public void update() {
        postInvalidate();
    }

    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] info) {
        update();
    }

    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] info) {
        update();
    }

    /** Closes the control around selected objects: none is drawn here. */
    public void closeControl() {
    }

    /** Lets go of the page and the listeners. */
    public void close() {
        mPageDoc = null;
        mControlListener = null;
        mPreTouchListener = null;
        mPenChangeListener = null;
        mRemoverChangeListener = null;
    }

    /** The page drawn at that scale: its background colour and picture, then its pictures. */
    public Bitmap capturePage(float ratio) {
        if (mPageDoc == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (mPageDoc.getWidth() * ratio)),
                Math.max(1, (int) (mPageDoc.getHeight() * ratio)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(ratio, ratio);
        canvas.drawColor(mPageDoc.getBackgroundColor());
        if (mPageDoc.getBackgroundImage() != null) {
            canvas.drawBitmap(mPageDoc.getBackgroundImage(), 0, 0, null);
        }
        for (SpenObjectBase object : mPageDoc.getObjectList()) {
            if (object instanceof SpenObjectImage && ((SpenObjectImage) object).getImage() != null) {
                Rect rect = new Rect();
                object.getRect().round(rect);
                canvas.drawBitmap(((SpenObjectImage) object).getImage(), null, rect, null);
            }
        }
        return bitmap;
    }

    /** The page's point at the canvas's top left: the page is not moved here. */
    public PointF getPan() {
        return new PointF(0, 0);
    }

    /** The page is shown at its own size. */
    public float getZoomRatio() {
        return 1f;
    }

    public void setZoomable(boolean zoomable) {
        mZoomable = zoomable;
    }

    public void setToolTipEnabled(boolean enabled) {
        mToolTipEnabled = enabled;
    }

    /** What a tool (1 finger, 2 pen, 3 pen eraser, 4 mouse) does on the canvas (0 none, 2 draw, 4 erase, ...). */
    public void setToolTypeAction(int toolType, int action) {
        mToolTypeActions.put(toolType, action);
    }

    public int getToolTypeAction(int toolType) {
        return mToolTypeActions.get(toolType, 0);
    }

    public void setPenSettingInfo(SpenSettingPenInfo info) {
        mPenInfo = info;
        if (mPenChangeListener != null) {
            mPenChangeListener.onChanged(info);
        }
    }

    public SpenSettingPenInfo getPenSettingInfo() {
        return mPenInfo;
    }

    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        mRemoverInfo = info;
        if (mRemoverChangeListener != null) {
            mRemoverChangeListener.onChanged(info);
        }
    }

    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        return mRemoverInfo;
    }

    public void setControlListener(SpenControlListener listener) {
        mControlListener = listener;
    }

    public void setPreTouchListener(SpenTouchListener listener) {
        mPreTouchListener = listener;
    }

    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        mPenDetachmentListener = listener;
    }

    public void setColorPickerListener(SpenColorPickerListener listener) {
        mColorPickerListener = listener;
    }

    public void setFlickListener(SpenFlickListener listener) {
        mFlickListener = listener;
    }

    public void setPenChangeListener(SpenPenChangeListener listener) {
        mPenChangeListener = listener;
    }

    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        mRemoverChangeListener = listener;
    }

    /** Each touch goes to the pre-touch listener first. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPreTouchListener != null && mPreTouchListener.onTouch(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
