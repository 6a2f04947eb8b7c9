package com.android.email.oplusui.views.refresh

import android.view.View
import android.widget.AbsListView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The class is an implementation for detecting if the user can bounce or pull down the
 * scrollable view.
 */
class BounceHandler : IBounceHandler {

    private fun canScrollDown(targetView:View): Boolean{
        return targetView.canScrollVertically(1)
    }

    /**
     * Detect if the [targetView] scrolled passed the top edge
     * @param targetView is the view to be checked
     */
    private fun hasScrolledFromTop(targetView: View): Boolean{
        return when(targetView){
            is AbsListView -> {
                when{
                    targetView.childCount <= 0 -> false
                    else-> {
                        val firstVisibleItem = targetView.firstVisiblePosition
                        // The first item is off screen, or its top sits above the padding.
                        firstVisibleItem > 0 || (targetView.getChildAt(0).top < targetView.paddingTop)
                    }
                }
            }
            is RecyclerView -> {
                val layoutManager = targetView.layoutManager
                when{
                    // Other layout managers can't report the first visible position, so the view's
                    // own upward scroll check decides.
                    layoutManager !is LinearLayoutManager -> targetView.canScrollVertically(-1)
                    // A hidden or empty RecyclerView counts as resting at its top.
                    targetView.visibility != View.VISIBLE || layoutManager.childCount <= 0 -> false
                    else -> {
                        val firstPosition = layoutManager.findFirstVisibleItemPosition()
                        firstPosition > 0 || targetView.getChildAt(0).top < targetView.paddingTop
                    }
                }
            }
            else -> targetView.canScrollVertically(-1)
        }
    }

    /**
     * Nothing more below, so the list may bounce at its bottom end.
     */
    override fun canBounceStart(targetView: View) = !canScrollDown(targetView)

    /**
     * Resting at its top; an empty AbsListView also counts.
     */
    override fun canBounceEnd(targetView: View) = !hasScrolledFromTop(targetView)
}
