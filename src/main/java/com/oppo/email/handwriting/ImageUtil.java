/*
 * Static helpers that scale a bitmap through a matrix and wrap a bitmap in a Drawable.
 */
package com.oppo.email.handwriting;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtil {
	
    public static Bitmap getScaledBitmap4(Bitmap src, float scaleWidth, float scaleHeight) {      	
    	
    	int width = src.getWidth();
    	int height = src.getHeight();    	
    	
    	//声明放大缩小的比例
        Matrix matrix = new Matrix();
        // The factors multiply the size: a 200x100 bitmap with 0.5 and 2 becomes 100x200.
        matrix.postScale(scaleWidth, scaleHeight);
        
        // The filter flag smooths the scaled pixels.
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, width, height,
                matrix, true);                
           
        return dst;
    }	
	
	/**
	 * Bitmap->Drawable
	 */
	public static Drawable BitmapToDrawable(Bitmap bmp) {
		Drawable drawable = new BitmapDrawable(bmp);
		return drawable;
	}
}
