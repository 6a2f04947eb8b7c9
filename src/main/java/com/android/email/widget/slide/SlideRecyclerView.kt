/*
 * Closes an open slide menu when a touch lands away from it. onInterceptTouchEvent moves each
 * event into window coordinates and runs interceptSlideTouch on it. It then moves the event back
 * and intercepts the gesture whenever the check returns true. lastSlideItemView is the only state
 * shared between these steps. Without an adapter, both intercept and touch handling consume every
 * event.
 */
package com.android.email.widget.slide

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.android.email.utils.ViewUtils
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView

open class SlideRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = -1
) : COUIPercentWidthRecyclerView(context, attrs, defStyleAttr) {

    /**
     * Cleared by a down only when its menu is revealed. A down on an unrevealed item leaves it
     * set.
     */
    var lastSlideItemView: SlideItemView? = null

    fun interceptSlideTouch(ev: MotionEvent): Boolean {
        val action = ev.actionMasked
        // A second finger's down carries a pointer index in the raw action, so that case needs the
        // masked value.
        val rawAction = ev.action
        // A down inside the revealed item is passed on; a down
        // elsewhere closes its menu and is consumed. Either way the item is forgotten.
        if (rawAction == MotionEvent.ACTION_DOWN) {
            val lastSlideItemView = this.lastSlideItemView
            if (lastSlideItemView != null) {
                val revealedItemView = if (lastSlideItemView.isMenuRevealed) lastSlideItemView else null
                if (revealedItemView != null) {
                    val touchX = ev.x.toInt()
                    val touchY = ev.y.toInt()
                    if (ViewUtils.isPointInViewBounds(revealedItemView, touchX, touchY, false)) {
                        this.lastSlideItemView = null
                        return false
                    } else {
                        revealedItemView.closeSlideMenu()
                        this.lastSlideItemView = null
                        return true
                    }
                }
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            val lastSlideItemView = this.lastSlideItemView
            if (lastSlideItemView != null) {
                val revealedItemView = if (lastSlideItemView.isMenuRevealed) lastSlideItemView else null
                if (revealedItemView != null) {
                    revealedItemView.closeSlideMenu()
                    return true
                }
            }
        }
        // With no revealed menu or another action, the event is left to normal list handling.
        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Without an adapter the touch event is consumed here.
        if (adapter == null) return true
        // interceptSlideTouch reads window coordinates, as the activity's event carries them.
        val location = IntArray(2).also { getLocationInWindow(it) }
        // For example, with the list at window y 200, a touch at local y 50 is checked as y 250.
        ev.offsetLocation(location[0].toFloat(), location[1].toFloat())
        val closing = interceptSlideTouch(ev)
        // Undone before super sees the event, which expects local coordinates.
        ev.offsetLocation(-location[0].toFloat(), -location[1].toFloat())
        if (closing) {
            // Stealing the gesture means a tap outside the menu only closes it and never reaches a
            // child.
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (adapter == null) return true
        return super.onTouchEvent(event)
    }

}
