/*
 * Adapts a live View into shadow content. Its size comes from the view, widened by 80 when
 * compact, and drawContent renders the view directly. The constructor calls setPending with true
 * unless the first child's background is a COUIRoundDrawable.
 */
package com.android.email.drag

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

import com.garberex.appcompat.roundRect.COUIRoundDrawable

internal class ViewDefaultShadowContent(
    private val view: View,
    scale: Float,
    itemCount: Int,
    isCompact: Boolean,
) : DefaultShadowContent(
    view.context, scale,
    itemCount, isCompact
) {
    /**
     * Both sizes are read on each access, so they follow the view's current size rather than its
     * size at construction.
     */
    override val contentWidth: Float
        get() = if (isCompact()) view.width + 80f
        else view.width.toFloat()
    override val contentHeight: Float
        get() = view.height.toFloat()

    init {
        var drawable: Drawable? = null
        if (view is ViewGroup) {
            val childView = view.getChildAt(0)
            if (childView != null) {
                drawable = childView.background
            }
        }
        setPending(drawable !is COUIRoundDrawable)
    }

    override fun drawContent(canvas: Canvas) {
        view.draw(canvas)
    }
}
