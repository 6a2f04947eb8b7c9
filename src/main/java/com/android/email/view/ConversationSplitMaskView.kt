/*
 * Overlay that consumes every touch gesture itself. A one-finger touch that stays within the
 * paging slop becomes a click, and moves or ups that leave the slop are passed on to targetView.
 * The start position and tapPending are set on ACTION_DOWN and kept across the following events,
 * along with the pointer count. Once a second finger goes down, no click or pass-on happens until
 * ACTION_UP resets the count.
 */
package com.android.email.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

class ConversationSplitMaskView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var downTime: Long = 0

    private var downX: Float = 0f

    private var downY: Float = 0f

    /**
     * 用于响应的目标。
     */
    var targetView: View? = null

    private val viewConfiguration = ViewConfiguration.get(context)

    private var tapPending = false

    private var pointerCount = 1

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downTime = System.currentTimeMillis()
                downX = event.x
                downY = event.y
                tapPending = true
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Stops the parent from intercepting while more than one pointer is down.
                parent.requestDisallowInterceptTouchEvent(event.pointerCount > 1)
                pointerCount++
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(event.x - downX)
                val dy = abs(event.y - downY)
                val slop = viewConfiguration.scaledPagingTouchSlop.toFloat()
                // With a slop of 20 px, a 25 px horizontal move clears tapPending, and drifting
                // back within 20 px sets it again.
                tapPending = dx <= slop && dy <= slop
                if (!tapPending) {
                    dispatchToTarget(event)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (tapPending) {
                    if (pointerCount < 2) {
                        performClick()
                    }
                } else {
                    dispatchToTarget(event)
                }
                pointerCount = 1
            }
        }
        return true
    }

    private fun dispatchToTarget(event: MotionEvent) {
        if (pointerCount < 2) {
            targetView?.onTouchEvent(event)
        }
    }
}
