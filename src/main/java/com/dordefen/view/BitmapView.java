/*
 * Custom view that on each draw scales the whole of mBitmap into mRect with mPaint; the three
 * fields are package-private and this class never assigns them.
 */
package com.dordefen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

@SuppressLint("ViewConstructor")
public class BitmapView extends View
{
	Bitmap mBitmap;
	Rect mRect;
	Paint mPaint;

	public BitmapView(Context context)
	{
		super(context);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(mBitmap, null, mRect, mPaint);
	}
}
