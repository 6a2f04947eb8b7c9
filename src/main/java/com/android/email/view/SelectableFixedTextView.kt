/*
 * Turns a touch released before the long-press timeout into a click, and leaves longer presses and
 * other events to the default handling.
 */
package com.android.email.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.appcompat.widget.AppCompatTextView

class SelectableFixedTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    private var touchDownTime: Long = 0

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Compared against the unmasked action.
            MotionEvent.ACTION_DOWN -> {
                this.touchDownTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                val diff = System.currentTimeMillis() - this.touchDownTime
                if (diff >= ViewConfiguration.getLongPressTimeout()) {
                    return super.onTouchEvent(event)
                }

                // a short tap is treated as a click
                callOnClick()
                // Returning false keeps this UP from the default handling, so no second click is
                // fired.
                return false
            }
        }

        return super.onTouchEvent(event)
    }
}
