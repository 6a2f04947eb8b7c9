package com.android.email.bitmap

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * The avatar of a list row: it shows the sender's [ContactDrawable]; the row flips it over
 * [flipDuration] ms when the row is checked.
 */
class CheckableContactFlipDrawable(res: Resources, val flipDuration: Int) : Drawable(), Drawable.Callback {
    private val contactDrawable = ContactDrawable(res).also { it.callback = this }

    fun getContactDrawable(): ContactDrawable = contactDrawable

    override fun onBoundsChange(bounds: Rect) {
        contactDrawable.bounds = bounds
    }

    override fun draw(canvas: Canvas) {
        contactDrawable.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        contactDrawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        contactDrawable.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun invalidateDrawable(who: Drawable) {
        invalidateSelf()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        scheduleSelf(what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        unscheduleSelf(what)
    }
}
