/*
 * Turns a text string into a signature image: getBitmap sizes a new bitmap from the inherited rect
 * and density, then draws the text centred in it, and getDocID returns the id given at
 * construction.
 */
package cn.norvavio.moffice.pdf.core.sign;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

public class PDFDateSign extends PDFSign {

	private static final float TEXTSIZE_RATIO = 0.75f;

	private String id;
	private String text;
	private Paint mPaint;

	public PDFDateSign(String text, String id, RectF rect, float density) {
		super(rect, density);
		this.text = text;
		this.id = id;

		this.mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public void display(Canvas canvas, RectF rect) {

	}

	@Override
	public Bitmap getBitmap() {
		if (mPaint == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			// Pixel size is the page-space rect times the density from the constructor, e.g. a
			// 100x30 rect at density 2 gives 200x60.
			int width = (int) (mRect.width() * mScaleBitmap);
			int height = (int) (mRect.height() * mScaleBitmap);

			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			mPaint.setTextSize(height * TEXTSIZE_RATIO);
			Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
			// Text size is 75% of the height; with fm.top negative and fm.bottom positive, this
			// baseline puts the centre of the font box at height/2.
			int y = (height - fm.bottom - fm.top) / 2;
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text, width / 2, y, mPaint);
		} catch (Throwable t) {
		}
		// Null if createBitmap threw; a failure after creation returns the bitmap as drawn so far.
		return bitmap;
	}

	@Override
	public String getDocID() {
		return id;
	}

}
