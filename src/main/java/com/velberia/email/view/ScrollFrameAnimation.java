/*
 * Image view that plays a looped flip-book animation from a fixed list of drawable frames, drawing
 * the bitmaps itself. ensureFramesLoaded decodes the frames off the main thread and publishes them
 * as one array. onDraw draws the current frame and, while frameIndex is not -1, queues a delayed
 * message whose handler invalidates the view, so each draw schedules the next one. startAnimation
 * and stopAnimation turn this loop on and off through frameIndex and the handler's queue.
 */
package com.velberia.email.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.email.R;
import com.velberia.mail.utils.AsyncExecutors;

import java.lang.ref.SoftReference;

import bitmap.BitmapUtils;

public class ScrollFrameAnimation extends AppCompatImageView {
    private InvalidateHandler handler;
    /**
     * -1 means stopped, so onDraw shows frame 0 and schedules nothing; otherwise it is the index
     * of the next frame to draw.
     */
    private int frameIndex = -1;
    /**
     * Milliseconds between frames; with the 20 frames listed, one loop takes about 3 seconds.
     */
    private int frameDelay = 150;
    /**
     * Volatile because the background loader writes this field and the main thread reads it in
     * onDraw.
     */
    protected volatile Bitmap[] frames;
    private int[] frameResIds = new int[]{R.drawable.plane1, R.drawable.plane2, R.drawable.plane3,
            R.drawable.plane4, R.drawable.plane5, R.drawable.plane6, R.drawable.plane7, R.drawable.plane8,
            R.drawable.plane9, R.drawable.plane10, R.drawable.plane11, R.drawable.plane12,
            R.drawable.plane13, R.drawable.plane14, R.drawable.plane15, R.drawable.plane16,
            R.drawable.plane17, R.drawable.plane18, R.drawable.plane19, R.drawable.plane20};
    private boolean layoutRtl = false;
    private Paint paint = new Paint();

    /**
     * Static and holding the view through a soft reference, so queued messages don't keep the view
     * strongly reachable; any message just invalidates the view if it is still there.
     */
    private static class InvalidateHandler extends Handler {
        SoftReference viewRef;

        public InvalidateHandler(Looper looper, ImageView imageView) {
            super(looper);
            viewRef = new SoftReference(imageView);
        }

        @Override
        public void handleMessage(Message message) {
            if (viewRef.get() != null) {
                ((ImageView) viewRef.get()).invalidate();
            }
        }
    }

    public ScrollFrameAnimation(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ScrollFrameAnimation(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        if (this.handler == null) {
            this.handler = new InvalidateHandler(Looper.getMainLooper(), this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * In RTL the bitmap is mirrored: setScale resets the matrix to an x flip, and translating by
     * the bitmap width maps x from 0..w to w..0 so the image keeps its box. For a 100px frame,
     * pixel x=10 lands at 90. Both branches draw 15px down and skip invalid bitmaps.
     */
    private void drawFrame(int index, boolean rtl, Paint paint, Canvas canvas) {
        if (rtl) {
            Matrix matrix = canvas.getMatrix();
            matrix.setScale(-1.0f, 1.0f);
            if (BitmapUtils.isValid(frames[index])) {
                matrix.postTranslate((float) frames[index].getWidth(), 15.0f);
                canvas.drawBitmap(frames[index], matrix, paint);
            }
        } else if (BitmapUtils.isValid(frames[index])) {
            canvas.drawBitmap(frames[index], 0.0f, 15.0f, paint);
        }
    }

    /**
     * Runs on the shared executor. Old frames are recycled, every resource is decoded into a new
     * array, and only the full array is assigned, so onDraw never sees it half filled.
     * postInvalidate is used because this thread is not the UI thread.
     */
    private void loadFrames() {
        AsyncExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (ScrollFrameAnimation.this.frameResIds != null) {
                    ScrollFrameAnimation.this.recycleFrames();
                    Bitmap[] loadedFrames = new Bitmap[ScrollFrameAnimation.this.frameResIds.length];
                    for (int i = 0; i < ScrollFrameAnimation.this.frameResIds.length; i++) {
                        loadedFrames[i] = BitmapFactory.decodeResource(ScrollFrameAnimation.this.getResources(), ScrollFrameAnimation.this.frameResIds[i]);
                    }
                    ScrollFrameAnimation.this.frames = loadedFrames;
                    ScrollFrameAnimation.this.postInvalidate();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.frames != null) {
            if (this.frameIndex == -1) {
                drawFrame(0, this.layoutRtl, this.paint, canvas);
            } else {
                try {
                    drawFrame(this.frameIndex, this.layoutRtl, this.paint, canvas);
                    if (this.frameIndex <= this.frames.length - 1) {
                        // Message.obtain(handler) uses what 0, so clearing what 0 first keeps one
                        // pending tick even when other invalidations cause extra draws.
                        this.handler.removeMessages(0);
                        this.handler.sendMessageDelayed(Message.obtain(this.handler), (long) this.frameDelay);
                    }
                    // Wraps after the last frame: with 20 frames, index 19 becomes 0.
                    this.frameIndex = (this.frameIndex + 1) % this.frames.length;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public void setIsLayoutRTL(boolean layoutRtl) {
        this.layoutRtl = layoutRtl;
    }

    public void ensureFramesLoaded() {
        if (this.frames == null) {
            loadFrames();
        }
    }

    /**
     * The field is cleared before recycling so that draws stop reaching these bitmaps. Null
     * entries, from decodes that failed, are skipped.
     */
    public void recycleFrames() {
        if (this.frames != null) {
            Bitmap[] oldFrames = this.frames;
            this.frames = null;
            for (Bitmap bitmap : oldFrames) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * If frames are still null, onDraw draws nothing and sends no message. The loop then starts
     * on the redraw posted once the frames are loaded.
     */
    public void startAnimation() {
        // One immediate message; its invalidate starts the draw-and-reschedule chain at frame 0.
        this.frameIndex = 0;
        Message.obtain(this.handler).sendToTarget();
    }

    public void stopAnimation() {
        // Dropping every queued message ends the chain; the invalidate then redraws the resting
        // frame 0.
        this.handler.removeCallbacksAndMessages(null);
        this.frameIndex = -1;
        invalidate();
    }
}
