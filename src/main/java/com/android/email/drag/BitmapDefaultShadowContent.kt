/*
 * Shadow content backed by a ready-made bitmap at a fixed scale of 1, sized to the bitmap and
 * drawn at the canvas origin; release recycles the bitmap, so it cannot be drawn afterwards.
 */
package com.android.email.drag

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

class BitmapDefaultShadowContent(
    context: Context,
    private val bitmap: Bitmap,
    count: Int,
    compact: Boolean,
) : DefaultShadowContent(context, 1f, count, compact) {
    override val contentWidth: Float
        get() = bitmap.width.toFloat()

    override val contentHeight: Float
        get() = bitmap.height.toFloat()

    override fun drawContent(canvas: Canvas) {
        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }

    override fun release() {
        bitmap.recycle()
    }
}
