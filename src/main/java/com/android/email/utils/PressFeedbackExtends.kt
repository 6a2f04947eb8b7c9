@file:JvmName("PressFeedbackExtends")

package com.android.email.utils

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes

/**
 * Press feedback of a card: while pressed the view shows colorRes in a rounded rectangle of
 * pressedRadiusRes (radiusRes when not pressed) and shrinks to scale.
 */
fun setPressFeedbackBackground(
    view: View?,
    @ColorRes colorRes: Int,
    @DimenRes radiusRes: Int,
    @DimenRes pressedRadiusRes: Int,
    scale: Float
) {
    view ?: return
    view.background = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed),
            roundRect(view.context.getColor(colorRes), view.resources.getDimension(pressedRadiusRes)))
        addState(intArrayOf(), roundRect(Color.TRANSPARENT, view.resources.getDimension(radiusRes)))
    }
    setPressFeedbackScale(view, radiusRes, pressedRadiusRes, scale)
}

/**
 * Press feedback of a view: it is clipped to a rounded outline of radiusRes (pressedRadiusRes while
 * pressed) and shrinks to scale while pressed.
 */
@SuppressLint("ClickableViewAccessibility")
fun setPressFeedbackScale(view: View?, @DimenRes radiusRes: Int, @DimenRes pressedRadiusRes: Int, scale: Float) {
    view ?: return
    val radius = view.resources.getDimension(radiusRes)
    val pressedRadius = view.resources.getDimension(pressedRadiusRes)
    var pressed = false
    view.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(v: View, outline: Outline) {
            outline.setRoundRect(0, 0, v.width, v.height, if (pressed) pressedRadius else radius)
        }
    }
    view.clipToOutline = true
    view.setOnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pressed = true
                v.animate().scaleX(scale).scaleY(scale).start()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pressed = false
                v.animate().scaleX(1f).scaleY(1f).start()
            }
        }
        v.invalidateOutline()
        false
    }
}

private fun roundRect(color: Int, radius: Float) = GradientDrawable().apply {
    setColor(color)
    cornerRadius = radius
}
