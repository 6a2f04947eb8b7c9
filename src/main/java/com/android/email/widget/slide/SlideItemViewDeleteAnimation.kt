package com.android.email.widget.slide

import android.view.View
import com.garberex.appcompat.slideview.COUISlideDeleteAnimation

/**
 * Delete animation of a slide item; notifies the item's callback once the item view is deleted.
 */
class SlideItemViewDeleteAnimation(
    view: View,
    private val item: SlideItemView,
    slideInLeftToRightDistance: Int,
    slideInRightToLeftDistance: Int,
    private val recyclerView: SlideRecyclerView,
    fromDx: Int
) : COUISlideDeleteAnimation(view, item, slideInLeftToRightDistance, slideInRightToLeftDistance, fromDx, 0) {

    override fun itemViewDelete() {
        // Without a callback nothing happens and the sliding flag stays set.
        item.callback?.let { callback ->
            item.sliding = false
            callback.onRecyclerViewChanged(recyclerView)
        }
    }

}
