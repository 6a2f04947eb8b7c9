package com.android.email.bitmap

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A rounded rectangle filled with [background] (the color of the drawable's current state), with a
 * border of [strokeWidth] pixels in the same color darkened by [strokeColorScale] (0.98 gives a
 * border just darker than the fill). A stroke width of 0 draws no border.
 */
class RoundRectDrawable(
    private val background: ColorStateList,
    private val radius: Float,
    private val strokeColorScale: Float,
    private val strokeWidth: Int
) : Drawable() {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@RoundRectDrawable.strokeWidth.toFloat()
    }
    private val rect = RectF()
    private var drawableAlpha = 255

    init {
        updateColor(state)
    }

    override fun draw(canvas: Canvas) {
        rect.set(bounds)
        canvas.drawRoundRect(rect, radius, radius, fillPaint)
        if (strokeWidth > 0) {
            // The border is drawn inside the bounds, so half its width is taken off each side.
            val inset = strokeWidth / 2f
            rect.inset(inset, inset)
            canvas.drawRoundRect(rect, radius - inset, radius - inset, strokePaint)
        }
    }

    override fun isStateful(): Boolean = background.isStateful

    override fun onStateChange(state: IntArray): Boolean = updateColor(state)

    private fun updateColor(state: IntArray): Boolean {
        val stateColor = background.getColorForState(state, background.defaultColor)
        val color = Color.argb(
            Color.alpha(stateColor) * drawableAlpha / 255,
            Color.red(stateColor),
            Color.green(stateColor),
            Color.blue(stateColor)
        )
        if (color == fillPaint.color) {
            return false
        }
        fillPaint.color = color
        strokePaint.color = Color.argb(
            Color.alpha(color),
            (Color.red(color) * strokeColorScale).toInt().coerceIn(0, 255),
            (Color.green(color) * strokeColorScale).toInt().coerceIn(0, 255),
            (Color.blue(color) * strokeColorScale).toInt().coerceIn(0, 255)
        )
        return true
    }

    override fun setAlpha(alpha: Int) {
        drawableAlpha = alpha
        updateColor(state)
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        strokePaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
