/*
 * Draws an image and, while downloading is true, a full background ring with a progress arc over
 * it. onSizeChanged computes the ring's square bounds from the view size and padding. onDraw turns
 * progress against maxProgress into a sweep angle on each draw. attachmentId records which
 * attachment the view belongs to.
 */
package com.android.email.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 在imageview上加了一个圆环进度条<br>
 * 使用{@link #attachmentId}记录与进度绑定的附件
 */
public class DownloadProgressImageView extends AppCompatImageView {
    /**
     * 圆环的起始角度
     */
    private int startAngle;
    /**
     * 下载进度对应的角度，用于记录当前进度
     */
    private int sweepAngle;
    /**
     * 进度条的最大进度值
     */
    private int maxProgress;
    /**
     * 当前下载进度
     */
    private int progress;
    /**
     * 控件的宽高
     */
    private float viewWidth, viewHeight;
    /**
     * 圆环画笔，用于绘制圆环背景
     */
    private Paint backgroundPaint = new Paint();
    /**
     * 圆环画笔，用于绘制圆环进度
     */
    private Paint progressPaint = new Paint();
    /**
     * 绘制圆环的半径
     */
    private float arcRadius;
    /**
     * 绘制圆环的坐标
     */
    private RectF arcBounds = new RectF();
    /**
     * 圆环与控件边缘的间距
     */
    private float arcInset;
    /**
     * 标识当前进度条的显示状态
     */
    private boolean downloading;
    private long attachmentId;

    protected DownloadProgressImageView() {
        super(null);
    }

    public DownloadProgressImageView(Context context) {
        super(context);
    }

    public DownloadProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public long getAttachmentId() {
        return attachmentId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 未正在下载，不绘制进度
        if (!downloading) {
            return;
        }

        // Example: progress 30 of maxProgress 120 gives 30 / 120 × 360 = 90 degrees; the float
        // multiply keeps integer division from rounding the fraction to 0.
        sweepAngle = (int) (progress * 1.0f / maxProgress * 360);
        // The background ring is drawn first at a full 360 degrees, so the progress arc lies on
        // top of it.
        canvas.drawArc(arcBounds, startAngle, 360, false, backgroundPaint);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        //矩形中心点到矩形边缘的距离
        arcRadius = Math.max(viewWidth - getPaddingStart() - getPaddingEnd(), viewHeight - getPaddingTop() - getPaddingBottom()) / 2f;
        arcBounds.left = arcInset + getPaddingStart();
        arcBounds.top = arcInset + getPaddingTop();
        // The bounds form a square of side 2 × (radius − inset), starting at the padded, inset
        // corner; with inset 0 the example spans 10 to 90 on both axes.
        arcBounds.right = arcBounds.left + (arcRadius - arcInset) * 2;
        arcBounds.bottom = arcBounds.top + (arcRadius - arcInset) * 2;
    }
}
