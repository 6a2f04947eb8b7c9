/*
 * Records a freehand stroke as one path: a touch-down starts a subpath and each move adds a line
 * to it. onDraw paints that path, carries out any pending clear, and then reports to the listener
 * whether the path is empty. The path and paint are created in onSizeChanged, so drawing and touch
 * handling rely on a size change having happened first. The drawing cache enabled there supplies
 * getSignatureBitmap.
 */
package com.velberia.mail.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.android.email.R;

public final class WhiteBoardView extends View {
    private float touchX = 0.0F;
    private float touchY = 0.0F;
    private Paint strokePaint = new Paint();
    private Path path = null;
    /**
     * The reset happens in onDraw, so clearing and redrawing occur in the same pass.
     */
    private boolean clearRequested = false;
    private onPathChangeListener pathListener;

    public WhiteBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void requestClear() {
        this.clearRequested = true;
        postInvalidate();
    }

    /**
     * @return 签名预览位图
     */
    public Bitmap getSignatureBitmap() {
        // Drawing cache is turned on in onSizeChanged.
        return getDrawingCache();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clearRequested) {
            path.reset();
            clearRequested = false;
        }
        canvas.drawPath(path, strokePaint);

        // Called on every draw, not only when emptiness changes.
        if (pathListener != null) {
            //路径为空时传 true
            pathListener.onPathChanged(path.isEmpty());
        }
    }

    /**
     * 尺寸变化时初始化画笔和路径
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.paint_width));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // A new path on each size change drops earlier strokes.
        path = new Path();
        setDrawingCacheEnabled(true);
    }

    /**
     * 记录触摸轨迹
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();

        switch (event.getAction()) {

            // 触屏开始时
            case MotionEvent.ACTION_DOWN:
                path.moveTo(touchX, touchY);
                break;

            // 拖动时
            case MotionEvent.ACTION_MOVE:
                // Joins points with straight segments from the previous touch point.
                path.lineTo(touchX, touchY);
                break;

            // 触屏结束
            case MotionEvent.ACTION_UP:
                break;

            default:
                break;
        }
        // 调用onDraw()刷新画面
        postInvalidate();
        return true;
    }

    public void setOnPathChangeListener(onPathChangeListener listener) {
        pathListener = listener;
    }

    public interface onPathChangeListener {
        /**
         * @param isEmptyPath 回调canvas是否为空画布
         */
        void onPathChanged(boolean isEmptyPath);
    }

}
