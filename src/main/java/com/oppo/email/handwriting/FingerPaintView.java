/*
 * The drawing surface for freehand strokes on an offscreen bitmap. init must run first to create
 * the bitmap, its canvas and the pen paint. Each single-finger gesture builds a smoothed Path from
 * down/move/up events, commits it to the bitmap on release, and records the points passed in
 * mCurFingerPath. Listeners hear of touch down and up, and the changed flag is set on each
 * finished stroke.
 */
package com.oppo.email.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 提供手绘板的相关手势动作。扩展子类需要重写一下方法： 1 onDraw 2 onTouchEvent
 */
public class FingerPaintView extends View {
	/**
	 * Stroke width in pixels; initStatics can overwrite it, and init reads it, so only paints set
	 * up after that call use the new width.
	 */
	public static int FINGER_WIDTH = 14;
	protected static final float TOUCH_TOLERANCE = (float) 4.0;
	protected Canvas mCanvas;
	protected Path mPath = new Path();
	protected Paint mPaint = new Paint();
	protected Bitmap mBitmap;
	protected int mBkColor = 0x00000000;
	protected float mX, mY;
	// 记录当前手指移过的路径
	protected ArrayList<Float> mCurFingerPath = new ArrayList<Float>();
	// 是否处于手指触摸过程中
	protected boolean mIsFingerMoving;
	protected FingerPaintListener mListern;
	private boolean mChanged;
	protected String mGuid;
	protected String mDataSaveFilename;

	public FingerPaintView(Context context) {
		super(context);
	}

	public FingerPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void initStatics(float density) {
		// Scales the width by display density, e.g. density 1.5 gives (int) 12.0 = 12 px.
		FINGER_WIDTH = (int) (8f * density);
	}

	public void init(int width, int height) {
		// If the bitmap cannot be allocated, init returns before the canvas and paint are set up;
		// touch_up needs mCanvas from a successful call.
		try {
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mBitmap.eraseColor(getBackgroundColor());
		} catch (java.lang.OutOfMemoryError e) {
			return;
		}
		mCanvas = new Canvas(mBitmap);

		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFFFF0000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(FINGER_WIDTH);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPaint == null) {
			// Whatever happened, we need initialize a default paint value
			init(getWidth(), getHeight());
		}
	}

	protected void touch_start(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;

		this.emptyCurFingerPath();

		if (mListern != null) {
			mListern.onTouchDown();
		}
	}

	protected void touch_move(float x, float y) {
		// Smooths the stroke by curving to the midpoint between the last point and the new one,
		// using the last point as the control. For example, last (10,20) and new (30,40) give
		// control (10,20) and end (20,30).
		float x2 = (mX + x) / 2;
		float y2 = (mY + y) / 2;
		mPath.quadTo(mX, mY, x2, y2);

		// Records the control point and the midpoint as flat x,y pairs, so the list always holds
		// an even number of floats.
		this.recordPath(mX, mY);
		this.recordPath(x2, y2);

		mX = x;
		mY = y;
	}

	protected void touch_up() {
		// Finishes the curve at the last real point, then draws the whole path into the bitmap.
		// The path is reset, so only the bitmap keeps the stroke.
		mPath.lineTo(mX, mY);
		mCanvas.drawPath(mPath, mPaint);
		mPath.reset();
		
		this.recordPath(mX, mY);

		this.setChanged(true);

		if (mListern != null) {
			mListern.onTouchUp();
		}
	}

	protected void recordPath(float x, float y) {
		if (mCurFingerPath != null) {
			mCurFingerPath.add(x);
			mCurFingerPath.add(y);
		}
	}

	/**
	 * 返回画笔颜色
	 * 
	 * @return 返回色彩权值
	 */
	public int getPenColor() {
		return mPaint.getColor();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view still consumes the event so nothing below it draws.
		if (!this.isEnabled()) {
			return true;
		}
		int numberOfTouch = event.getPointerCount();
		// Multi-finger events are not consumed and never reach the stroke logic.
		if (numberOfTouch > 1) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.mIsFingerMoving = true;
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				this.mIsFingerMoving = false;
				invalidate();
				break;
			}
			return true;
		} catch (Exception e) {
			empty();
		}
		return true;
	}

	public void empty() {
		this.emptyBitmap();
		this.emptyCurFingerPath();
	}

	/**
	 * 清空画布
	 */
	public void emptyBitmap() {
		if (mBitmap != null) {
			mBitmap.eraseColor(this.getBackgroundColor());
		}
	}
	
	public void clean() {
		// Frees the bitmap's memory; afterwards mBitmap is null, so emptyBitmap does nothing until
		// init runs again.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	public void emptyCurFingerPath() {
		if (mCurFingerPath != null) {
			mCurFingerPath.clear();
		}
	}

	/**
	 * 返回背景色
	 * 
	 * @return 返回背景色彩值
	 */
	public int getBackgroundColor() {
		return mBkColor;
	}

	/**
	 * 重设画笔颜色值
	 * 
	 * @param color
	 *            需要重设的画笔颜色
	 */
	public void setPenColor(int color) {
		if (mPaint != null) {
			mPaint.setColor(color);
		}
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public boolean isFingerMoving() {
		return mIsFingerMoving;
	}

	/**
	 * Returns the live list itself, which the next touch down clears.
	 */
	public ArrayList<Float> getCurFingerPath() {
		return mCurFingerPath;
	}

	public void setChanged(boolean changed) {
		this.mChanged = changed;
	}

	public boolean isChanged() {
		return mChanged;
	}

	public void setListener(FingerPaintListener listener) {
		this.mListern = listener;
	}

	public void setGuid(String uid) {
		mGuid = uid;
	}

	public void setDataSaveFilename(String filename) {
		mDataSaveFilename = filename;
	}

	public String getGuid() {
		return mGuid;
	}

	public String getDataSaveFilename() {
		return mDataSaveFilename;
	}

	/**
	 * 定义触摸事件监听器，判断手指是否离开屏幕。
	 * 
	 */
	public interface FingerPaintListener {
		/** 手指按下屏幕时的动作 */
		public void onTouchDown();

		/** 手指离开屏幕时的动作 */
		public void onTouchUp();
	}
}
