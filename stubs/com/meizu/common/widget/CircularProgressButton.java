// Stand-in for Flyme's com.meizu.common.widget.CircularProgressButton (Meizu's UI library, served by no registry):
// the attachment's download button, on the platform's Button. Its state (idle, in progress, complete, error) picks
// its text and outline; in progress it draws the progress (0..100) as an arc.
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.meizu.common.drawble.StrokeGradientDrawable;

public class CircularProgressButton extends Button {

    public enum State {
        IDLE, PROGRESS, COMPLETE, ERROR
    }

    private static final String[] STATE_TEXTS = {"\u2193", "", "\u2713", "!"};
    private static final int[] STATE_COLORS = {Color.GRAY, Color.BLUE, Color.rgb(0, 128, 0), Color.RED};

    private State mState = State.IDLE;
    private int mProgress;
    private int mStrokeWidth;
    private final StrokeGradientDrawable mBackground = new StrokeGradientDrawable();
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokeWidth = Math.max(1, (int) getResources().getDisplayMetrics().density * 2);
        mBackground.setShape(StrokeGradientDrawable.OVAL);
        mBackground.setStrokeWidth(mStrokeWidth);
        setBackground(mBackground);
        mArcPaint.setStyle(Paint.Style.STROKE);
        showState();
    }

    public State getState() {
        return mState;
    }

    /** Moves to a state; reset sets the progress back to 0. No morphing animation is drawn. */
    public void setState(State state, boolean animate, boolean reset) {
        mState = state;
        if (reset) {
            mProgress = 0;
        }
        showState();
    }

    public boolean isMorphing() {
        return false;
    }

    /** -1 marks an error. */
    public void setProgress(int progress, boolean animate) {
        mProgress = progress;
        if (progress < 0) {
            mState = State.ERROR;
            showState();
        }
        invalidate();
    }

    /** The progress of the download, 0..100, shown while in progress. */
    public void setProgressForState(int progress) {
        mProgress = progress;
        invalidate();
    }

    private void showState() {
        int color = STATE_COLORS[mState.ordinal()];
        mBackground.setStrokeColor(color);
        setTextColor(color);
        setText(STATE_TEXTS[mState.ordinal()]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mState == State.PROGRESS && mProgress > 0) {
            float inset = mStrokeWidth;
            mArcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            mArcPaint.setStrokeWidth(mStrokeWidth);
            mArcPaint.setColor(STATE_COLORS[State.PROGRESS.ordinal()]);
            canvas.drawArc(mArcBounds, -90, 360f * Math.min(mProgress, 100) / 100f, false, mArcPaint);
        }
    }
}
