/*
 * Lets taps on ClickableSpans in a TextView fire. Down and up events are mapped to a character
 * offset, and the first span at that offset gets onClick, but only on the up event. Every event is
 * reported as handled.
 */
package com.android.email.browse

import android.text.Spannable
import android.text.method.BaseMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

object CustomLinkedMovementMethod: BaseMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val act = event.action
        if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Converts view coordinates to layout coordinates. For example, a touch at x=120 with
            // 16px left padding and scrollX 40 lands at 144.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val urls = buffer.getSpans(off, off, ClickableSpan::class.java)

            if (urls.isNotEmpty()) {
                if (act == MotionEvent.ACTION_UP) {
                    urls[0].onClick(widget)
                }
            }
        }
        // True is returned for every action, including moves and touches outside any span, and the
        // base class handler is never called.
        return true
    }
}
