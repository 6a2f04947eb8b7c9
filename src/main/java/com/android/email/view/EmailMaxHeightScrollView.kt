/*
 * Max-height scroll view that stops its grandparent from intercepting touches while a finger is
 * down, then hands every event to the superclass's scrolling.
 */
package com.android.email.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.garberex.appcompat.statement.COUIMaxHeightScrollView

class EmailMaxHeightScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : COUIMaxHeightScrollView(
    context,
    attrs,
    defStyleAttr
) {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Uses the raw action, so ACTION_UP matches only when the last pointer lifts, which
        // releases the block on the grandparent.
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                parent.parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP -> parent.parent.requestDisallowInterceptTouchEvent(
                false
            )
        }
        return super.onTouchEvent(ev)
    }
}
