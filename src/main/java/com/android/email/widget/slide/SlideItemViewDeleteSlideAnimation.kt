package com.android.email.widget.slide

import android.view.View
import com.garberex.appcompat.slideview.COUISlideDeleteAnimation

/**
 * Delete animation of a slid item; notifies the item's callback once the item view is deleted.
 */
class SlideItemViewDeleteSlideAnimation(
    view: View,
    private val item: SlideItemView,
    slideInLeftToRightDistance: Int,
    slideInRightToLeftDistance: Int,
    fromDx: Int,
    duration: Int,
    private val recyclerView: SlideRecyclerView
) : COUISlideDeleteAnimation(view, item, slideInLeftToRightDistance, slideInRightToLeftDistance, fromDx, duration) {

    /**
     * Same as the non-slide delete animation, but with a caller-given duration instead of zero.
     */
    override fun itemViewDelete() {
        // Without a callback nothing happens and the sliding flag stays set.
        item.callback?.let { callback ->
            item.sliding = false
            callback.onRecyclerViewChanged(recyclerView)
        }
    }

}
