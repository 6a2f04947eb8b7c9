package com.android.email.bitmap

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.android.email.utils.ResourcesUtils

/**
 * The round avatar of a sender: a circle in a colour picked from the address, with the first
 * letter of the name (or of the address) in its middle.
 */
class ContactDrawable(private val res: Resources) : Drawable() {
    private var bitmapCache: BitmapCache? = null
    private var contactResolver: ContactResolver? = null
    private var decodeWidth = 0
    private var decodeHeight = 0
    private var letter: String? = null
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val letterPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    fun setBitmapCache(cache: BitmapCache?) {
        bitmapCache = cache
    }

    fun setContactResolver(resolver: ContactResolver?) {
        contactResolver = resolver
    }

    fun setDecodeDimensions(width: Int, height: Int) {
        decodeWidth = width
        decodeHeight = height
    }

    /** Shows the sender: the letter comes from the name, else from the address. */
    fun bind(name: String?, address: String?) {
        val source = if (name.isNullOrBlank()) address else name
        letter = source?.trim()?.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()?.toString()
        val colors = ResourcesUtils.getAccountColors()
        circlePaint.color = colors[Math.floorMod((address ?: "").hashCode(), colors.size)]
        invalidateSelf()
    }

    fun unbind() {
        letter = null
        invalidateSelf()
    }

    override fun getIntrinsicWidth(): Int = decodeWidth.takeIf { it > 0 } ?: -1

    override fun getIntrinsicHeight(): Int = decodeHeight.takeIf { it > 0 } ?: -1

    override fun draw(canvas: Canvas) {
        val b = bounds
        val radius = minOf(b.width(), b.height()) / 2f
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, circlePaint)
        val text = letter ?: return
        letterPaint.textSize = radius
        val y = b.exactCenterY() - (letterPaint.descent() + letterPaint.ascent()) / 2
        canvas.drawText(text, b.exactCenterX(), y, letterPaint)
    }

    override fun setAlpha(alpha: Int) {
        circlePaint.alpha = alpha
        letterPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        circlePaint.colorFilter = colorFilter
        letterPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
