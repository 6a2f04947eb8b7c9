/*
 * A bitmap drawable that spins around a center point, one full turn every 800 ms, by calling
 * invalidateSelf() on each draw. start() records the start time and begins spinning. stop() does
 * not halt at once: the drawable keeps turning until the current turn completes. It then draws
 * unrotated and calls the callback. While idle it draws like a plain BitmapDrawable.
 */
package com.velberia.mail.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

/**
 * 旋转图片
 *
 */
public class RotationDrawable extends BitmapDrawable {
    /** 旋转中心X点 */
    private int mRotationX;
    /** 旋转中心Y点 */
    private int mRotationY;
    /** 单次旋转时间 */
    private final float DEFAULT_DURATION_TIME = 800;
    /** 旋转开始时间 */
    private  long mStartTime = 0;
    /** 是否正在旋转 */
    private boolean isRotating = false;
    /** 是否停止旋转 */
    private boolean isStopped = true;
    
    private FinfishRotationCallBack mCallback;

    public RotationDrawable(Resources res) {
        super(res);
    }

    public RotationDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        // Only this constructor centers the rotation on the bitmap. The others keep 0,0 until
        // setRotationCenter() is called.
        setRotationCenter(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public RotationDrawable(Resources res, InputStream is) {
        super(res, is);
    }

    public RotationDrawable(Resources res, String filepath) {
        super(res, filepath);
    }
    
    public void setCallback(FinfishRotationCallBack callback) {
        mCallback = callback;
    }
    
    /** 已旋转的圈数；调用stop后，在下一圈开始时结束旋转并回调 */
    private float elapsedTime = 0;
    
    @Override
    public void draw(Canvas canvas) {
        if (!isRotating && isStopped) {
            super.draw(canvas);
            return;
        }
        float mCurrentAngle;
        float mPreElapsedTime = elapsedTime;
        long mCurrTime = System.currentTimeMillis();
        // Turns since start: 2000 ms / 800 gives 2.5 turns, so an angle of 900 degrees.
        elapsedTime = (mCurrTime-mStartTime)/DEFAULT_DURATION_TIME;
        mCurrentAngle = elapsedTime*360;
        // Example after stop(): the previous frame was 2.9 turns and this one is 3.05, so the
        // whole part went from 2 to 3 and the spin ends. From then on the first branch of draw()
        // takes over.
        if (isStopped && (int) elapsedTime > (int) mPreElapsedTime) {
            isRotating = false;
            super.draw(canvas);
            if (mCallback != null) {
                mCallback.notifyFinish();
            }
        } else {
            // Requests the next frame; this is what keeps the animation running.
            invalidateSelf();

            canvas.save();
            // Translate, rotate, translate back turns the bitmap about the set center rather than
            // its corner.
            canvas.translate(mRotationX, mRotationY);
            canvas.rotate(mCurrentAngle);
            canvas.translate(-mRotationX, -mRotationY);
            super.draw(canvas);
            canvas.restore();
        }
    }

    public void setRotationCenter(int centerX, int centerY) {
        mRotationX = centerX;
        mRotationY = centerY;
    }

    public void start() {
        // Ignored while still spinning, even after stop(). In that case isStopped stays true and
        // the spin still ends at the next turn boundary.
        if (!isRotating) {
            mStartTime = System.currentTimeMillis();
            elapsedTime = 0;
            isRotating = true;
            isStopped = false;
            invalidateSelf();
        }
    }

    public void stop() {
        this.isStopped = true;
        invalidateSelf();
    }
    
    public boolean isRotating() {
        return isRotating;
    }
    
    public interface FinfishRotationCallBack {
        public void notifyFinish();
    }
}
