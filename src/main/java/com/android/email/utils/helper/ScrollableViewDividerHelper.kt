package com.android.email.utils.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView

object ScrollableViewDividerHelper {

    /**
     * Binds a scroll listener to a scrollable container.
     *
     * @param scrollableView The scrollable view to listen for scroll events on.
     * @param divider The divider to show/hide based on scroll position.
     */
    @JvmStatic
    fun attachScrollListener(scrollableView: View?, divider: View?) {
        // A null view or divider attaches nothing, and the divider keeps whatever visibility it
        // already has.
        if (scrollableView == null || divider == null) return

        when (scrollableView) {
            is RecyclerView -> {
                // addOnScrollListener adds to the RecyclerView's existing listeners, so calling
                // this twice on one view runs the update twice per scroll.
                scrollableView.addOnScrollListener(
                    object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            updateDividerVisibility(scrollableView, divider)
                        }
                    }
                )
            }
            else -> {
                // setOnScrollChangeListener replaces any listener already set on this view.
                scrollableView.setOnScrollChangeListener {
                    _: View?, _: Int, _: Int, _: Int, _: Int ->
                    updateDividerVisibility(scrollableView, divider)
                }
            }
        }
    }

    /**
     * Updates the visibility of the divider based on whether the scrollable view
     * can scroll upward.
     */
    @JvmStatic
    fun updateDividerVisibility(scrollableView: View, divider: View) {
        // This is true once the content has scrolled away from the top, so the divider shows only
        // when there is content above. INVISIBLE keeps the divider's layout space, so showing it
        // never shifts the views around it.
        val shouldShowDivider = scrollableView.canScrollVertically(-1)
        val targetVisibility = if (shouldShowDivider) View.VISIBLE else View.INVISIBLE
        // This runs on every scroll callback, so the property is written only when the visibility
        // actually changes.
        if (divider.visibility != targetVisibility) {
            divider.visibility = targetVisibility
        }
    }
}
