/*
 * A finger-drawing view that turns touch moves into a smoothed Path, tracks the bounding box of
 * the move points and exports newly recorded points into a HandWritingWordData. The first onDraw
 * only initializes, at the real view size, and sends message 3 to the host HandWritingActivity's
 * handler; after that, each draw paints the live path. applyDraw stamps the path onto the
 * offscreen canvas with a blurred paint and resets it. getPathData uses mFlag as a cursor, so each
 * call exports only points recorded since the last one. A short, tiny touch is treated as a tap:
 * it goes to the listener and clears the view.
 */
package com.oppo.email.handwriting;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;

public class HandWritingFingerPaintView extends FingerPaintView {
	
	/**
	 * Blurred copy of mPaint used by applyDraw; it stays null until init, and onDraw reads that
	 * null as "not yet initialized".
	 */
	private Paint mPaintToOffscreenBitmap;	
		
    /**
     * Bounding box of move points; init and empty set left/top to 100000 and right/bottom to 0, so
     * the first accepted move overwrites them.
     */
    private float mDrawLeft, mDrawRight, mDrawTop, mDrawBottom;    
    /**
     * Index in mCurFingerPath of the first point getPathData has not yet exported.
     */
    private int mFlag; 
    
    /**
     * Tap limits used by isPoint: at most 250 ms between down and up, and at most 45 square pixels
     * of path bounds.
     */
    private final long POINT_TIME = 250;
    private final int POINT_AREA = 45;
    private long downTime, upTime;

	public HandWritingFingerPaintView(Context context) {
		super(context);
	}
	
	@Override
    public void init(int width, int height) {
		super.init(width, height);		
		mPaintToOffscreenBitmap = new Paint(mPaint);
		mPaintToOffscreenBitmap.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
		Setting setting = Setting.getInstance(getContext());
		
		if(setting != null) {
			setPenColor(setting.getHWPenColor());
		}
		
		// Sentinels larger or smaller than any real coordinate, so the min and max checks in
		// touch_move take the first point.
		mDrawLeft =  100000;
		mDrawTop = 100000;
		mDrawBottom = 0;
		mDrawRight = 0;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);		
	}
	
	@Override
    protected void onDraw(Canvas canvas) { 
		// First draw: the view size is known here, so init runs now; the context must be a
		// HandWritingActivity or the cast throws.
		if(mPaintToOffscreenBitmap == null) {
			init(getWidth(), getHeight());
			HandWritingActivity parent = (HandWritingActivity)getContext();
			if(parent != null) {							
				parent.getMyHandler().sendEmptyMessage(3);
			}
		}else if (mPaint != null && mPath != null){			
			canvas.drawPath(mPath, mPaint);
		}
    }	
	
	@Override
    protected void touch_start(float x, float y) {
		mPath.moveTo(x, y);
        mX = x;
        mY = y;
        if(mListern != null){
        	mListern.onTouchDown();
        }
    }
     
    protected void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        
        // Moves under 4 px on both axes are skipped without updating mX/mY, so small moves add up
        // until one passes the threshold.
        if (dx >= 4 || dy >= 4) {                      
            // The previous raw point becomes the control point and the midpoint the end point;
            // from (0,0) to (10,6) this gives control (0,0) and end (5,3).
            float cX = (x + mX) / 2;
            float cY = (y + mY) / 2;
            mPath.quadTo(mX, mY, cX, cY);            
            recordPath(mX, mY);
            recordPath(cX, cY);
            mX = x;
            mY = y;
            
            // Bounds use raw touch points, not midpoints, and the touch_start point is not
            // included.
            if(x < mDrawLeft) {
            	mDrawLeft = x;
            }
            if(x > mDrawRight) {
            	mDrawRight = x;
            }
            if(y < mDrawTop) {
            	mDrawTop = y;
            }
            if(y > mDrawBottom) {
            	mDrawBottom = y;
            }
        }
    }
    
    public float getDrawLeft() {
    	return mDrawLeft;
    }
    
    public float getDrawRight() {
    	return mDrawRight;
    }
    
    public float getDrawTop() {
    	return mDrawTop;
    }
    
    public float getDrawBottom() {
    	return mDrawBottom;
    }
     
    protected void touch_up() {
        // Finishes the curve from the last midpoint to the last raw point.
        mPath.lineTo(mX, mY);
        recordPath(mX, mY);        
        if(mListern != null){
        	mListern.onTouchUp();
        }
        setChanged(true);
    } 
    
    public void applyDraw() {
    	// Copies the current pen color, since the paint may have changed after init.
    	mPaintToOffscreenBitmap.setColor(mPaint.getColor());
    	mCanvas.drawPath(mPath, mPaintToOffscreenBitmap);
    	// Resetting stops onDraw from redrawing the stroke now held on the offscreen canvas.
    	mPath.reset();
    }
    	
    public boolean hasData() {   	
    	if(mCurFingerPath != null && mCurFingerPath.size() > 1) {
    		return true;
    	}
    	return false;
    }
    
    public void getPathData(HandWritingWordData nowHandWritingWordData) {
    	ArrayList<Float> src = mCurFingerPath;
    	int size = src.size();  
    	
    	// Example: size 10 and mFlag 4 copy indices 4..9 into a 6-element array and set mFlag to
    	// 10; a repeat call with no new points adds nothing.
    	if(size > 1 && mFlag < size) {    	
	    	float[] data = new float[size - mFlag];    	
	    	
	        for(int i = 0; i < data.length; i++) {
	        	data[i] = src.get(mFlag + i);
	        }
	        
	        mFlag = size;
	        
	        nowHandWritingWordData.getPathList().add(data);
	        // The word takes the current pen color on each export, so the last export decides it.
	        nowHandWritingWordData.setPenColor(getPenColor());
    	}
    }    
    
    public Paint getPaint() {
    	return mPaint;
    }
    
    @Override
    public void empty() {    	
    	super.empty();
    	
    	if(mPath != null) {
    		mPath.reset();
    	}
    	    	
    	// Resets the cursor so the next export starts from index 0.
    	mFlag = 0;
    	mDrawLeft =  100000;
		mDrawTop = 100000;
		mDrawBottom = 0;
		mDrawRight = 0;    	
    }
    
    public int getFingerColor() {
    	if(mPaint != null) {
    		return mPaint.getColor();
    	}
    	// 0 is returned when no paint exists yet.
    	return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {            

        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            downTime = System.currentTimeMillis();
        }

        if (MotionEvent.ACTION_UP == event.getAction()) {
            upTime = System.currentTimeMillis();
            // A tap goes to the listener, clears the view and returns without passing the up event
            // to the superclass.
            if (null != listener && isPoint()) {
                listener.onActionUp(event);
                empty();
                invalidate();
                setFingerMoving(false);
                return true;
            }
        }

        return super.onTouchEvent(event);
    }
    
    public void setOnTouchEventLitsener(OnTouchEventLitsener listener) {
        this.listener = listener;
    }
    
    // A short touch covering a tiny area counts as a single tap.
    private boolean isPoint() {
        // Example: down at 1000 and up at 1200 give 200 ms, within 250; bounds of 5x8 = 40 count
        // as a tap, but 10x5 = 50 do not; the int cast truncates.
        if (upTime - downTime <= POINT_TIME) {
            RectF rect = new RectF();
            mPath.computeBounds(rect, true);
            int area = (int) (rect.width() * rect.height());
            return area <= POINT_AREA;
        }
        return false;
    }
    
    public void setFingerMoving(boolean fingerMoving) {
        mIsFingerMoving = fingerMoving;
    }
    
    public interface OnTouchEventLitsener {
        void onActionUp(MotionEvent event);
    }
    
    private OnTouchEventLitsener listener;

}
