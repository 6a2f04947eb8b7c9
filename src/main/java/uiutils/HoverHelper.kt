package uiutils

import android.view.MotionEvent
import android.view.View

/**
 * The hover feedback of a switch row: while a pointer hovers the row, its hovered state is the
 * switch's checked state. Named under its truncated package as its callers import it.
 */
class HoverHelper {
    companion object {
        fun bind(view: View, checked: () -> Boolean) {
            view.setOnHoverListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_HOVER_MOVE -> v.isHovered = checked()
                    MotionEvent.ACTION_HOVER_EXIT -> v.isHovered = false
                }
                false
            }
        }
    }
}
