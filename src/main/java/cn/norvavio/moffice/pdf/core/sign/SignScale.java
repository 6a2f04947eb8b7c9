/*
 * Resizes a signature by dragging a corner handle. beginScale records the sign, the handle, the
 * start point and a copy of the start rect; scale recomputes the rect from that start on every
 * move; endScale applies a final move and then forgets the sign. The opposite corner stays fixed,
 * the aspect ratio is kept, and the size is clamped between the sign's minimum and the given
 * maximum.
 */
package cn.norvavio.moffice.pdf.core.sign;

import android.graphics.PointF;
import android.graphics.RectF;

import cn.norvavio.moffice.pdf.core.HitPos;

public class SignScale {

	PDFSign mSign = null;
	HitPos mHitPos = HitPos.None;
	PointF mInitPoint = new PointF();
	PointF mLastPoint = new PointF();
	RectF mInitRect = new RectF();
	float mMaxWidth;
	float mMaxHeight;

	public void set(float maxW, float maxH) {
		mMaxWidth = maxW;
		mMaxHeight = maxH;
	}

	public boolean beginScale(PDFSign sign, HitPos hitPos, float pageX,
			float pageY, float maxW, float maxH) {
		// Returns false and leaves the state unchanged for a null sign or HitPos.None.
		if (sign == null || hitPos == HitPos.None) {
			return false;
		}

		mSign = sign;
		mHitPos = hitPos;
		
		mInitPoint.set(pageX, pageY);
		mLastPoint.set(pageX, pageY);
		mInitRect.set(mSign.getRect());
		mMaxWidth = maxW;
		mMaxHeight = maxH;

		return true;
	}

	public void scale(float pageX, float pageY) {
		// A move of less than one unit on both axes from the last applied point is ignored.
		if (Math.abs(mLastPoint.x - pageX) < 1
				&& Math.abs(mLastPoint.y - pageY) < 1) {
			return;
		}

		// Each call works from the start rect and the total drag since beginScale, so the result
		// does not depend on how many moves came before.
		RectF nrct = new RectF(mInitRect);

		PointF offset = getOffsetSize(new PointF(pageX - mInitPoint.x, pageY - mInitPoint.y), mHitPos);
		
		float w = nrct.width() + offset.x;
		float h = nrct.height() + offset.y;
		
		if(w < mSign.getMinWidth()) {
			w = mSign.getMinWidth();
		}
		
		if(h < mSign.getMinHeight()) {
			h = mSign.getMinHeight();
		}

		PointF scale = getScale(nrct.width(), nrct.height(), w, h);

		w = nrct.width() * scale.x;
		h = nrct.height() * scale.y;

		// If uniform scaling goes below either minimum, both sides fall back to the minimum pair,
		// which has the sign's original ratio.
		if (w < mSign.getMinWidth() || h < mSign.getMinHeight()) {
			w = mSign.getMinWidth();
			h = mSign.getMinHeight();
		}

		// If either maximum is exceeded, both sides snap to the maximum pair.
		if (w > mMaxWidth) {
			w = mMaxWidth;
			h = mMaxHeight;
		} else if (h > mMaxHeight) {
			h = mMaxHeight;
			w = mMaxWidth;
		}

		adjustRect(nrct, w, h, mHitPos);

		mSign.setRect(nrct);

		mLastPoint.set(pageX, pageY);
	}

	public void endScale(float pageX, float pageY) {
		scale(pageX, pageY);

		mSign = null;
		mHitPos = HitPos.None;
	}

	/**
	 * Anchors the corner opposite the handle: left handles move the left edge and keep the right
	 * one, and top handles move the top edge and keep the bottom one.
	 */
	protected void adjustRect(RectF rect, float w, float h, HitPos hitPos) {
		if (hitPos == HitPos.LeftTop || hitPos == HitPos.LeftBottom) {
			rect.left = rect.right - w;
		} else {
			rect.right = rect.left + w;
		}

		if (hitPos == HitPos.RightTop || hitPos == HitPos.LeftTop) {
			rect.top = rect.bottom - h;
		} else {
			rect.bottom = rect.top + h;
		}
	}

	/**
	 * Turns the drag vector into growth of width and height after rotating it by one degree; left
	 * handles negate x and top handles negate y, so dragging outward grows the rect. For example,
	 * RightBottom with a drag of (10, 0) gives about (9.998, -0.175).
	 */
	protected PointF getOffsetSize(PointF source, HitPos pos) {
		PointF offset = new PointF(0f, 0f);
		double degree = Math.PI / 180.0;
		double sinA = Math.sin(degree * 1.0);
		double cosA = Math.cos(degree * 1.0);

		switch (pos) {
		case RightTop:
			offset.x = (float) (source.x * cosA + source.y * sinA);
			offset.y = (float) (source.x * sinA - source.y * cosA);
			break;
		case RightBottom:
			offset.x = (float) (source.x * cosA + source.y * sinA);
			offset.y = (float) (source.y * cosA - source.x * sinA);
			break;
		case LeftBottom:
			offset.x = (float) (-source.x * cosA - source.y * sinA);
			offset.y = (float) (source.y * cosA - source.x * sinA);
			break;
		case LeftTop:
			offset.x = (float) (-source.x * cosA - source.y * sinA);
			offset.y = (float) (source.x * sinA - source.y * cosA);
			break;
		default:
			break;
		}
		
		return offset;
	}

	/**
	 * Gives both axes the factor of larger magnitude, each keeping its own sign; a zero old size
	 * gives a factor of 1. For example, 100x50 to 120x55 gives factors 1.2 and 1.1, which become
	 * 1.2 and 1.2, for a result of 120x60.
	 */
	private PointF getScale(float oldW, float oldH, float newW, float newH) {

		float xScale = 0;
		float yScale = 0;

		if (oldW == 0) {
			xScale = 1;
		} else {
			xScale = newW / oldW;
		}

		if (oldH == 0) {
			yScale = 1;
		} else {
			yScale = newH / oldH;
		}

		if (Math.abs(xScale / yScale) > 1) {
			yScale = xScale * yScale / Math.abs(yScale);
		} else {
			xScale = yScale * xScale / Math.abs(xScale);
		}

		return new PointF(xScale, yScale);
	}
}
