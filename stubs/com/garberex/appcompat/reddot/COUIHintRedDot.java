// Stand-in for COUI's COUIHintRedDot (vendor UI library, served by no registry): a red badge that shows a dot
// (mode 1), a number (mode 2 with a number) or a text (mode 2 with a text); mode 0 shows nothing.
package com.garberex.appcompat.reddot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class COUIHintRedDot extends View {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pointMode;
    private int pointNumber;
    private String pointText;

    public COUIHintRedDot(Context context) {
        this(context, null);
    }

    public COUIHintRedDot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIHintRedDot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getPointMode() {
        return pointMode;
    }

    public void setPointMode(int mode) {
        pointMode = mode;
        requestLayout();
        invalidate();
    }

    public int getPointNumber() {
        return pointNumber;
    }

    public void setPointNumber(int number) {
        pointNumber = number;
        pointText = null;
        requestLayout();
        invalidate();
    }

    public String getPointText() {
        return pointText;
    }

    public void setPointText(String text) {
        pointText = text;
        requestLayout();
        invalidate();
    }

    private String label() {
        if (pointMode != 2) return null;
        if (pointText != null) return pointText;
        return pointNumber > 99 ? "99+" : String.valueOf(pointNumber);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        String label = label();
        int h = pointMode == 0 ? 0 : (int) ((label == null ? 6 : 18) * density);
        int w = label == null ? h : Math.max(h, (int) (textPaint.measureText(label) + 10 * density));
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pointMode == 0) return;
        float r = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, dotPaint);
        String label = label();
        if (label != null) {
            canvas.drawText(label, getWidth() / 2f, r - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
