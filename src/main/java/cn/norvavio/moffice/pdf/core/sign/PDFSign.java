/*
 * Base for signatures placed on a page: it holds the page-space rect that subclasses render from,
 * a density used to scale their bitmaps, and a removal flag that PDFSignManager checks before
 * hit-testing or writing.
 */
package cn.norvavio.moffice.pdf.core.sign;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class PDFSign {

	public static final float A4_WIDTH = 595.3f;
	private final float MINWIDTH = A4_WIDTH * 0.05f;

	protected float mScaleBitmap;
	protected RectF mRect;
	private float mMinWidth;
	private float mMinHeight;
	private boolean mIsToBeRemoved;

	public boolean isToBeRemoved() {
		return mIsToBeRemoved;
	}

	public void setIsToBeRemoved(boolean isToBeRemoved) {
		mIsToBeRemoved = isToBeRemoved;
	}

	public void setRect(RectF rect) {
		mRect = rect;
	}

	public RectF getRect() {
		return mRect;
	}

	public void offset(float x, float y) {
		if (mRect != null) {
			mRect.offset(x, y);
		}
	}

	public abstract void display(Canvas canvas, RectF rect);

	public abstract Bitmap getBitmap();

	public abstract String getDocID();

	public float getMinWidth() {
		return mMinWidth;
	}

	public float getMinHeight() {
		return mMinHeight;
	}

	public PDFSign(RectF rect, float density) {
		mRect = rect;
		mMinWidth = MINWIDTH;
		// Minimum height keeps the rect's aspect ratio at the minimum width of 5% of an A4 width
		// (29.765), e.g. a 200x100 rect gets a minimum of 29.765 x 14.88.
		mMinHeight = mRect.height() / mRect.width() * MINWIDTH;
		mScaleBitmap = density;
	}
}
