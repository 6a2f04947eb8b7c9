/*
 * Draws a bitmap scaled uniformly until it covers the drawable's bounds, centered so any overflow
 * is split evenly between opposite edges. Nothing is drawn until the bitmap property is
 * initialized, or while either the bounds or the bitmap has a non-positive size.
 */
package com.android.email.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

class CenterCropDrawable : Drawable() {
    private lateinit var bitmap: Bitmap

    override fun draw(canvas: Canvas) {
        val targetWidth = bounds.width()
        val targetHeight = bounds.height()
        if (!::bitmap.isInitialized) {
            return
        }
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height

        if (targetWidth <= 0 || targetHeight <= 0 || bitmapWidth <= 0 || bitmapHeight <= 0) {
            return
        }

        val widthRatio = targetWidth.toFloat() / bitmapWidth.toFloat()
        val heightRatio = targetHeight.toFloat() / bitmapHeight.toFloat()

        // Taking the larger ratio makes the bitmap cover both sides: a 200x100 bitmap in 100x100
        // bounds gives ratios 0.5 and 1.0, so scale 1.0, drawn 200x100 at offsetX -50, extending
        // 50 pixels past each side.
        val scaleRatio = maxOf(widthRatio, heightRatio)

        val scaledWidth = (bitmapWidth * scaleRatio).toInt()
        val scaledHeight = (bitmapHeight * scaleRatio).toInt()

        val offsetX = (targetWidth - scaledWidth) / 2
        val offsetY = (targetHeight - scaledHeight) / 2

        val srcRect = Rect(0, 0, bitmapWidth, bitmapHeight)
        val dstRect = Rect(offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight)

        canvas.drawBitmap(bitmap, srcRect, dstRect, null)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity() = PixelFormat.OPAQUE
}
